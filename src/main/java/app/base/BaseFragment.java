package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ads.NativeAdManager;
import app.db.AppDatabase;

/**
 * Fragment version of BaseActivity. It builds its helpers from the host activity.
 */
public abstract class BaseFragment extends Fragment {

    public AppCompatActivity activity;
    public NativeAdManager lifecycleHelper;
    public AppDatabase appDatabase;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.lifecycleHelper != null) {
            this.lifecycleHelper.resume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is read in onCreate, when the fragment is attached. The cast requires the host
        // to be an AppCompatActivity.
        this.activity = (AppCompatActivity) this.getActivity();
        // lifecycleHelper follows the fragment's own pause, resume and destroy, not the
        // activity's.
        this.lifecycleHelper = new NativeAdManager(this.activity);
        this.appDatabase = new AppDatabase(this.activity);
        this.appDatabase.open();
    }
}
