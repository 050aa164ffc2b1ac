/*
 * Attaches broadcast receivers to every activity of the app and reacts to the app's own broadcasts
 * for exit, promotions, feedback and locale changes. A single instance is registered for all
 * activities, so the receiver objects and the locale flag are shared among them. The locale
 * receiver lives from create to destroy, the exit receiver likewise but only outside the splash,
 * brand, cuisine and main screens, the promotion receiver from resume to destroy, and the three
 * feedback receivers from resume to pause. On resume, an empty stored menu with delivery available
 * sends the UNAUTHORIZED broadcast that the exit receivers answer by restarting at the splash
 * screen.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import ru.quarorel.dpsorder.fragments.FragmentHistory;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

class LifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private boolean shouldRestartApp = false;
    /**
     * Static, so it counts non-splash activities across the whole process that registered the
     * promotion receiver and have not yet been destroyed.
     */
    private static final Set<Activity> promotionReceiverActivities = new HashSet<>();
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((Activity) context).finish();
            // The context is the activity the receiver was registered on, which is why the cast
            // holds; the splash screen is started in a new task after that activity finishes.
            SplashActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }
    };

    private BroadcastReceiver promotionPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is passed on when the extra is absent, and only ActivityMain reacts to the id.
            int id = intent.getIntExtra("promo_action", -1);
            if (context instanceof ActivityMain) {
                ((ActivityMain) context).setPromoAction(id);
                ((ActivityMain) context).expandAction();
            }
        }
    };

    private BroadcastReceiver feedbackDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra("id", -1);
            Utils.showRate(context, id);
            // The fixed status 3 only reaches ActivityHistoryDetails; in ActivityMain an open
            // history fragment is refreshed instead.
            updateOrderStatus(context, 3);
        }
    };

    private BroadcastReceiver feedbackOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The same dialogType value picks the dialog and is passed on as the new order status.
            int status = intent.getIntExtra("dialogType", -1);
            Utils.showFeedbackDialog(context, status, null);
            updateOrderStatus(context, status);
        }
    };

    private BroadcastReceiver feedbackServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String restaurantName = intent.getStringExtra("restaurant_name");
            int restaurantNumber = intent.getIntExtra("restaurant_number", -1);
            Utils.showServiceDialog(context, restaurantName, restaurantNumber);
        }
    };

    private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks the change; the dialog is shown on the next resume of any activity, since
            // this handler serves them all.
            shouldRestartApp = true;
        }
    };

    /**
     * True while at least one activity resumed outside the splash screen has not been destroyed.
     */
    public static boolean isPromotionReceiverRegistered() {
        return !promotionReceiverActivities.isEmpty();
    }

    LifecycleHandler() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Done for every activity, which is why onActivityDestroyed unregisters it without a type
        // check or try block.
        activity.registerReceiver(localeChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // On the activities that onActivityDestroyed unregisters it from.
        if (!(activity instanceof SplashActivity) && !(activity instanceof ActivityBrand)
                && !(activity instanceof ActivityBrandOldDesign)
                && !(activity instanceof ActivityCuisine)
                && !(activity instanceof ActivityMain)) {
            ContextCompat.registerReceiver(activity, exitReceiver, new IntentFilter(BuildConfig.APPLICATION_ID + ".UNAUTHORIZED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any exception, such as the one Android throws for a receiver in an invalid state, is
        // swallowed so one receiver's failure cannot stop the others or crash the resume.
        try {
            if (!(activity instanceof SplashActivity)) {
                // Unregistered only in onActivityDestroyed, so the activity stays in the set
                // through pause and resume until it is destroyed.
                ContextCompat.registerReceiver(activity, promotionPushReceiver, new IntentFilter(BuildConfig.APPLICATION_ID+".PROMOTION_INTENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
                promotionReceiverActivities.add(activity);
            }
        } catch (Exception e) {
        }

        try {
            if (!(activity instanceof SplashActivity)) {
                ContextCompat.registerReceiver(activity, feedbackDoneReceiver, new IntentFilter(BuildConfig.APPLICATION_ID+".FEEDBACK.DONE"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(activity, feedbackOrderReceiver, new IntentFilter(BuildConfig.APPLICATION_ID+".FEEDBACK.ORDER"), ContextCompat.RECEIVER_NOT_EXPORTED);
                ContextCompat.registerReceiver(activity, feedbackServiceReceiver, new IntentFilter(BuildConfig.APPLICATION_ID +".FEEDBACK.SERVICE"), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        } catch (Exception e) {
        }

        // Reached on every resume, the splash screen included; the broadcast goes to activities
        // that still hold the exit receiver, and each of them finishes and opens the splash
        // screen.
        if (Utils.isEmpty(RealmManager.getInstance().getMenu())) {
            if (Settings.isDeliveryAvailable()) {
                Intent faultIntent = new Intent(BuildConfig.APPLICATION_ID + ".UNAUTHORIZED");
                MainApplication_.getInstance().getApplicationContext().sendBroadcast(faultIntent);
            }
        }

        if (shouldRestartApp) {
            Utils.showLocaleChangedDialog(activity);
            // Reset after showing, so one locale change yields one dialog.
            shouldRestartApp = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Mirrors the registration in onActivityResumed so feedback broadcasts reach only the
        // activity in the foreground; exceptions from unregistering are ignored.
        try {
            if (!(activity instanceof SplashActivity)) {
                activity.unregisterReceiver(feedbackDoneReceiver);
                activity.unregisterReceiver(feedbackOrderReceiver);
                activity.unregisterReceiver(feedbackServiceReceiver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // Uses the same set of excluded activity types as onActivityCreated, so only
            // activities that received the exit receiver unregister it.
            if (!(activity instanceof SplashActivity) && !(activity instanceof ActivityBrand)
                    && !(activity instanceof ActivityBrandOldDesign)
                    && !(activity instanceof ActivityCuisine)
                    && !(activity instanceof ActivityMain)) {
                activity.unregisterReceiver(exitReceiver);
            }
        } catch (Exception e) {
        }

        try {
            if (!(activity instanceof SplashActivity)) {
                activity.unregisterReceiver(promotionPushReceiver);
                promotionReceiverActivities.remove(activity);
            }
        } catch (Exception e) {
        }

        activity.unregisterReceiver(localeChangedReceiver);
    }

    /**
     * Routes a status change to whichever screen shows orders: ActivityMain refreshes its history
     * fragment if that is current, and ActivityHistoryDetails takes the status itself.
     */
    private void updateOrderStatus(Context context, int status) {
        if (context instanceof ActivityMain) {
            Fragment fragment = ((ActivityMain) context).getCurrentFragment();
            if (fragment instanceof FragmentHistory) {
                ((FragmentHistory) fragment).refreshHistory();
            }
        }

        if (context instanceof ActivityHistoryDetails) {
            ((ActivityHistoryDetails) context).updateStatus(status);
        }
    }
}
