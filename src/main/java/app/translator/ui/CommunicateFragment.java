/*
 * Runs a two-way spoken conversation: each mic button launches the system speech recognizer in one
 * of two languages chosen with the spinners, and the recognized phrase is translated.
 * onActivityResult sends the first recognition result to translateSpokenSource or
 * translateSpokenTarget, which run a TranslateTask whose listener hands the result to
 * showTranslation or showReverseTranslation. Those add the phrase and its translation to the
 * ChatAdapter through an interstitial ad callback, and read the translation aloud with speakText.
 * speakText trims the text into lastText, and playSpeech then streams it on a background thread
 * from an online text-to-speech URL into one shared MediaPlayer. isSpeaking and lastText are
 * shared by these steps and reset when playback completes, fails or is released.
 */
package app.translator.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.base.BaseFragment;
import app.common.AppUtils;
import app.helpers.system.TranslationHelper;
import app.translate.ui.ChatAdapter;
import app.translate.ui.ChatMessage;
import app.translate.ui.LanguageSpinnerAdapter;
import app.translate.ui.SpeakListener;
import app.translate.ui.TranslateTask;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import java.util.ArrayList;

public class CommunicateFragment extends BaseFragment implements SpeakListener
{
    /**
     * Starts recognition in sourceLanguage; targetMic does the same in targetLanguage, and
     * setMicImages swaps only their icons.
     */
    public ImageView sourceMic;

    public ImageView targetMic;

    /**
     * Shown while the chat is empty, hidden once a recognition result arrives, and shown again by
     * clear all; clearCard always takes the opposite visibility.
     */
    public TextView emptyText;

    /**
     * The one player for speech, replaced by playSpeech for each utterance and set to null by
     * releasePlayer.
     */
    public MediaPlayer mediaPlayer;

    public CardView clearCard;

    public Spinner targetSpinner;

    public Spinner sourceSpinner;
    public RecyclerView recyclerView;
    /**
     * The most recent translation; cancelTask detaches its listener before a new one starts and
     * when the fragment is destroyed.
     */
    public TranslateTask translateTask;
    public ChatAdapter messageAdapter;
    /**
     * Text being spoken, at most 120 characters after speakText trims it; playSpeech reads it from
     * the background thread, and it goes back to empty when speech ends or fails.
     */
    public String lastText = "";
    /**
     * True from thread start until completion, error, a failed prepare or releasePlayer; while set,
     * speakText refuses new text with "Please wait".
     */
    public boolean isSpeaking = false;
    /**
     * These defaults hold until the spinner listeners report a selection. After that they hold the
     * locale of the selected entry, which createSpeechIntent and the speech URL receive.
     */
    public String sourceLanguage = "en-US";
    public String targetLanguage = "en-US";
    /**
     * Flipped by each swap click and used only to choose the mic icons.
     */
    public boolean swapped = false;
    /**
     * Index of the selected entry in TranslationHelper.getLanguages(), stored in each chat
     * message; the spinner listeners overwrite both positions on selection.
     */
    public int targetPosition = 21;
    public int sourcePosition = 21;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: speech from the source mic, 101: speech from the target mic
        if (requestCode == 100) {
            // A cancelled recognizer or missing data leaves the chat unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The recognizer returns candidate phrases, and only the first, highest-ranked one
                // is translated.
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null && results.size() > 0) {
                    translateSpokenSource(results.get(0));
                    // The hint and clear button switch here, before the translation returns, so
                    // they change even if the translation comes back empty.
                    this.emptyText.setVisibility(View.GONE);
                    this.clearCard.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                translateSpokenTarget(results.get(0));
                this.emptyText.setVisibility(View.GONE);
                this.clearCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The ChatAdapter is built with this fragment as its listener, so a shown message can be read
     * again through here, subject to the same isSpeaking check in speakText.
     */
    @Override
    public void onSpeak(String text, String locale) {
        speakText(text, locale);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_communicate, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = view.findViewById(R.id.recycler_view_communication);
        ImageView img_swipe = view.findViewById(R.id.communicate_swip);
        this.sourceMic = view.findViewById(R.id.mic1);
        this.targetMic = view.findViewById(R.id.mic2);
        this.emptyText = view.findViewById(R.id.tv_empty);
        this.clearCard = view.findViewById(R.id.card_btn_clear);
        view.findViewById(R.id.tv_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear all swaps in a new, empty ChatAdapter rather than removing items, and
                // stops any speech through releasePlayer.
                CommunicateFragment.this.recyclerView.setAdapter(null);
                CommunicateFragment.this.messageAdapter = new ChatAdapter(CommunicateFragment.this.activity, CommunicateFragment.this);
                CommunicateFragment.this.recyclerView.setAdapter(CommunicateFragment.this.messageAdapter);
                CommunicateFragment.this.emptyText.setVisibility(View.VISIBLE);
                CommunicateFragment.this.clearCard.setVisibility(View.GONE);
                CommunicateFragment.this.releasePlayer();
            }
        });
        this.sourceMic.setOnClickListener(c -> onSourceMicClick(c));
        this.targetMic.setOnClickListener(c -> onTargetMicClick(c));
        this.targetSpinner = view.findViewById(R.id.language);
        // Each spinner gets its own adapter over the same getLanguages() list, so a spinner
        // position indexes that list in the listeners below.
        LanguageSpinnerAdapter languageSpinnerAdapter = new LanguageSpinnerAdapter(this.activity, TranslationHelper.getLanguages());
        this.targetSpinner.setAdapter(languageSpinnerAdapter);
        this.targetSpinner.setPopupBackgroundResource(R.drawable.bg_spinner);
        this.sourceSpinner = view.findViewById(R.id.language2);
        LanguageSpinnerAdapter languageSpinnerAdapter2 = new LanguageSpinnerAdapter(this.activity, TranslationHelper.getLanguages());
        this.sourceSpinner.setAdapter(languageSpinnerAdapter2);
        this.sourceSpinner.setPopupBackgroundResource(R.drawable.bg_spinner);
        this.messageAdapter = new ChatAdapter(this.activity, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView.setAdapter(this.messageAdapter);
        // Without network at this point only a toast is added; the spinners and the swap button
        // are set up either way, so they work once the network is back.
        if (!TranslationHelper.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, "Internet not connected", Toast.LENGTH_SHORT).show();
        }
        this.targetSpinner.setSelection(15);
        this.sourceSpinner.setSelection(61);
        this.sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(CommunicateFragment.this.activity, "No option selected", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // A selection sets the locale used for recognition and speech, records the index
                // stored in chat messages, and stops speech in progress.
                CommunicateFragment.this.sourceLanguage = TranslationHelper.getLanguages().get(i).locale;
                CommunicateFragment.this.sourcePosition = i;
                CommunicateFragment.this.releasePlayer();
            }
        });
        this.targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(CommunicateFragment.this.activity, "No option selected", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                CommunicateFragment.this.targetLanguage = TranslationHelper.getLanguages().get(i).locale;
                CommunicateFragment.this.targetPosition = i;
                CommunicateFragment.this.releasePlayer();
            }
        });
        img_swipe.setOnClickListener(c -> onSwapClick(c));
    }

    private void onSourceMicClick(View view) {
        // With network but no recognizer, isSpeechAvailable returns false and nothing is launched
        // here.
        if (!TranslationHelper.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, "Internet not connected", Toast.LENGTH_SHORT).show();
        } else if (AppUtils.isSpeechAvailable(this.activity)) {
            startActivityForResult(AppUtils.createSpeechIntent(this.sourceLanguage), 100);
        }
    }

    private void onTargetMicClick(View view) {
        if (!TranslationHelper.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, "Internet not connected", Toast.LENGTH_SHORT).show();
        } else if (AppUtils.isSpeechAvailable(this.activity)) {
            startActivityForResult(AppUtils.createSpeechIntent(this.targetLanguage), 101);
        }
    }

    /**
     * Swaps the language strings at once, then each spinner's selection; when a selection changes,
     * the item listeners assign the same swapped locale and position and stop speech. Example:
     * source at 61 and target at 15 become source 15 and target 61.
     */
    private void onSwapClick(View view) {
        this.swapped = !this.swapped;
        setMicImages(this.swapped);
        String language = this.sourceLanguage;
        this.sourceLanguage = this.targetLanguage;
        this.targetLanguage = language;
        int sourcePosition = this.sourceSpinner.getSelectedItemPosition();
        int targetPosition = this.targetSpinner.getSelectedItemPosition();
        this.sourceSpinner.setSelection(targetPosition);
        this.targetSpinner.setSelection(sourcePosition);
    }

    public final void translateSpokenSource(String text) {
        // Earlier tasks lose their listener first, so only the newest result reaches the chat; the
        // lambda keeps the spoken text so the result is shown beside it.
        cancelTask();
        this.translateTask = new TranslateTask(this.activity, 1, this.sourceLanguage, this.targetLanguage);
        this.translateTask.setListener(result -> showTranslation(text, result));
        this.translateTask.execute(text);
    }

    public final void translateSpokenTarget(String text) {
        cancelTask();
        // Passes the languages in the same order as translateSpokenSource but 2 instead of 1;
        // showReverseTranslation files the phrase under targetLanguage and speaks the result in
        // sourceLanguage.
        this.translateTask = new TranslateTask(this.activity, 2, this.sourceLanguage, this.targetLanguage);
        this.translateTask.setListener(result -> showReverseTranslation(text, result));
        this.translateTask.execute(text);
    }

    /**
     * Clears the listener, which also cancels the task if it is still running.
     */
    public final void cancelTask() {
        // Null before the first translation, in which case there is nothing to detach.
        if (this.translateTask != null) {
            this.translateTask.setListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener of a running translation as the fragment goes away.
        cancelTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and frees any speech when the fragment is paused, which also clears isSpeaking.
        releasePlayer();
    }

    public final void releasePlayer() {
        try {
            // Each step has its own try, so a player in a bad state is still released and the
            // field cleared. A released player calls back no more, so isSpeaking is reset here.
            if (this.mediaPlayer != null) {
                try {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.stop();
                    }
                } catch (Exception unused) {
                }

                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.isSpeaking = false;
            }
        } catch (Exception unused2) {
        }
    }

    private void showTranslation(String orig, String trans) {
        // The chat pair is added only from the callback given to showInterstitialOnClickB, and
        // only for a non-empty translation, while speakText runs at once without waiting for that
        // callback.
        boolean empty = TextUtils.isEmpty(trans);
        if (!empty) {
            InterstitialAdManager.getInstance().showInterstitialOnClickB(this.activity, () -> addEntries(orig, trans));
        }
        speakText(trans, this.targetLanguage);
    }

    private void addEntries(String orig, String trans) {
        // The phrase is added with 0 and the source position and locale, the translation with 1
        // and the target ones, then the list scrolls toward its end.
        this.messageAdapter.addMessage(new ChatMessage(orig, 0, this.sourcePosition, this.sourceLanguage));
        this.messageAdapter.addMessage(new ChatMessage(trans, 1, this.targetPosition, this.targetLanguage));
        this.recyclerView.smoothScrollToPosition(this.messageAdapter.getItemCount());
    }

    private void showReverseTranslation(String orig, String trans) {
        boolean empty = TextUtils.isEmpty(trans);
        if (!empty) {
            InterstitialAdManager.getInstance().showInterstitialOnClickB(this.activity, () -> addReverseEntries(orig, trans));
        }
        speakText(trans, this.sourceLanguage);
    }

    private void addReverseEntries(String orig, String trans) {
        // Mirror of addEntries: the phrase is labelled with the target language and the
        // translation with the source language.
        this.messageAdapter.addMessage(new ChatMessage(orig, 0, this.targetPosition, this.targetLanguage));
        this.messageAdapter.addMessage(new ChatMessage(trans, 1, this.sourcePosition, this.sourceLanguage));
        this.recyclerView.smoothScrollToPosition(this.messageAdapter.getItemCount());
    }

    public final void speakText(String text, final String locale) {
        try {
            // An empty locale gives a toast and speaks nothing; a null locale throws here, and the
            // outer catch resets isSpeaking and lastText.
            if (locale.equals("")) {
                Toast.makeText(this.activity, "Speak Language not Supported", Toast.LENGTH_SHORT).show();
            } else if (this.isSpeaking) {
                Toast.makeText(this.activity, "Please wait", Toast.LENGTH_SHORT).show();
            } else {
                this.lastText = text;
                // Cut the text to at most 120 characters, ending at the last space
                try {
                    // Example: a 200-character text whose last space among its first 120
                    // characters is at index 110 becomes its first 110 characters. If those 120
                    // characters hold no space, lastIndexOf gives -1, substring throws, and the
                    // catch keeps the 120-character cut.
                    if (this.lastText.length() > 120) {
                        this.lastText = this.lastText.substring(0, 120);
                        this.lastText = this.lastText.substring(0, this.lastText.lastIndexOf(' '));
                    }
                } catch (Exception unused) {
                }
                if (TranslationHelper.isNetworkAvailable(this.activity)) {
                    // Set before the thread starts so a second call arriving meanwhile already
                    // gets "Please wait".
                    this.isSpeaking = true;
                    new Thread(() -> playSpeech(locale)).start();
                } else {
                    this.isSpeaking = false;
                    this.lastText = "";
                    Toast.makeText(this.activity, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception unused2) {
            this.isSpeaking = false;
            this.lastText = "";
        }
    }

    private void playSpeech(String languageCode) {
        // lastText is read at this moment, on the background thread, and percent-encoded for the q
        // parameter.
        String query = "&q=" + Uri.encode(this.lastText);
        // speakText starts no speech before the previous one ends, so its player is released here.
        MediaPlayer previous = this.mediaPlayer;
        if (previous != null) {
            previous.release();
        }
        // Playback starts from the prepared listener; completion and error both clear isSpeaking
        // and lastText so speakText accepts new text.
        this.mediaPlayer = new MediaPlayer();
        try {
            this.mediaPlayer.reset();
            // The request carries the encoded text and languageCode, the locale string passed to
            // speakText.
            this.mediaPlayer.setDataSource(this.activity, Uri.parse("https://translate.google.com/translate_tts?ie=UTF-8" + query + "&tl=" + languageCode + "&client=tw-ob"));
            this.mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            this.mediaPlayer.setOnCompletionListener(this::onSpeechCompleted);
            this.mediaPlayer.setOnErrorListener(this::onSpeechError);
            this.mediaPlayer.prepare();
        } catch (Exception e) {
            // A failed data source or prepare leaves the new player in mediaPlayer, where
            // releasePlayer frees it later.
            this.isSpeaking = false;
            this.lastText = "";
            e.printStackTrace();
        }
    }

    private void onSpeechCompleted(MediaPlayer mediaPlayer) {
        this.isSpeaking = false;
        this.lastText = "";
    }

    private boolean onSpeechError(MediaPlayer mediaPlayer, int what, int extra) {
        this.isSpeaking = false;
        this.lastText = "";
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener.
        return false;
    }

    /**
     * Only the icons change; sourceMic still launches recognition in sourceLanguage and targetMic
     * in targetLanguage.
     */
    public void setMicImages(boolean swapped) {
        if (swapped) {
            this.sourceMic.setImageResource(R.drawable.ab_mic1);
            this.targetMic.setImageResource(R.drawable.ab_mic2);
            return;
        }
        this.sourceMic.setImageResource(R.drawable.ab_mic2);
        this.targetMic.setImageResource(R.drawable.ab_mic1);
    }
}
