/*
 * Walks the sentence check page from end to end against LocalServer. It goes from the home screen
 * through the more menu to ReplaceFragmentActivity, then checks text while offline, empty text, a
 * sentence with two mistakes and a correct one. Singletons are forgotten before and after, so
 * state can't leak in from other tests or out to them. Each step reads the newest toast, so the
 * order of the clicks is what ties every assertion to its cause.
 */
package app.translator.language.phrases.grammar.correction.tools.main.sentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.Start;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.ReplaceFragmentActivity;

import app.helpers.system.ClipboardHelper;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SentenceCheckFragmentTest {
    @Before
    @After
    public void reset() {
        Start.forgetSingletons();
    }

    @Test
    public void checkListsTheMistakesWithTheirReplacements() throws Exception {
        // Started before the home screen opens, so the check requests have a server to reach.
        LocalServer.start();
        Activity home = Start.launchHome();
        home.findViewById(R.id.layoutmore).performClick();
        // Runs the work posted to the main thread, so the view the more button reveals is in place
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.card_word_correction).performClick();
        // Starting an activity in Robolectric only records the intent, so the recorded intent is
        // used to build and show the page.
        Activity page = Robolectric.buildActivity(ReplaceFragmentActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().visible().get();
        EditText text = page.findViewById(R.id.text);
        View check = page.findViewById(R.id.tvCheck);

        text.setText("She go to school every days.");
        check.performClick();
        // No network is reported yet, so the check stops at the offline toast.
        assertEquals("Internet Not Available", ShadowToast.getTextOfLatestToast());

        Start.online(page, true);
        // Once online, input made only of whitespace counts as empty.
        text.setText(" ");
        check.performClick();
        assertEquals("Please enter sentence first", ShadowToast.getTextOfLatestToast());

        text.setText("She go to school every days.");
        check.performClick();
        // The button is hidden while the request is in flight and shown again when the answer has
        // been handled. Waiting for it to show is how the test knows the check is done.
        assertEquals(View.INVISIBLE, check.getVisibility());
        Start.await(() -> check.getVisibility() == View.VISIBLE);
        // Idling afterwards lets the list lay out its rows, so getChildAt returns views.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = page.findViewById(R.id.recycler_view);
        // "go" and "days" give two rows. The first row is the agreement error, with two
        // replacements, "goes" first.
        assertEquals(2, rows.getAdapter().getItemCount());
        View first = rows.getChildAt(0);
        assertEquals("Agreement error", ((TextView) first.findViewById(R.id.head)).getText().toString());
        RecyclerView replacements = first.findViewById(R.id.rvSub);
        assertEquals(2, replacements.getAdapter().getItemCount());
        assertEquals("goes", ((TextView) replacements.getChildAt(0).findViewById(R.id.text)).getText().toString());

        page.findViewById(R.id.rlToCopy).performClick();
        String copied = ClipboardHelper.getInstance(page).clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text begins with "grammar" and the message about "She", has "goes" and "went"
        // on lines of their own, and ends with "day" without a trailing newline.
        assertTrue(copied, copied.startsWith("grammar\nThe pronoun 'She'") && copied.contains("\ngoes\nwent\n") && copied.endsWith("\nday"));
        // Share hands the same text to an app that takes plain text.
        ComponentName target = new ComponentName(page, "share.Target");
        // Registers a fake activity with a text/plain ACTION_SEND filter, so that some app exists
        // that can take the shared text.
        shadowOf(page.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter plainText = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        plainText.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(page.getPackageManager()).addIntentFilterForActivity(target, plainText);
        page.findViewById(R.id.rlToShare).performClick();
        // Share starts a chooser, and the intent it wraps carries exactly the text copied to the
        // clipboard.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(copied, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        text.setText("She goes to school every day.");
        check.performClick();
        Start.await(() -> check.getVisibility() == View.VISIBLE);
        // A correct sentence shows a toast and empties the list left from the previous check.
        assertEquals("No Error Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getAdapter().getItemCount());
        page.findViewById(R.id.rlToCopy).performClick();
        // With no rows there is nothing to copy, so copy only shows its toast.
        assertEquals("No Text To Copy", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.icon_back_frag).performClick();
        // The back control finishes the page.
        assertTrue(page.isFinishing());
    }
}
