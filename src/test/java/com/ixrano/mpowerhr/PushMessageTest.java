/*
 * Feeds the messaging service a push as an Intent with extras, then checks what it leaves on the
 * Robolectric notification manager and in the log. A push with a title and a body must post one
 * notification that opens the main screen. A push with only a type must log a scheduled job and
 * post nothing.
 */
package com.ixrano.mpowerhr;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTest {

    @Test
    public void aPushWithANotificationPostsItAndOpensTheApp() {
        Intent push = new Intent()
                .putExtra("notification_title", "Leave approved")
                .putExtra("notification_body", "Your leave on 12/01/2027 is approved")
                .putExtra("type", "leave");
        // The push reaches the service by creating it and then delivering the intent through
        // startCommand (flags 0, start id 1). idle then runs whatever the service posted to the
        // main looper.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Leave approved", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your leave on 12/01/2027 is approved", shadowOf(shown).getContentText().toString());
        // The saved intent is the one wrapped by the notification's PendingIntent, so its
        // component is what a tap would start.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyPushRunsTheJobAndPostsNothing() {
        Intent push = new Intent().putExtra("type", "leave");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        idle();

        assertTrue(ShadowLog.getLogsForTag(MyJobService.TAG).stream().anyMatch(log -> log.msg.contains("scheduled job")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
