/*
 * Robolectric tests of FirebaseNotificationService and of screens that restart the app. Order
 * status pushes show a dialog, and a status 3 push or a restaurant push asks for a rating that is
 * posted to /feedback. Notification pushes are posted on the main channel, and malformed data
 * shows nothing. A locale change or an empty menu with delivery on leads back to the splash
 * screen.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestSupport.*;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.service.FirebaseNotificationService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Delivers a push message to the service as the host does. */
    private static void push(String... data) {
        // The sender address only satisfies the builder; the service reads the data pairs.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments are alternating key and value, so an odd count would throw
        // ArrayIndexOutOfBoundsException on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // setupService creates the service and runs its onCreate, and the message is then handed
        // straight to onMessageReceived.
        Robolectric.setupService(FirebaseNotificationService.class).onMessageReceived(message.build());
        // Idles so that dialogs the service posts to the main thread are showing before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void orderAndRestaurantPushesShowDialogsAndSendRatings() throws Exception {
        // Opens the main screen so that there is an activity for the dialogs to appear on.
        main();
        // Status 2 gives an informational message; status 3 instead asks for a rating titled with
        // the order number.
        push("order", "15", "status", "2");
        assertEquals("Ваш заказ в пути", shadowOf(dialog()).getMessage());
        push("order", "15", "status", "3");
        assertEquals("Оцените заказ №15", shadowOf(dialog()).getTitle());
        // Item index 4 is the fifth choice and is sent as rating 5; likewise index 2 below becomes
        // rating 3.
        shadowOf(dialog()).clickOnItem(4);
        waitFor(() -> requests("/feedback").toString().contains("{\"order\":15,\"rating\":5}"));
        push("restaurant_name", "Каштан на Невском", "restaurant_number", "4");
        assertEquals("Оцените ресторан «Каштан на Невском»", shadowOf(dialog()).getTitle());
        shadowOf(dialog()).clickOnItem(2);
        waitFor(() -> requests("/feedback").toString().contains("{\"restaurant_number\":4,\"rating\":3}"));
    }

    @Test
    public void notificationPushIsPostedOnMainChannel() {
        // The gcm.n.* keys are how FCM carries notification fields in a message's data, and
        // gcm.n.e set to 1 marks it as a notification.
        push("gcm.n.e", "1", "gcm.n.title", "Скидка", "gcm.n.body", "Только сегодня");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // 1240 is the id under which the service posts this notification.
        Notification notification = shadowOf(manager).getNotification(1240);
        assertEquals("ru.quarorel.dpsorder.kashtan.notification_channel_main", notification.getChannelId());
        assertEquals("Скидка", shadowOf(notification).getContentTitle());
        // Both pending intents must be immutable, which Android 12 and later require a flag for
        // when they are created.
        assertTrue(notification.contentIntent.isImmutable() && notification.fullScreenIntent.isImmutable());
    }

    @Test
    public void pushWithBadOrOtherDataShowsNothing() throws Exception {
        main();
        // A non-numeric status, a non-numeric restaurant number and an order without a status are
        // each dropped without a dialog or notification.
        push("order", "15", "status", "done");
        push("restaurant_name", "Каштан", "restaurant_number", "four");
        push("order", "15");
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void localeChangeShowsRestartDialogOnce() throws Exception {
        ActivityController<ActivityMain_> main = main();
        // The broadcast alone shows nothing; the restart dialog appears on the next resume.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().resume();
        AlertDialog dialog = dialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Язык изменён"));
        // A second resume must reuse the same dialog rather than open another.
        main.pause().resume();
        assertSame(dialog, dialog());
        // Confirming clears the menu's update time, so the splash it starts will load the menu
        // again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RealmManager.getInstance().getLastUpdateTime());
        assertEquals(SplashActivity_.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyMenuWithDeliveryRestartsFromProductScreen() {
        // Each test gets a new application, and Realm.init empties the tables for a new context,
        // so the menu is empty here while delivery is on. The product screen then finishes and
        // starts the splash screen.
        Settings.setDeliveryAvailable(true);
        ActivityProductInfo_ product = Robolectric.buildActivity(ActivityProductInfo_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(product.isFinishing());
        assertEquals(SplashActivity_.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
    }
}
