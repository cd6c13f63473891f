/*
 * Checks under Robolectric that starting the app registers its notification channels: message with
 * a sound in the LogiHelp group, silentmessage and status without sound, and notice with one.
 */
package com.lantevik.LogiHelpV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsTest {
    @Test
    public void appStartCreatesTheChannelsWithTheirSounds() {
        Context app = RuntimeEnvironment.getApplication();
        // The channels are expected from the app's own application class, so the test application
        // must be that class.
        assertTrue(app instanceof LogiHelpApplication);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        NotificationChannel message = nm.getNotificationChannel("message");
        assertEquals("android.resource://com.lantevik.LogiHelpV2/2131492881", message.getSound().toString());
        assertEquals("LogiHelp", message.getGroup());
        assertNull(nm.getNotificationChannel("silentmessage").getSound());
        assertNull(nm.getNotificationChannel("status").getSound());
        assertTrue(nm.getNotificationChannel("notice").getSound() != null);

        Resources res = app.getResources();
        // The id in the message channel's sound URI must name a raw resource that can be opened,
        // so the sound points at a packaged file.
        assertEquals("raw", res.getResourceTypeName(2131492881));
        assertTrue(res.openRawResource(2131492881) != null);
    }
}
