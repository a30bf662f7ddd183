/*
 * Tests PushNotificationService, which is created by Robolectric and fed RemoteMessage objects
 * built from Bundles. A message that carries a notification title and body posts a notification, a
 * message with only data posts none, and a new token is stored in the "datos" preferences.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    private PushNotificationService servicio;

    @Before
    public void preparar() {
        Anfitrion.preparar();
        servicio = Robolectric.buildService(PushNotificationService.class).create().get();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void unPushConTituloYCuerpoPublicaSuNotificacion() {
        Bundle datos = new Bundle();
        // The gcm.n.* keys are how a RemoteMessage carries its notification payload, so the
        // service can read this title and body as a notification.
        datos.putString("gcm.n.e", "1");
        datos.putString("gcm.n.title", "Festival ce soir");
        datos.putString("gcm.n.body", "Place des Arts, 20 h");
        servicio.onMessageReceived(new RemoteMessage(datos));

        NotificationManager nm = (NotificationManager) servicio.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification that was posted with id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Festival ce soir", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Place des Arts, 20 h", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification must go to the heads-up channel, and the test fails if it is posted
        // without this channel.
        assertEquals("HEADS_UP_NOTIFICATION", n.getChannelId());
    }

    @Test
    public void unPushSoloDeDatosNoPublicaNada() {
        Bundle datos = new Bundle();
        // No gcm.n.* keys are present, so the message carries data only.
        datos.putString("titulo", "Festival ce soir");
        servicio.onMessageReceived(new RemoteMessage(datos));

        NotificationManager nm = (NotificationManager) servicio.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void unTokenNuevoQuedaEnLasPreferencias() {
        // The token must end up in the same "datos" preferences, under "fcmRegId", that the
        // settings screen reads its token from.
        servicio.onNewToken("token-de-prueba-42");
        assertEquals("token-de-prueba-42", servicio.getSharedPreferences("datos", Context.MODE_PRIVATE)
                .getString("fcmRegId", null));
    }
}
