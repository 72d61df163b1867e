/*
 * Shows a premium screen and reports a purchase flag back to the activity that launched it.
 * onCreate inflates the layout before init runs, because init looks up views by id and would fail
 * on an empty screen. Continue returns the flag and closes, the privacy row opens the policy
 * screen, and the close icon simply closes.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.translate.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.ralrilix.all.language.translator.phrases.and.correction.R
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.PolicyActivity

class PremiumActivity : AppCompatActivity() {

    /**
     * Called when the activity is starting.
     * Inflates the activity's UI with [android.app.Activity.setContentView]
     * and then sets up its views.
     *
     * @param savedInstanceState Saved state from a previous session, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium) // Inflates activity_premium.xml and sets it as the activity's UI

        // Initialize UI
        init(savedInstanceState)
    }

    /**
     * Initializes the premium activity by applying an animation and setting up UI components
     * @param savedInstanceState the saved instance state (may be null)
     */
    private fun init(savedInstanceState: Bundle?){

        // Load scale animation from resources
        val animation = AnimationUtils.loadAnimation(this, R.anim.scale)
        // The scale animation starts once when the screen is created and is not restarted by any
        // later step.
        findViewById<RelativeLayout>(R.id.relButton).startAnimation(animation) // Start animation on the button container

        // Listener for continue button, which returns purchase result
        findViewById<Button>(R.id.btn_continue).setOnClickListener {

            // Set result for the calling activity
            val intent = Intent()
            // The caller reads the "purchase" key, so it must match the key the caller looks up.
            intent.putExtra("purchase", true)
            // The result is set before finish so that it is delivered when the activity closes.
            setResult(Activity.RESULT_OK, intent)
            finish() // Close activity
        }

        // Open the Privacy Policy activity when layout is clicked
        findViewById<LinearLayout>(R.id.rlPrivacy).setOnClickListener {
            // This screen stays underneath, so pressing back on the policy screen returns here.
            startActivity(Intent(this, PolicyActivity::class.java))
        }

        // Close this activity if close icon is clicked
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // No result is set on this path, so the caller receives RESULT_CANCELED with no
            // extras.
            finish()
        }
    }
}
