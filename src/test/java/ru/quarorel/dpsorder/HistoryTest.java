/*
 * Robolectric tests of the history tab, the order details screen and the promotion dialog, driven
 * by broadcasts the test sends itself. History is fetched from the backend's /history only when an
 * API key is stored. The tab reloads on an order feedback broadcast, and an open details screen
 * updates its status text from the same broadcast.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static void broadcast(String action, String extra, int value) {
        // The app's actions are prefixed with the application id, so the action suffix alone would
        // reach no receiver.
        Intent intent = new Intent(BuildConfig.APPLICATION_ID + action);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Runs the queued delivery on the main looper, so the receivers have finished before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView historyTab(ActivityMain_ main) throws Exception {
        main.findViewById(R.id.history_tab).performClick();
        // The tab's fragment builds its view later, so the list is looked up only once it exists.
        waitFor(() -> main.findViewById(R.id.history_list) != null);
        return main.findViewById(R.id.history_list);
    }

    @Test
    public void historyListsOrdersReloadsOnStatusAndOpensDetailsThatFollowStatus() throws Exception {
        setApiKey("key-1");
        ActivityMain_ main = main().get();
        ListView list = historyTab(main);
        // history.json holds two orders for key-1, and the list fills asynchronously after the
        // request.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Заказ №1501: Ваш заказ выполнен", list.getAdapter().getItem(0));
        int loads = requests("/history").size();
        // dialogType 1 is the broadcast that makes the tab request /history again, giving loads +
        // 1.
        broadcast(".FEEDBACK.ORDER", "dialogType", 1);
        waitFor(() -> requests("/history").size() == loads + 1);
        // Position 1 opens the second order, №1502, whose status starts as "in transit".
        list.performItemClick(null, 1, 1);
        ActivityHistoryDetails_ details = Robolectric.buildActivity(ActivityHistoryDetails_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Заказ №1502", ((TextView) details.findViewById(R.id.order_number)).getText().toString());
        TextView status = details.findViewById(R.id.order_status);
        assertEquals("Ваш заказ в пути", status.getText().toString());
        // No wait is needed here: broadcast() idles the looper, so dialogType 10 has already
        // rewritten the status when the assertion runs.
        broadcast(".FEEDBACK.ORDER", "dialogType", 10);
        assertEquals("Ваш заказ отклонён", status.getText().toString());
    }

    @Test
    public void noApiKeyNoRequestNoOrders() throws Exception {
        int loads = requests("/history").size();
        ListView list = historyTab(main().get());
        waitFor(() -> list.getAdapter() != null);
        // With no key the adapter is set but holds no orders, so the empty view shows and no
        // request is made.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(loads, requests("/history").size());
    }

    @Test
    public void promotionBroadcastShowsKnownPromotionOnly() throws Exception {
        main();
        // With no promo_action extra nothing is shown; with 7 the dialog below appears.
        broadcast(".PROMOTION_INTENT", null, 0);
        assertNull(ShadowAlertDialog.getLatestDialog());
        broadcast(".PROMOTION_INTENT", "promo_action", 7);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Обед за полцены", shadowOf(dialog).getTitle());
        assertEquals("С 12:00 до 15:00 второй обед за полцены.", shadowOf(dialog).getMessage());
    }
}
