/*
 * Posts each incoming Firebase notification as a high-importance system notification and keeps the
 * current registration token. onMessageReceived ignores data-only messages, creates the
 * "HEADS_UP_NOTIFICATION" channel and shows the message's title and body. onNewToken saves the
 * token in the "datos" preferences under "fcmRegId", where Programatv's ad request reads it.
 */
package plus.genteags.com.jadoremontreal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationService extends FirebaseMessagingService  {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A message with only a data payload has no notification part to show.
        if (message.getNotification() == null) {
            return;
        }
        String messageBody = message.getNotification().getBody();
        String title = message.getNotification().getTitle();

        // Creating a channel whose id already exists adds no second channel, so this can repeat on
        // every message; NotificationChannel needs API level 26 or higher.
        NotificationChannel channel = new NotificationChannel("HEADS_UP_NOTIFICATION",
                "heads up notfication",
                NotificationManager.IMPORTANCE_HIGH);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Notification.Builder notification = new Notification.Builder(this, "HEADS_UP_NOTIFICATION")
                .setContentTitle(title)
                .setContentText(messageBody)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The notification id is fixed at 0, so each new notification replaces the one still
        // shown.
        notificationManagerCompat.notify(0, notification.build());

        super.onMessageReceived(message);
    }

    @Override
    public void onNewToken(String token) {
        Log.d("token", "Refreshed token");

        sendRegistrationToServer(token);
        Log.e("tokenwebo", "Refreshed token new");

        SharedPreferences mPrefs = getSharedPreferences("datos",MODE_PRIVATE);
        SharedPreferences.Editor e = mPrefs.edit();
        e.putString("fcmRegId", token);
        // commit writes synchronously, so the token is stored before this method returns.
        e.commit();
    }

    private void sendRegistrationToServer(String token) {
    }

    private void storeRegIdInPref(String token) {
    }
}
