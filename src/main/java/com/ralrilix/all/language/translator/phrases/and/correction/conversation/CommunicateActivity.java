/*
 * Runs a two-sided voice conversation. Each mic button starts speech recognition in one of the two
 * selected languages, a TranslateTask translates the recognized text, and the pair is added to the
 * chat list once an interstitial closes. The translation is then spoken by streaming a
 * text-to-speech URL into a MediaPlayer on a worker thread. isBusy and speechText track a single
 * playback and are reset on completion, error or failure. Spinner selections set the two language
 * codes and indexes, and the swap button exchanges them. Back navigation shows an interstitial,
 * then finishes after a short delay.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.conversation;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.ads.AdCloseListener;
import app.ads.InterstitialAdManager;
import app.translate.ui.ChatAdapter;
import app.translate.ui.ChatMessage;
import app.translate.ui.LanguageSpinnerAdapter;
import app.translate.ui.SpeakListener;
import app.translate.ui.TranslateTask;
import app.common.AppUtils;
import app.base.BaseActivity;
import app.helpers.system.TranslationHelper;

import java.util.ArrayList;

public class CommunicateActivity extends BaseActivity implements SpeakListener {
    public RecyclerView recyclerView;
    public ImageView backButton ;
    public ImageView micImage1;
    public ImageView micImage2;
    public TextView tvEmpty;
    public Spinner  toLanguageSpinner;
    public Spinner fromLanguageSpinner;
    public ChatAdapter adapter;
    public TranslateTask translator;
    public MediaPlayer mediaPlayer;
    /**
     * True from the start of a playback thread until the sound completes, errors or fails to
     * start; speak refuses new text while it is set.
     */
    public boolean isBusy = false;
    /**
     * Holds the locale code used for recognition and speech; the spinner listeners overwrite this
     * default.
     */
    public String fromLanguage = "en-US";
    public String toLanguage = "en-US";
    /**
     * Flipped by each swap and used only to pick the mic images.
     */
    public boolean micSwapped = false;
    /**
     * Indexes into the language list, stored in each chat message; the spinner listeners overwrite
     * them.
     */
    public int toLanguageIndex=21,fromLanguageIndex=21;
    public String speechText="";


    /**
     * The strings are swapped here, and the spinner positions are swapped below. The item
     * listeners then set both languages and indexes again from the new positions, so both routes
     * end with the same values.
     */
    private void swapLanguages(View view) {
        micSwapped = !micSwapped;
        updateMicImages(micSwapped);

        String temp = fromLanguage;
        fromLanguage = toLanguage;
        toLanguage = temp;

        // Both positions are read before either is set; setting one first would lose its old
        // value.
        int toIndex = toLanguageSpinner.getSelectedItemPosition();
        int fromIndex = fromLanguageSpinner.getSelectedItemPosition();

        toLanguageSpinner.setSelection(fromIndex);
        fromLanguageSpinner.setSelection(toIndex);
    }

    /**
     * Called on a worker thread by speak. Uri.encode makes the text safe for the query, for
     * example "good morning" becomes "good%20morning".
     */
    private void playSpeech(String lang) {
        String query = "&q=" + Uri.encode(speechText);

        // speak() starts no speech before the previous one ends, so its player is released here.
        MediaPlayer previous = mediaPlayer;
        if (previous != null) {
            previous.release();
        }
        // Each playback gets a new player; releasePlayer and the next call free it.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(
                    activity,
                    Uri.parse("https://translate.google.com/translate_tts?ie=UTF-8" + query + "&tl=" + lang + "&client=tw-ob"));
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(this::onSpeechCompleted);
            mediaPlayer.setOnErrorListener(this::onSpeechError);
            // For a network source prepare() blocks until the stream is ready, which is why this
            // runs off the main thread.
            mediaPlayer.prepare();
        } catch (Exception e) {
            // A failed start resets the busy state so the next speak call is accepted.
            isBusy = false;
            speechText = "";
            e.printStackTrace();
        }
    }

    private void onSpeechCompleted(MediaPlayer mediaPlayer) {
        isBusy = false;
        speechText = "";
    }

    private boolean onSpeechError(MediaPlayer mediaPlayer, int what, int extra) {
        isBusy = false;
        speechText = "";
        // Returning false makes MediaPlayer also call the completion listener, which repeats this
        // reset.
        return false;
    }

    /**
     * The two messages are added only when the translation is non-empty, and only after the
     * interstitial closes. Speech starts at once either way. The original is tagged with side 0
     * and the from language; the translation is tagged with side 1 and the to language.
     */
    private void addConversationPair(final String original, final String translated) {
        if (!TextUtils.isEmpty(translated)) {
            InterstitialAdManager.getInstance().showInterstitialOnClickB(activity, new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    adapter.addMessage(new ChatMessage(original, 0, fromLanguageIndex, fromLanguage));
                    adapter.addMessage(new ChatMessage(translated, 1, toLanguageIndex, toLanguage));
                    // Scrolls to getItemCount(), one past the last index, so the list moves to its
                    // end.
                    recyclerView.smoothScrollToPosition(adapter.getItemCount());
                }
            });
        }
        speak(translated, toLanguage);
    }

    /**
     * The mirror of addConversationPair: the original is labelled with the to language, and the
     * translation is labelled and spoken in the from language.
     */
    private void addReversedConversationPair(final String original, final String translated) {
        if (!TextUtils.isEmpty(translated)) {
            InterstitialAdManager.getInstance().showInterstitialOnClickB(activity, new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    adapter.addMessage(new ChatMessage(original, 0, toLanguageIndex, toLanguage));
                    adapter.addMessage(new ChatMessage(translated, 1, fromLanguageIndex, fromLanguage));
                    recyclerView.smoothScrollToPosition(adapter.getItemCount());
                }
            });
        }
        speak(translated, fromLanguage);
    }

    /**
     * stop is attempted only while playing and has its own try, so a failed stop still reaches
     * release. Clearing isBusy lets the next speak call start.
     */
    public final void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Exception e) { }
                mediaPlayer.release();
                mediaPlayer = null;
                isBusy = false;
            }
        } catch (Exception e) { }
    }

    public final void startVoiceInputFrom(final String original) {
        // Detaches the previous task first, so its late result cannot add a pair in this
        // direction.
        cancelTranslator();
        // Both directions pass fromLanguage and then toLanguage; only the second argument differs,
        // 1 here and 2 in startVoiceInputTo.
        translator = new TranslateTask(activity, 1, fromLanguage, toLanguage);
        translator.setListener(new TranslateTask.ResultListener() {
            @Override public void onResult(String translated) {
                addConversationPair(original, translated);
            }
        });
        translator.execute(original);
    }

    public final void startVoiceInputTo(final String original) {
        cancelTranslator();
        translator = new TranslateTask(activity, 2, fromLanguage, toLanguage);
        translator.setListener(new TranslateTask.ResultListener() {
            @Override public void onResult(String translated) {
                addReversedConversationPair(original, translated);
            }
        });
        translator.execute(original);
    }

    /**
     * The chat adapter was given this activity as its SpeakListener, so its rows speak through the
     * same busy check.
     */
    @Override
    public void onSpeak(String text, String lang) {
        speak(text, lang);
    }

    public void updateMicImages(boolean swapped) {
        // Swapped puts mic_one on the first button and mic_two on the second; unswapped reverses
        // them.
        if (swapped) {
            micImage1 .setImageResource(R.drawable.mic_one);
            micImage2.setImageResource(R.drawable.mic_two);
        } else {
            micImage1.setImageResource(R.drawable.mic_two);
            micImage2 .setImageResource(R.drawable.mic_one);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 comes from the first mic, which listens in fromLanguage, and runs the forward
        // direction; 101 runs the reversed one. Only the first recognition result is used, and the
        // empty-state text is hidden once something was heard.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && results.size() > 0) {
                    startVoiceInputFrom(results.get(0));
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                startVoiceInputTo(results.get(0));
                tvEmpty.setVisibility(View.GONE);
            }
        }
    }

    private void finishActivity() {
        try {
            finish();
        } catch (Exception e) { }
    }

    private void scheduleFinish() {
        // Waits 100 ms after the ad closes before finishing the screen.
        new Handler().postDelayed(() -> finishActivity(), 100);
    }

    private void onBackClicked(View view) {
        showInterstitialThenFinish();
    }

    private void onMicFromClicked(View view) {
        // The network is checked before speech support; when recognition is unavailable the tap
        // does nothing.
        if (!TranslationHelper.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Internet not connected", Toast.LENGTH_SHORT).show();
        } else if (AppUtils.isSpeechAvailable(activity)) {
            startActivityForResult(AppUtils.createSpeechIntent(fromLanguage), 100);
        }
    }

    private void onMicToClicked(View view) {
        if (!TranslationHelper.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Internet not connected", Toast.LENGTH_SHORT).show();
        } else if (AppUtils.isSpeechAvailable(activity)) {
            startActivityForResult(AppUtils.createSpeechIntent(toLanguage), 101);
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitialThenFinish();
    }

    public final void loadBanner() {
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        // nativeAdManager and activity are not declared here, so they come from BaseActivity.
        nativeAdManager.loadBanner(activity, bannerContainer, getString(R.string.banner_id));
    }

    public final void showInterstitialThenFinish() {
        // The delayed finish is scheduled from the ad's close callback.
        InterstitialAdManager.getInstance().showInterstitial(activity, this::scheduleFinish);
    }

    public final void speak(String text, String lang) {
        try {
            // An empty language code means speech is not supported for that language, so only a
            // toast is shown.
            if (lang.equals("")) {
                Toast.makeText(activity, "Speak Language not Supported", Toast.LENGTH_SHORT).show();
            } else if (isBusy) {
                Toast.makeText(activity, "Please wait", Toast.LENGTH_SHORT).show();
            } else {
                speechText = text;
                try {
                    // Text over 120 characters is cut at the last space within the first 120.
                    // Example: a 150-character text whose last space in that range is at index 114
                    // becomes 114 characters. With no space, lastIndexOf gives -1 and substring
                    // throws; the catch keeps the 120-character cut.
                    if (speechText.length() > 120) {
                        speechText = speechText.substring(0, 120);
                        speechText = speechText.substring(0, speechText.lastIndexOf(' '));
                    }
                } catch (Exception e) { }

                if (TranslationHelper.isNetworkAvailable(activity)) {
                    // isBusy is set before the thread starts, so a second call in between gets the
                    // wait message.
                    isBusy = true;
                    new Thread(() -> playSpeech(lang)).start();
                    return;
                }
                // Without a network nothing is played, and the state is reset at once.
                isBusy = false;
                speechText = "";
                Toast.makeText(activity, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            isBusy = false;
            speechText = "";
        }
    }


    @Override public void onPause() {
        super.onPause();
        // Stops and frees the player whenever the screen leaves the foreground.
        releasePlayer();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Detaches the pending translation so no pair is added after the screen is destroyed.
        cancelTranslator();
    }

    /**
     * Removes the listener, which also cancels the task if it is still running, so no result
     * arrives later.
     */
    public final void cancelTranslator() {
        if (translator != null) {
            translator.setListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate);
        recyclerView = findViewById(R.id.recycler_view_communication);
        backButton = findViewById(R.id.ic_back);
        ImageView swipe = findViewById(R.id.communicate_swip);
        micImage1 =findViewById(R.id.mic1);
        micImage2 = findViewById(R.id.mic2);
        tvEmpty = findViewById(R.id.tv_empty);
        // The banner loads before the listeners are wired.
        loadBanner();
        backButton.setOnClickListener(CommunicateActivity.this::onBackClicked);
        micImage1.setOnClickListener(CommunicateActivity.this::onMicFromClicked);
        micImage2.setOnClickListener(CommunicateActivity.this::onMicToClicked);
        toLanguageSpinner = findViewById(R.id.language);
        // Each spinner gets its own adapter over the same language list, so positions mean the
        // same language in both.
        LanguageSpinnerAdapter toLanguageAdapter = new LanguageSpinnerAdapter(activity, TranslationHelper.getLanguages());
        toLanguageSpinner.setAdapter(toLanguageAdapter);
        toLanguageSpinner.setPopupBackgroundResource(R.drawable.bg_spinner);
        fromLanguageSpinner = findViewById(R.id.language2);
        LanguageSpinnerAdapter fromLanguageAdapter = new LanguageSpinnerAdapter(activity, TranslationHelper.getLanguages());
        fromLanguageSpinner.setAdapter(fromLanguageAdapter);
        fromLanguageSpinner.setPopupBackgroundResource(R.drawable.bg_spinner);
        // Passing this as the second argument makes the activity the adapter's SpeakListener.
        adapter = new ChatAdapter(activity, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Without a network only a toast is added; the spinners and the swap button are set up
        // either way, so they work once the network is back.
        if (!TranslationHelper.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Internet not connected", Toast.LENGTH_SHORT).show();
        }
        // The item listeners registered below get these positions when the spinners are laid out.
        // They then replace the en-US defaults and index 21.
        toLanguageSpinner.setSelection(15);
        fromLanguageSpinner.setSelection(61);
        fromLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Position i maps straight to the language list, and the locale becomes the code
                // used for recognition and speech.
                fromLanguage = TranslationHelper.getLanguages().get(i).locale ;
                fromLanguageIndex = i;
                // Any speech in the old language is stopped once the selection changes.
                releasePlayer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(activity, "No option selected", Toast.LENGTH_SHORT).show();
            }
        });

        toLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                toLanguage = TranslationHelper.getLanguages().get(i).locale;
                toLanguageIndex = i;
                // Stops any playback so speech in the previous target language does not continue.
                releasePlayer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(activity, "No option selected", Toast.LENGTH_SHORT).show();
            }
        });
        // Wired last, after both spinners and their listeners exist, because swapLanguages reads
        // and sets both.
        swipe.setOnClickListener(CommunicateActivity.this::swapLanguages);
    }
}
