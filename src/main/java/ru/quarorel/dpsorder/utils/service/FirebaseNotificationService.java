/*
 * Handles incoming Firebase Cloud Messaging messages by checking the data map in a fixed order: an
 * order status update first, then a restaurant feedback request, and last a notification block
 * shown directly. Only the first matching branch runs, so a message carrying both order and
 * restaurant keys is handled as an order update. The other overrides just call the base service.
 */
package ru.quarorel.dpsorder.utils.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.Utils;

public class FirebaseNotificationService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        String orderId = data.get("order");
        String status = data.get("status");
        String rName = data.get("restaurant_name");
        String rNumber = data.get("restaurant_number");

        // Both keys must be present; if either value fails to parse, the stack trace is printed
        // and the message is dropped without reaching the later branches.
        if(orderId != null && status != null){
            try {
                int orderNumber = Integer.valueOf(orderId);
                int orderStatus = Integer.valueOf(status);
                // Status 1 calls showOrderConfirm, 2 calls showOrderDelivery and 10 calls
                // showOrderDecline; 3 and any other number open the rating dialog, e.g. status "7"
                // with order "15" calls showDialogRate(15).
                switch (orderStatus) {
                    case 1:
                        Utils.showOrderConfirm();
                        break;
                    case 2:
                        Utils.showOrderDelivery();
                        break;
                    case 10:
                        Utils.showOrderDecline();
                        break;
                    case 3:
                    default:
                        Utils.showDialogRate(orderNumber);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else if(rName != null && rNumber != null){
            try {
                int restaurantNumber = Integer.valueOf(rNumber);
                Utils.sendIntentServiceFeedbackDialog(rName, restaurantNumber);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else if(remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Notification builtNotification = new NotificationCompat.Builder(this, "ru.quarorel.dpsorder.kashtan.notification_channel_main")
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setAutoCancel(true)
                    .setFullScreenIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE), true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            // The fixed id 1240 makes each new notification of this kind replace one still shown
            // instead of stacking.
            notificationManager.notify(1240, builtNotification);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

}
