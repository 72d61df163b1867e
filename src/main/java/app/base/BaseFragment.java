/*
 * Fragment counterpart of the activity base: onCreate builds an ad manager and opens a database
 * against the host activity, and the fragment's pause, resume and destroy callbacks drive the ad
 * manager.
 */
package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ads.NativeAdManager;
import app.db.AppDatabase;

public abstract class BaseFragment extends Fragment {

    public AppCompatActivity activity;
    public NativeAdManager nativeAdManager;
    public AppDatabase appDatabase;
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In onCreate the fragment is attached, so getActivity() has a host; the cast requires
        // that host to be an AppCompatActivity, or it throws ClassCastException.
        this.activity = (AppCompatActivity) this.getActivity();
        // nativeAdManager follows the fragment's own pause, resume and destroy, not the
        // activity's.
        this.nativeAdManager = new NativeAdManager(this.activity);
        this.appDatabase = new AppDatabase(this.activity);
        this.appDatabase.open();
    }
}
