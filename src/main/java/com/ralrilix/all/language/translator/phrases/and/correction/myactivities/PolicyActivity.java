/*
 * Shows the policy screen, colours its toolbar (and, for non-zero layout styles, the status bar)
 * from AppUtils.layoutStyle, and closes when the back icon is tapped.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.common.AppUtils;

public class PolicyActivity extends AppCompatActivity {
    public RelativeLayout toolbar_layout;

    /**
     * Has View.OnClickListener's shape so it can be passed as a method reference for ic_back; the
     * clicked view is ignored and finish() returns to the previous screen.
     */
    private void onBackClicked(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        // A layoutStyle of 0 keeps the toolbar on colorPrimaryDark. Any other value also passes
        // colorbg_new to AppUtils.setStatusBarColor, then gives the toolbar that same colour.
        if (AppUtils.layoutStyle == 0) {
            toolbar_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        } else {
            AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorbg_new));
            toolbar_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorbg_new));
        }
// Must come after setContentView, because ic_back only exists once activity_policy is inflated.
findViewById(R.id.ic_back).setOnClickListener(this::onBackClicked);
    }
}
