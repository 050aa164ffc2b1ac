/*
 * Shows one product image at the top of a product screen, loaded with Glide from the relative path
 * argument src joined to the shop's base address. The no_image drawable stands in while loading,
 * on failure, or when src is empty. Tapping the image opens it full size through the host
 * activity, but only when src is set and the host is ActivityProductInfo.
 */
package ru.quarorel.dpsorder.fragments;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityProductInfo;
import ru.quarorel.dpsorder.R;

@EFragment(R.layout.item_product_top_image)
public class FragmentProductTopImage extends BaseDPSOrderFragment {

    @ViewById(R.id.top_image)
    ImageView topImage;

    /**
     * Relative image path passed as a fragment argument; null or empty means the product has no
     * image.
     */
    @FragmentArg
    String src;

    @AfterViews
    void initFragment() {
        // With no path, Glide still gets a request (a transparent colour), so the no_image
        // placeholder and error drawables are applied the same way as for a real image.
        if (TextUtils.isEmpty(src)) {
            Glide
                    .with(getActivity())
                    .load(android.R.color.transparent)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(topImage);
        } else {
            Glide
                    .with(getActivity())
                    .load("https://shop.example" + src)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(topImage);
        }
    }

    /**
     * With no id given, the handler is bound to the view whose id matches the method name,
     * top_image's view here.
     */
    @Click
    void topImage() {
        if (!TextUtils.isEmpty(src)) {
            FragmentActivity activity = getActivity();
            // Hosts of any other type ignore the tap.
            if (activity instanceof ActivityProductInfo) {
                ((ActivityProductInfo) activity).showImage("https://shop.example" + src);
            }
        }
    }

}
