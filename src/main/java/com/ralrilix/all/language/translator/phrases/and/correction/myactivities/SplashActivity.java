/*
 * Routes to one of two home activities by the static AppUtils.layoutStyle, with 1 giving
 * MainActivityNew and any other value MainActivity, then finishes so back does not return to it.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.myactivities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppUtils;

/** The launcher: opens the home screen of the chosen UI (AppUtils.layoutStyle) and finishes. */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AppUtils.layoutStyle == 1 ? MainActivityNew.class : MainActivity.class));
        finish();
    }
}
