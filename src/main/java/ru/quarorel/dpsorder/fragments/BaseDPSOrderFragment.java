/*
 * Base class for fragments that report product views and clicks. Both helpers pass a category and
 * an action to track, which formats them into one log line.
 */
package ru.quarorel.dpsorder.fragments;

import android.util.Log;

import androidx.fragment.app.Fragment;

import ru.quarorel.dpsorder.server.model.Product;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

/**
 * Analytics events are written to the log, tagged "Analytics".
 */
public abstract class BaseDPSOrderFragment extends Fragment {

    protected void trackProductView(Product product, AnalyticsProductWhere where) {
        track(AnalyticsEventCategory.ORDER_FLOW, "product_view", product, where);
    }

    protected void trackProductClick(Product product, AnalyticsProductWhere where) {
        track(AnalyticsEventCategory.BUTTON_CLICK, "product_click", product, where);
    }

    private void track(AnalyticsEventCategory category, String action, Product product, AnalyticsProductWhere where) {
        // Writes the category, action, product id, product name and place, such as "...:
        // product_view 12 Soup TRY_ALSO_MENU"; product must not be null.
        Log.i("Analytics", category + ": " + action + " " + product.getId() + " " + product.getName() + " " + where);
    }
}
