/*
 * Drives FirebaseServiceOfMessaging under Robolectric by passing a built RemoteMessage to
 * onMessageReceived and then counting what reached the shadow NotificationManager. The first test
 * posts once and checks that the notification's content intent is an ACTION_VIEW of the store URL.
 * It then installs the package named in that URL and checks that a second message adds nothing.
 * The second test delivers the message from a separate thread and joins that thread before
 * counting.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.inappwork;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A data message becomes the promotion notification unless the promoted app is installed. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceOfMessagingTest {
    static final String URL = "https://play.google.com/store/apps/details?id=com.example.promoted";

    /**
     * Every call returns a fresh message with the same four data entries, so the second delivery
     * in the first test differs from the first only in what is installed.
     */
    static RemoteMessage message() {
        return new RemoteMessage.Builder("topic")
                .addData("app_url", URL)
                .addData("title", "Try this")
                .addData("short_desc", "Short")
                .addData("long_desc_", "Long")
                .build();
    }

    @Test
    public void dataMessagePostsNotificationThatOpensTheUrlUnlessInstalled() {
        FirebaseServiceOfMessaging service = Robolectric.setupService(FirebaseServiceOfMessaging.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(message());
        // Idling the main looper runs any work the service posted there, so the count below sees a
        // finished notification and not a pending one.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(URL, open.getDataString());

        // This package name matches the id parameter of URL, so the service can tell that the
        // promoted app is now present and should post nothing more.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promoted";
        shadowOf(service.getPackageManager()).installPackage(installed);
        service.onMessageReceived(message());
        shadowOf(Looper.getMainLooper()).idle();
        // Still one: the earlier notification remains and no second one was added.
        assertEquals(1, shadowOf(manager).size());
    }

    /** As Firebase does, the message arrives on a worker thread, which loads the images and posts the notification itself. */
    @Test
    public void workerThreadPostsTheNotification() throws Exception {
        FirebaseServiceOfMessaging service = Robolectric.setupService(FirebaseServiceOfMessaging.class);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Thread worker = new Thread(() -> service.onMessageReceived(message()));
        worker.start();
        // join makes the worker finish before the count, and no looper idle follows, so the count
        // only passes if the worker thread posted the notification itself rather than handing it
        // to the main thread.
        worker.join();
        assertEquals(1, shadowOf(manager).size());
    }
}
