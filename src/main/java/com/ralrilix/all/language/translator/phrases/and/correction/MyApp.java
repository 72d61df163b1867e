/*
 * Sets up process-wide state when the application starts. It stores itself in a static field,
 * starts app-open ads only when ads have not been removed, subscribes to two messaging topics,
 * creates a silent notification channel and sets a default font. Word edits, history loading and
 * the bundled database copy run on a separate thread. The database is streamed from the assets
 * into the app's external files directory only when the target file does not exist yet.
 */
package com.ralrilix.all.language.translator.phrases.and.correction;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ralrilix.all.language.translator.phrases.and.correction.adscontroller.AppOpenManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDexApplication;

import translator.core.FontOverrider;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database.DatabaseHolder;
import app.spell.util.WordEdits;
import app.spell.history.HistoryDatabase;
import app.common.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Application entry point: initializes ads, services, DB and theming. */
public class MyApp extends MultiDexApplication {

    /**
     * Set in onCreate, so it is null until the application has been created.
     */
    public static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    /**
     * Each step has its own try, so a failure in one still lets the later steps run. The history
     * load reads instance, which onCreate sets before this thread starts.
     */
    private void initBackgroundServices() {
        try { new WordEdits(); } catch (Exception ignored) { }
        try { HistoryDatabase.getInstance(instance).load(); } catch (Exception ignored) { }
        try { prepareDatabase(); } catch (Exception ignored) { }
    }

    public final void copyStream(InputStream in, OutputStream out) throws IOException {
        // The buffer holds 5 * 1024 = 5120 bytes, so a larger file is copied in several passes.
        byte[] buffer = new byte[5 * 1024];
        while (true) {
            int read = in.read(buffer);
            // read returns -1 at the end of the stream; a result of 0 also ends the loop.
            if (read <= 0) break;
            out.write(buffer, 0, read);
        }
    }

    public final void copyDatabaseFromAssets(Context context, String path) throws IOException {
        // The asset is read from the db/ folder under the same file name as the target.
        // Try-with-resources closes both streams even when the copy throws.
        try (InputStream input = context.getAssets().open("db/" + DatabaseHolder.databaseName);
             OutputStream output = new FileOutputStream(path)) {
            copyStream(input, output);
            output.flush();
        }
    }

    public final void createNotificationChannel() {
        try {
            // NotificationChannel exists only from API 26, so older devices skip channel creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = getString(R.string.app_name);
                // The app name serves as both the channel id and its visible name.
                NotificationChannel channel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                // A null sound makes notifications on this channel silent.
                channel.setSound(null, null);
                NotificationManagerCompat.from(this).createNotificationChannel(channel);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Deletes a leftover phrases.db, then copies the bundled database only when the target file is
     * missing, so an existing copy is never replaced. A copy that fails is deleted, so a later
     * start copies again.
     */
    public final void prepareDatabase() {
        File oldDb = new File(getExternalFilesDir(null) + File.separator + "phrases.db");
        if (oldDb.exists()) {
            oldDb.delete();
        }

        String dbPath = getExternalFilesDir(null) + File.separator + DatabaseHolder.databaseName;
        if (!new File(dbPath).exists()) {
            try {
                copyDatabaseFromAssets(getApplicationContext(), dbPath);
            } catch (Exception ignored) {
                new File(dbPath).delete();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the ads callback and the background thread are started, since both read
        // the static instance.
        instance = this;

        if (!Preferences.getInstance(this).areAdsRemoved()) {
            // AppOpenManager is built only once MobileAds finishes initializing; its constructor
            // registers the lifecycle hooks that show ads.
            MobileAds.initialize(this, status -> new AppOpenManager(instance));
        }

        try {
            FirebaseApp.initializeApp(this);
            FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
            FirebaseMessaging.getInstance().subscribeToTopic("topic_"+"RalriLix");
        } catch (Exception ignored) { }

        createNotificationChannel();

        // Initialize word edits, history DB and database copy off the main thread.
        new Thread(() -> initBackgroundServices()).start();

        try {
            FontOverrider.instance.setDefaultFont(this, "MONOSPACE", "robato_1.ttf");
        } catch (Exception ignored) { }
    }
}
