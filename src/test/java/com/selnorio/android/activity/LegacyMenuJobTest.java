package com.selnorio.android.activity;

import static com.selnorio.android.activity.HomeJobTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnorio.android.puma.PumaMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The legacy menu PumaMain opens with its (empty) option list. */
@RunWith(RobolectricTestRunner.class)
public class LegacyMenuJobTest {

    @Test
    public void opensWithItsOptionList() throws Exception {
        PumaMain menu = Robolectric.buildActivity(PumaMain.class).setup().get();

        assertEquals(0, menu.getListView().getAdapter().getCount());
        // No FCM token can be had here: the failure is logged and no token toast is shown.
        esperar(() -> ShadowLog.getLogsForTag("puma-main").stream().anyMatch(l -> l.msg.equals("getInstanceId failed")));
        assertNull(ShadowToast.getLatestToast());
    }
}
