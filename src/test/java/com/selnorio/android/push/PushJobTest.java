/*
 * Feeds MyFirebaseMessagingService two messages built from raw bundles, as the platform delivers
 * them, and reads the results from Robolectric's notification manager. A notification message
 * whose picture_url points at the backend's image host must be posted with its title, its body, a
 * big picture of the requested size and a tap intent for MainApi15. A data-only message must post
 * nothing.
 */
package com.selnorio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.selnorio.android.StandIn;
import com.selnorio.android.activity.MainApi15;
import com.selnorio.android.puma.PumaPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Rule public StandIn standIn = new StandIn();

    @Test
    public void aNotificationMessageIsPostedWithItsPictureAndOpensTheHomeScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notificaciones = shadowOf(manager);

        // As the host hands it over: notification keys plus the optional data picture_url
        Bundle mensaje = new Bundle();
        mensaje.putString("from", "000000000000");
        // Firebase counts a bundle as a notification message only when this e flag is 1; without
        // it getNotification() returns null.
        mensaje.putString("gcm.notification.e", "1");
        mensaje.putString("gcm.notification.title", "Alarma de malezas");
        mensaje.putString("gcm.notification.body", "Lote 12: revisar ambiente bajo");
        mensaje.putString("picture_url", PumaPreferences.getInstance().getServerHostImages() + "?layers=ambiente&WIDTH=64&HEIGHT=32");
        service.onMessageReceived(new RemoteMessage(mensaje));

        // onMessageReceived is called directly, so the picture must already be fetched and the
        // notification posted under id 0 by the time it returns.
        Notification n = notificaciones.getNotification(0);
        assertNotNull(n);
        assertEquals("Alarma de malezas", shadowOf(n).getContentTitle());
        assertEquals("Lote 12: revisar ambiente bajo", shadowOf(n).getContentText());
        Bitmap imagen = shadowOf(n).getBigPicture();
        // 64 by 32 matches the WIDTH and HEIGHT asked for in picture_url.
        assertEquals(64, imagen.getWidth());
        assertEquals(32, imagen.getHeight());
        Intent abre = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainApi15.class.getName(), abre.getComponent().getClassName());

        // A data-only message shows nothing and doesn't crash the service
        manager.cancelAll();
        Bundle datos = new Bundle();
        datos.putString("from", "000000000000");
        datos.putString("picture_url", mensaje.getString("picture_url"));
        service.onMessageReceived(new RemoteMessage(datos));
        assertEquals(0, notificaciones.size());
    }
}
