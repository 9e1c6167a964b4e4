/*
 * Runs the app's background work end to end under Robolectric, with the StandIn rule logging in
 * and answering the backend calls. The first test reads the periodic sync that the login
 * registered and binds SyncServiceData as the system would. It starts that sync through the binder
 * interface, waits for the sync context's onFinished, and then checks the needsync request and the
 * posted notification. The second test syncs, sets one layer's re-download flag straight in SQLite
 * and lets MainApi15 schedule the image alarms. It then fires each alarm through alarma and checks
 * which layer images changed and how many mapserv requests were made.
 */
package com.selnorio.android.puma.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.selnorio.android.StandIn;
import com.selnorio.android.activity.MainApi15;
import com.selnorio.android.puma.PumaPreferences;
import com.selnorio.android.puma.activity.SyncZipActivity;
import com.selnorio.android.puma.database.PumaTransactionHelper;
import com.selnorio.android.puma.model.Layer;
import com.selnorio.android.puma.sync.services.UpdateImageAlarmReceiver;
import com.selnorio.android.puma.sync.services.UpdateImageBrokenWidthAlarmReceiver;
import com.selnorio.android.puma.sync.services.UpdateImageBrokenWidthService;
import com.selnorio.android.puma.sync.services.UpdateImagesService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The periodic sync set at login and its adapter's notification; the image alarms set by home and their refreshes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundJobTest {

    /**
     * The rule supplies login, sync and the backend whose received requests the asserts read by
     * name.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    // the sync adapters replace the process-wide handler: kept for the other tests
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Runs after each test whatever its outcome, so a handler set by a sync adapter does not leak
     * into later tests.
     */
    @After
    public void restaurarHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void loginSetsThePeriodicSyncWhoseAdapterPostsTheNewDataNotification() throws Exception {
        standIn.login("demo", "demo123");
        // Login must have created an account of this type; index 0 throws if none exists.
        Account cuenta = AccountManager.get(app).getAccountsByType("com.selnorio.android.puma.sync.account")[0];
        assertTrue(ContentResolver.getSyncAutomatically(cuenta, "com.selnorio.android.puma.sync"));
        PeriodicSync periodica = ContentResolver.getPeriodicSyncs(cuenta, "com.selnorio.android.puma.sync").get(0);
        // PeriodicSync.period is in seconds, so 600 is a ten-minute interval.
        assertEquals(600, periodica.period);

        // at its time the system's SyncManager binds SyncServiceData and starts that periodic sync
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncServiceData.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        CountDownLatch fin = new CountDownLatch(1);
        // AbstractThreadedSyncAdapter ignores startSync from callers other than the system uid, so
        // without this onFinished never fires and the wait below times out.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            public void sendHeartbeat() {
            }

            public void onFinished(SyncResult result) {
                fin.countDown();
            }
        }, periodica.authority, periodica.account, periodica.extras);
        // The sync runs on the adapter's own thread, and onFinished releases the latch; 30 seconds
        // bounds the wait.
        assertTrue(fin.await(30, TimeUnit.SECONDS));

        // The adapter's first needsync request must have carried this last-sync value.
        assertEquals("2015-01-01 00:00:00", standIn.backend.getReceived("needsync").get(0).get("lastsyncdatetime"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(SyncAdapterData.NEED_SYNC_NOTIFICATION_ID);
        assertEquals("Hay nueva información para sincronizar", shadowOf(n).getContentText().toString());
        // Tapping the notification must open SyncZipActivity.
        assertEquals(SyncZipActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void homeSchedulesTheImageAlarmsWhoseServicesReDownloadLayerImagesIntoTheDb() throws Exception {
        standIn.login("demo", "demo123");
        standIn.sync();
        PumaTransactionHelper th = new PumaTransactionHelper(app);
        List<Layer> capas = th.buscarAllLayers();
        // Images and the mapserv count are captured before the alarms fire, so the asserts can
        // tell which layers were fetched again.
        byte[] antes0 = th.buscarLayer(capas.get(0).getUuid()).getImage();
        byte[] antes1 = th.buscarLayer(capas.get(1).getUuid()).getImage();
        int pedidas = standIn.backend.getReceived("mapserv").size();

        // one layer flagged as a 1124 upgrade flags layers asked at a height over 2048
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("puma_viewer_v1").getPath(), null, 0)) {
            // Written straight to the layers table over a read-write connection (flags 0),
            // bypassing the helpers; the try closes that connection before home starts.
            db.execSQL("UPDATE layers SET forzar_descarga_imagen = 1 WHERE uuid = ?", new Object[]{capas.get(1).getUuid()});
        }
        Robolectric.buildActivity(MainApi15.class).setup();
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // Home must schedule exactly the two image alarms fired below.
        assertEquals(2, alarmas.getScheduledAlarms().size());

        alarma(alarmas, UpdateImageBrokenWidthAlarmReceiver.REQUEST_CODE, UpdateImageBrokenWidthService.class,
                () -> PumaPreferences.getInstance().getAlreadyUpdatedBrokenWidthImages(app));
        // The broken-width pass makes one mapserv request: only the flagged layer's image changes,
        // layer 0 stays byte-equal and no layer with a bad width remains.
        assertEquals(pedidas + 1, standIn.backend.getReceived("mapserv").size());
        assertFalse(Arrays.equals(antes1, th.buscarLayer(capas.get(1).getUuid()).getImage()));
        assertArrayEquals(antes0, th.buscarLayer(capas.get(0).getUuid()).getImage());
        assertNull(th.getAllLayersWithBadWidth());

        alarma(alarmas, UpdateImageAlarmReceiver.REQUEST_CODE, UpdateImagesService.class,
                () -> PumaPreferences.getInstance().getAlreadyUpdatedImages(app));
        // The general refresh then adds 6 more mapserv requests and replaces layer 0's image as
        // well.
        assertEquals(pedidas + 1 + 6, standIn.backend.getReceived("mapserv").size());
        assertFalse(Arrays.equals(antes0, th.buscarLayer(capas.get(0).getUuid()).getImage()));
    }

    /** Fires the alarm of a receiver's request code as the system does, runs the service it starts and waits for its flag. */
    private void alarma(ShadowAlarmManager alarmas, int requestCode, Class<? extends android.app.Service> servicio,
                        BooleanSupplier hecho) throws InterruptedException {
        // Picks the alarm by its PendingIntent's request code; get() throws if home scheduled none
        // with that code.
        alarmas.fireAlarm(alarmas.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == requestCode).findFirst().get());
        // Firing only queues the broadcast; idling the main looper delivers it to the receiver,
        // which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent inicio = shadowOf(app).getNextStartedService();
        assertEquals(servicio.getName(), inicio.getComponent().getClassName());
        // Robolectric records the started service without running it, so the test creates it and
        // sends it one start command itself.
        Robolectric.buildService(servicio, inicio).create().startCommand(0, 1);
        long fin = System.currentTimeMillis() + 30000;
        // Polls the flag every 20 ms for up to 30 s, idling the main looper each round so that
        // work the service posts there can run.
        while (!hecho.getAsBoolean() && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(hecho.getAsBoolean());
    }
}
