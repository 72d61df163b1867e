/*
 * Receives push messages whose data map describes another app and, unless that app is installed
 * and enabled, shows a custom notification promoting it. onMessageReceived keeps the data map in a
 * field. showNotification then reads title, descriptions and app_url from it, fetches the icon and
 * banner with downloadBitmap, and posts the result under a new id. Every failure is swallowed, so
 * a bad message shows nothing or shows without images.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.inappwork;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseServiceOfMessaging extends FirebaseMessagingService {
    /**
     * Incremented before each notify, so notifications do not replace one another while the
     * process lives; it restarts at 0 in a new process.
     */
    public static int notificationId;
    public Map<String, String> data;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Kept in a field for showNotification, which runs here on the messaging service's worker
        // thread (its image downloads may not run on the main thread), before the next message.
        data = remoteMessage.getData();
        if (data!=null && !data.isEmpty()) {
            try {
                // check if the app is already installed?
                if (!isPackageEnabled(data.get("app_url").substring(46), this)) {
                    showNotification();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Blocking HTTP fetch decoded into a Bitmap. It returns null on any failure: a null or bad
     * url, no input stream (decodeStream(null) gives null) or running out of memory.
     */
    public final Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = null;
            try {
                input = conn.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeStream(input);
            if (input != null) input.close();
            conn.disconnect();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final boolean isPackageEnabled(String packageName, Context cntx) {
        PackageManager pm = cntx.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // A missing package and an installed but disabled one both give false, so both still get
        // the notification.
        return ai != null && ai.enabled;
    }

    public final void showNotification() {
        try {
            // The tap opens app_url with ACTION_VIEW.
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("app_url"))), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            @SuppressLint("RemoteViewLayout")
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);


            // The key ends in an underscore. A null or empty value hides the long-text row instead
            // of leaving a blank line.
            String msg = data.get("long_desc_"); //long description
            remoteViews.setTextViewText(R.id.tv_title, data.get("title"));
            remoteViews.setTextViewText(R.id.tv_short_desc, data.get("short_desc"));
            remoteViews.setTextViewText(R.id.tv_long_desc, msg);

            // check for empty
            if (msg == null || msg.isEmpty()) remoteViews.setViewVisibility(R.id.tv_long_desc, View.GONE);
            else remoteViews.setViewVisibility(R.id.tv_long_desc, View.VISIBLE);

            // The same RemoteViews serves as both collapsed and expanded layout, on the channel
            // named after the app.
            NotificationCompat.Builder collapseNotification = new NotificationCompat.Builder(this, getString(R.string.app_name))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_ad_small)
                    .setContentIntent(intent)
                    .setOnlyAlertOnce(true)
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews);

            // app icon
            try {
                // A failed download hides the image view. Icon errors are caught separately, so
                // the banner and the notification still go ahead.
                Bitmap bm = downloadBitmap(data.get("icon"));
                if (bm != null) {
                    remoteViews.setImageViewBitmap(R.id.iv_icon, bm);
                } else remoteViews.setViewVisibility(R.id.iv_icon, View.GONE);
            } catch (Exception ignored) {
            }

            // feature banner
            Bitmap bm = downloadBitmap(data.get("feature"));
            if (bm != null) {
                remoteViews.setImageViewBitmap(R.id.iv_feature, bm);
            } else remoteViews.setViewVisibility(R.id.iv_feature, View.GONE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists changes nothing, so this runs on
                    // every message; the id matches the builder's channel.
                    notificationManager.createNotificationChannel(
                            new NotificationChannel(
                                    getString(R.string.app_name),
                                    getString(R.string.app_name),
                                    NotificationManager.IMPORTANCE_DEFAULT
                            )
                    );
                }
                notificationManager.notify(++notificationId, collapseNotification.build());
            }
        } catch (Exception ignored) {
        }
    }
}
