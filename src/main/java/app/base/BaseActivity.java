/*
 * Base for activities: onCreate fills public fields with the activity itself, the preferences
 * singleton, an ad manager and an opened database, which subclasses can use once super.onCreate
 * has run.
 */
package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.NativeAdManager;
import app.common.Preferences;
import app.db.AppDatabase;

public abstract class BaseActivity extends AppCompatActivity {

    public AppCompatActivity activity;
    public Preferences prefs;
    public NativeAdManager nativeAdManager;
    public AppDatabase appDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.prefs = Preferences.getInstance(this);
        // nativeAdManager follows the activity: pause, resume and destroy are forwarded after each
        // super call.
        this.nativeAdManager = new NativeAdManager(this.activity);
        this.appDatabase = new AppDatabase(this.activity);
        // Opened here so subclasses get a ready database as soon as super.onCreate returns.
        this.appDatabase.open();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard covers a destroy that arrives when onCreate never assigned the ad manager.
        if (this.nativeAdManager != null) {
            this.nativeAdManager.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.nativeAdManager != null) {
            this.nativeAdManager.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.nativeAdManager != null) {
            this.nativeAdManager.resume();
        }
    }
}
