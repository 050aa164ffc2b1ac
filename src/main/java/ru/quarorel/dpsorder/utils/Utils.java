/*
 * Static helpers shared across the app: locale and collection checks, the notification channel,
 * broadcasts that ask the activity in front to show order dialogs, status texts, and the dialogs
 * themselves. The show methods that take no Context only send broadcasts through the application;
 * those that take a Context build the dialog directly. The rating dialogs end in
 * RequestManager.sendFeedback, and the locale dialog clears the stored update time before
 * restarting through the splash.
 */
package ru.quarorel.dpsorder.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.util.Collection;
import java.util.Locale;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.SplashActivity_;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;

public class Utils {

    public static Locale getCurrentLocale() {
        // Reads the application's configuration, not an activity's.
        return MainApplication_.getInstance().getResources().getConfiguration().locale;
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty, so callers can pass a list that was never loaded.
        return collection == null || collection.isEmpty();
    }

    /**
     * The channel that FirebaseNotificationService posts to; Android 8 and later show nothing
     * without it.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls are harmless.
            NotificationChannel channel = new NotificationChannel(BuildConfig.APPLICATION_ID + ".notification_channel_main",
                    context.getString(R.string.notification_channel_main), NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    // The broadcasts below reach the receivers that LifecycleHandler registers on the activity in
    // front.

    public static void showOrderConfirm() {
        // These status codes match getStatusText: 1 is confirmed, 2 is delivery and 10 is
        // declined.
        sendOrderStatus(1);
    }

    public static void showOrderDelivery() {
        sendOrderStatus(2);
    }

    public static void showOrderDecline() {
        sendOrderStatus(10);
    }

    private static void sendOrderStatus(int status) {
        // The action is the application id plus ".FEEDBACK.ORDER", and the status goes in the
        // "dialogType" extra.
        send(new Intent(BuildConfig.APPLICATION_ID + ".FEEDBACK.ORDER").putExtra("dialogType", status));
    }

    public static void showDialogRate(int order) {
        send(new Intent(BuildConfig.APPLICATION_ID + ".FEEDBACK.DONE").putExtra("id", order));
    }

    public static void sendIntentServiceFeedbackDialog(String restaurantName, int restaurantNumber) {
        send(new Intent(BuildConfig.APPLICATION_ID + ".FEEDBACK.SERVICE")
                .putExtra("restaurant_name", restaurantName)
                .putExtra("restaurant_number", restaurantNumber));
    }

    private static void send(Intent intent) {
        // Sent from the application context, so no activity is needed to call these methods.
        MainApplication_.getInstance().sendBroadcast(intent);
    }

    public static String getStatusText(Context context, int status) {
        switch (status) {
            case 1:
                return context.getString(R.string.status_confirmed);
            case 2:
                return context.getString(R.string.status_delivery);
            case 3:
                return context.getString(R.string.status_done);
            case 10:
                return context.getString(R.string.status_declined);
            default:
                // Codes without a text of their own, such as 7, are formatted into status_other.
                return context.getString(R.string.status_other, status);
        }
    }

    /**
     * listener, which may be null, runs on OK.
     */
    public static void showFeedbackDialog(Context context, int status, DialogInterface.OnClickListener listener) {
        // The dialog's message is the same status text that the history list shows.
        new AlertDialog.Builder(context)
                .setMessage(getStatusText(context, status))
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public static void showRate(Context context, int order) {
        // An order rating sends the order number with a null restaurant number; showServiceDialog
        // sends the reverse.
        showRating(context, context.getString(R.string.rate_order, order), order, null);
    }

    public static void showServiceDialog(Context context, String restaurantName, int restaurantNumber) {
        showRating(context, context.getString(R.string.rate_restaurant, restaurantName), null, restaurantNumber);
    }

    /**
     * The chosen rating, 1 to 5, goes to the backend.
     */
    private static void showRating(Context context, String title, final Integer order, final Integer restaurantNumber) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(R.array.ratings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which counts from 0, so the first entry sends 1 and the fifth sends 5.
                        RequestManager.getInstance().sendFeedback(order, restaurantNumber, which + 1);
                    }
                })
                .show();
    }

    /**
     * OK restarts the app through the splash, which loads the menu again.
     */
    public static void showLocaleChangedDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.locale_changed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared first, so SplashActivity finds no update time and fetches the
                        // menu again.
                        RealmManager.getInstance().removeLastUpdateTime();
                        // NEW_TASK with CLEAR_TASK ends every activity of the task, so the app
                        // starts over from the splash alone.
                        SplashActivity_.intent(activity).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
                    }
                })
                .show();
    }
}
