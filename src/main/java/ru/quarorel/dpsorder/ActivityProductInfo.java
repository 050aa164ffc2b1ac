/*
 * Shows the menu item whose id arrives as an extra: its name, its image in a fragment in
 * top_image_container, and a pager of FragmentTryAlso_ pages built from the item's recommended
 * ids. showImage opens a large image over the screen, and tapping the image hides it again.
 * onSlide reuses this screen for another item by replacing id and running showProduct again, which
 * rebuilds the image fragment and the pager.
 */
package ru.quarorel.dpsorder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import ru.quarorel.dpsorder.fragments.FragmentProductTopImage_;
import ru.quarorel.dpsorder.fragments.FragmentTryAlso_;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;

/**
 * One menu item: its name, its top image and its recommended items, two a page.
 */
@EActivity(R.layout.activity_product_info)
public class ActivityProductInfo extends FragmentActivity {

    @Extra
    int id;

    @ViewById
    TextView product_name;
    @ViewById
    ViewPager try_also_pager;
    @ViewById
    ImageView big_image;

    @AfterViews
    void showProduct() {
        MenuCategoryItem item = RealmManager.getInstance().getMenuItem(id);
        // An id with no stored item leaves the views as they were.
        if (item == null) {
            return;
        }
        product_name.setText(item.getName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.top_image_container, FragmentProductTopImage_.builder().src(item.getSrc()).build())
                .commit();
        final List<Integer> ids = item.getRecommended();
        // The pages keep their setUserVisibleHint calls, so each page shown tracks its products.
        try_also_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                // Rounds up: 5 ids give (5 + 1) / 2 = 3 pages, 4 ids give 2 pages, and no ids give
                // 0.
                return (ids.size() + 1) / 2;
            }

            @Override
            public Fragment getItem(int position) {
                int second = 2 * position + 1;
                // Page p holds indexes 2p and 2p + 1. On the last page of an odd count, such as
                // page 2 of 5 ids, index 5 is out of range, so id2 is 0.
                return FragmentTryAlso_.builder().id1(ids.get(2 * position)).id2(second < ids.size() ? ids.get(second) : 0).build();
            }

            // Another product's pages are new fragments, not the ones kept for this product.
            @Override
            public long getItemId(int position) {
                // Long arithmetic keeps the product from overflowing an int: product 7, page 2
                // gives 7002.
                return id * 1000L + position;
            }
        });
    }

    public void showImage(String url) {
        big_image.setVisibility(View.VISIBLE);
        Glide.with(this).load(url).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(big_image);
    }

    @Click
    void big_image() {
        big_image.setVisibility(View.GONE);
    }

    /**
     * Shows product id in place of the current one.
     */
    public void onSlide(int id) {
        this.id = id;
        showProduct();
    }
}
