/*
 * Shows two recommended menu items side by side, looked up by the id arguments id1 and id2 through
 * RealmManager once the views are bound. Each item that is found makes its half visible, shows its
 * name and an image, and gets a click handler that records an analytics click and asks the host
 * product activity to slide to that id. setUserVisibleHint records a view for each loaded item, so
 * it relies on initFragment having filled itemLeft and itemRight; before that both are null and
 * nothing is recorded.
 */
package ru.quarorel.dpsorder.fragments;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

@EFragment(R.layout.item_recommended)
public class FragmentTryAlso extends BaseDPSOrderFragment {

    /**
     * Menu item ids; used both for the Realm lookup and as the target passed to onSlide on click.
     */
    @FragmentArg
    int id1;
    @FragmentArg
    int id2;
    /**
     * Filled in initFragment; stays null if the lookup finds nothing, and that null is what hides
     * the side and skips its view tracking.
     */
    MenuCategoryItem itemLeft;
    MenuCategoryItem itemRight;

    /**
     * With no id given, each view is bound by its field name, so these names must match ids in the
     * item_recommended layout.
     */
    @ViewById LinearLayout left_layout;
    @ViewById LinearLayout right_layout;
    @ViewById TextView left_text;
    @ViewById TextView right_text;
    @ViewById ImageView left_image;
    @ViewById ImageView right_image;

    @AfterViews
    void initFragment() {
        itemLeft  = RealmManager.getInstance().getMenuItem(id1);
        itemRight = RealmManager.getInstance().getMenuItem(id2);

        // With neither item found, both halves keep the visibility set in the layout.
        if (itemLeft == null && itemRight == null) {
            return;
        }

        if (itemLeft != null) {
            left_layout.setVisibility(View.VISIBLE);
            left_text.setText(itemLeft.getName());
            // An empty path still goes through Glide so the no_image drawable is shown.
            if (TextUtils.isEmpty(itemLeft.getSrc())) {
                Glide
                        .with(getActivity())
                        .load(android.R.color.transparent)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(left_image);

            } else {
                // Low-density screens get a downscaled image
                int dpi = getResources().getDisplayMetrics().densityDpi;
                // Only exact density matches count: 160 (medium) or 240 (high) get a 200x200
                // center-cropped request, while 213 (tv) or 320 (xhigh) fall to the default
                // full-size load.
                switch (dpi) {
                    case DisplayMetrics.DENSITY_MEDIUM:
                    case DisplayMetrics.DENSITY_HIGH: {
                        Glide.with(getActivity())
                                .load("https://shop.example" + itemLeft.getSrc())
                                .override(200, 200)
                                .centerCrop()
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(left_image);
                        break;
                    }
                    default: {
                        Glide.with(getActivity())
                                .load("https://shop.example" + itemLeft.getSrc())
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(left_image);
                        break;
                    }
                }
            }

            // The listener reads itemLeft when clicked; the host must be ActivityProductInfo_, or
            // the cast throws ClassCastException.
            left_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackProductClick(itemLeft.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
                    ((ActivityProductInfo_) getActivity()).onSlide(id1);
                }
            });
        }

        if (itemRight != null) {
            right_layout.setVisibility(View.VISIBLE);
            right_text.setText(itemRight.getName());
            if (TextUtils.isEmpty(itemRight.getSrc())) {
                Glide
                        .with(getActivity())
                        .load(android.R.color.transparent)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(right_image);
            } else {
                // Low-density screens get a downscaled image
                int dpi = getResources().getDisplayMetrics().densityDpi;
                // Medium and high densities each request 200x200 without cropping; every other
                // density loads at full size.
                switch (dpi) {
                    case DisplayMetrics.DENSITY_MEDIUM: {
                        Glide
                                .with(getActivity())
                                .load("https://shop.example" + itemRight.getSrc())
                                .override(200, 200)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(right_image);
                        break;
                    }
                    case DisplayMetrics.DENSITY_HIGH: {
                        Glide.with(getActivity())
                                .load("https://shop.example" + itemRight.getSrc())
                                .override(200, 200)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(right_image);
                        break;
                    }
                    default: {
                        Glide
                                .with(getActivity())
                                .load("https://shop.example" + itemRight.getSrc())
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(right_image);
                        break;
                    }
                }
            }

            // Slides the host to id2 first and then records the click, using the same analytics
            // source as the left side.
            right_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityProductInfo_) getActivity()).onSlide(id2);
                    trackProductClick(itemRight.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
                }
            });
        }
    }

    /**
     * Called when a pager shows or hides this page; each time it becomes visible, every loaded
     * item is tracked again, so swiping back to the page records new views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (itemLeft != null) {
                trackProductView(itemLeft.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
            }
            if (itemRight != null) {
                trackProductView(itemRight.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
            }
        }
    }
}
