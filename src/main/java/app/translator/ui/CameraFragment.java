/*
 * Shows a screen with two actions, one opening the camera and one opening the gallery through
 * AppUtils with the host activity. It also fills the adFrame container with a native ad once the
 * view exists.
 */
package app.translator.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.base.BaseFragment;
import app.common.AppUtils;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

public class CameraFragment extends BaseFragment
{
    private void openCamera(View view) {
        AppUtils.openCamera(this.activity);
    }

    private void openGallery(View view) {
        AppUtils.openGallery(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_camera, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        showAd(view);
        view.findViewById(R.id.layoutCapture).setOnClickListener(v -> openCamera(v));
        view.findViewById(R.id.layoutPick).setOnClickListener(v -> openGallery(v));
    }

    public final void showAd(View view) {
        // The last argument is true here, while MoreFragment passes false; its effect is decided
        // inside loadNativeAd.
        this.nativeAdManager.loadNativeAd(this.activity, getString(R.string.native_banner_id), (LinearLayout) view.findViewById(R.id.adFrame), true);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
