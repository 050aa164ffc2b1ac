/*
 * Lists the user's orders with their status text and opens the details screen for a tapped order.
 * initHistory binds the empty view and starts refreshHistory, which fetches on a background thread
 * and hands the list to showHistory on the main thread. showHistory keeps that list in orders, so
 * taps index the same entries as the adapter. refreshHistory is public and can be called again to
 * reload.
 */
package ru.quarorel.dpsorder.fragments;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quarorel.dpsorder.ActivityHistoryDetails_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * The user's orders; without a stored API key there are none.
 */
@EFragment(R.layout.fragment_history)
public class FragmentHistory extends Fragment {

    @ViewById
    ListView history_list;
    @ViewById
    TextView history_empty;

    /**
     * Starts empty rather than null; showHistory replaces it together with the adapter.
     */
    private List<Order> orders = Collections.emptyList();

    @AfterViews
    void initHistory() {
        history_list.setEmptyView(history_empty);
        refreshHistory();
    }

    @Background
    public void refreshHistory() {
        List<Order> orders = Collections.emptyList();
        if (!TextUtils.isEmpty(Settings.getApiKey())) {
            try {
                orders = RequestManager.getInstance().getHistory();
            } catch (IOException e) {
                // A failed request is logged and falls through with the empty list, so the empty
                // view shows.
                Log.w("FragmentHistory", "The history was not loaded", e);
            }
        }
        showHistory(orders);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void showHistory(List<Order> orders) {
        this.orders = orders;
        List<String> lines = new ArrayList<>();
        for (Order order : orders) {
            // One row per order: the order_number text for, say, 42, followed by ": " and the
            // status text.
            lines.add(getString(R.string.order_number, order.getNumber()) + ": " + Utils.getStatusText(getActivity(), order.getStatus()));
        }
        history_list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
    }

    @ItemClick
    void history_list(int position) {
        Order order = orders.get(position);
        ActivityHistoryDetails_.intent(this).number(order.getNumber()).status(order.getStatus()).start();
    }
}
