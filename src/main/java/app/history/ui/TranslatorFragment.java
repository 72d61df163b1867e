/*
 * Shows a text field, a result view and two language spinners, and saves each spinner's position
 * in Preferences. The translate button shows an interstitial ad and then calls translate(). That
 * method either sends a web request handled by TranslateCallback or runs a SubmitTask, and each
 * callback or task listener it installs ends by calling showResultText to restore the button it
 * hid. A first web attempt that succeeds copies its details into the public fields, which the
 * favourite button then stores. Speech plays through a MediaPlayer prepared on a worker thread,
 * and the isSpeaking flag rejects a new request while one is active.
 */
package app.history.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.translate.activities.OcrActivity;

import app.ads.InterstitialAdManager;
import app.common.AppUtils;
import app.common.Preferences;
import app.base.AdFragment;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationListener;
import app.db.AppDatabase;
import app.db.SubmitTask;
import app.translate.ui.LanguageSpinnerAdapter;
import app.db.languages.Languages;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.KeyboardHelper;
import app.helpers.system.NetworkChecker;
import app.helpers.system.TranslationHelper;

import java.util.List;

/**
 * Translator screen: translates the input text and lets the user speak, copy, share
 * and save the result as a favourite.
 */
public class TranslatorFragment extends AdFragment implements View.OnClickListener {


    public EditText inputText;
    public TextView resultView;
    public Spinner fromLangSpinner, toLangSpinner;
    /**
     * Gates the favourite button. Only TranslateCallback.onResult sets it true. Changing a
     * spinner, clearing the input or pressing translate sets it back to false.
     */
    public boolean translated = false;
    public int fromLangPos, toLangPos, fromLangId, toLangId;
    /**
     * Details of the last successful first web translation, read by the favourite branch of
     * onClick. That branch stamps its own time instead of reading date.
     */
    public String fromLangName = "", toLangName = "", sourceText = "", translatedText = "",
            sourceCode = "", targetCode = "", translatedPronunciation = "", date = "";
    public ImageView iconClose;
    public TextView translateButton;
    /**
     * The running fallback or direct task. Its listener is cleared before a replacement is
     * created, so an older task cannot overwrite a newer result.
     */
    public SubmitTask translateTask;
    public View progressView = null;
    public MediaPlayer mediaPlayer;
    public String fromLangCode = "", toLangCode = "";
    /**
     * Set before the playback thread starts and cleared on completion, error, a failed prepare, or
     * a stop while playing.
     */
    public boolean isSpeaking = false;


    public TranslatorFragment() {
        // Required empty public constructor
    }

    /**
     * The text is passed as the "text" argument, and onViewCreated puts it in the input field once
     * the views exist.
     */
    public static TranslatorFragment newInstance(String text) {
        TranslatorFragment fragment = new TranslatorFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_translator, container, false);
    }


    @Override
    public void onDestroy() {
        // Releases the player and detaches the task listener, so no playback or task result
        // reaches this fragment after it is destroyed.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        cancelTranslateTask();
        super.onDestroy();
    }

    /**
     * Clears the listener, which also cancels the task if it is still running.
     */
    public final void cancelTranslateTask() {
        if (translateTask != null) {
            translateTask.setListener(null);
        }
    }

    /**
     * Must run before setClickListeners, which uses the translateButton assigned here.
     */
    public final void bindViews(View view) {
        resultView = (TextView) view.findViewById(R.id.tvResult);
        view.findViewById(R.id.layoutHistory).setOnClickListener(this);
        view.findViewById(R.id.backIcon).setOnClickListener(this);
        progressView = view.findViewById(R.id.translatePro);
        fromLangSpinner = (Spinner) view.findViewById(R.id.fromSpinner);
        toLangSpinner = (Spinner) view.findViewById(R.id.toSpinner);
        inputText = (EditText) view.findViewById(R.id.text);
        translateButton = (TextView) view.findViewById(R.id.translate);
    }

    public final void setClickListeners(View view) {
        view.findViewById(R.id.voice).setOnClickListener(this);

        translateButton.setOnClickListener(this);
        view.findViewById(R.id.fromSpeak).setOnClickListener(this);
        view.findViewById(R.id.rlToCopy).setOnClickListener(this);
        view.findViewById(R.id.rlToShare).setOnClickListener(this);
        view.findViewById(R.id.rlToSpeak).setOnClickListener(this);
        view.findViewById(R.id.ic_camera).setOnClickListener(this);
        view.findViewById(R.id.rlFavourite).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        iconClose = (ImageView) view.findViewById(R.id.icon_close);

        // The swap button is wired here, outside setClickListeners, so it never reaches onClick.
        view.findViewById(R.id.swap).setOnClickListener(v -> swapLanguages(v));
        // The empty listener makes the root clickable, so taps on blank space stop there and do
        // not reach views beneath it.
        view.findViewById(R.id.mainView).setOnClickListener(v -> {
        });

        // Both spinners share one adapter built from Languages.ids and Languages.names. A spinner
        // position therefore indexes those arrays and, elsewhere, TranslationHelper.speechCodes
        // and translateCodes.
        LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(activity, Languages.ids, Languages.names);

        bindViews(view);
        fromLangSpinner.setAdapter(adapter);
        toLangSpinner.setAdapter(adapter);

        // The two positions use different keys and setter methods. swapLanguages and the spinner
        // listeners must write the same key strings for the saved choice to come back on the next
        // start.
        fromLangPos = Preferences.getInstance(activity).getIntPref("FromLangPos");
        toLangPos = Preferences.getInstance(activity).getIntPrefOrOne("toLangPos");
        toLangSpinner.setSelection(toLangPos);
        fromLangSpinner.setSelection(fromLangPos);

        // SRC_ATOP tints the spinners' background drawables with the primary colour.
        fromLangSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        toLangSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        // The hints show the language names until text is entered or a result arrives.
        inputText.setHint(Languages.names[fromLangPos]);
        resultView.setHint(Languages.names[toLangPos]);
        fromLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new source language makes the stored translation stale, so favouriting is
                // blocked until the next successful translation.
                translated = false;
                fromLangPos = position;
                inputText.setHint(Languages.names[position]);
                Preferences.getInstance(activity).setIntPref("FromLangPos", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        toLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                translated = false;
                toLangPos = position;
                // Stores the new target position so the next start restores it.
                Preferences.getInstance(activity).saveIntPref("toLangPos", position);
                // Empties the result view, replacing any earlier result, and shows the target
                // language name as its hint.
                resultView.setText("");
                resultView.setHint(Languages.names[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setClickListeners(view);

        // Any bundle set by newInstance fills the input field, even when its text is null.
        if (bundle != null) {
            inputText.setText("");
            inputText.setText(bundle.getString("text"));
        }
        iconClose.setOnClickListener(v ->clearInput(v));


    }

    private void translateInput() {
        // Reads the spinners' current positions rather than the fromLangPos and toLangPos fields.
        String text = inputText.getText().toString().trim();
        int fromPos = fromLangSpinner.getSelectedItemPosition();
        int toPos = toLangSpinner.getSelectedItemPosition();
        translate(text, fromPos, toPos);
    }

    private void swapLanguages(View v) {
        // Exchanges the two positions and reselects them. For example, from 3 and to 7 become from
        // 7 and to 3, and both are saved under the same keys the spinner listeners use.
        int temp = fromLangPos;
        fromLangPos = toLangPos;
        toLangPos = temp;
        fromLangSpinner.setSelection(fromLangPos);
        toLangSpinner.setSelection(toLangPos);
        Preferences.getInstance(activity).setIntPref("FromLangPos", fromLangPos);
        Preferences.getInstance(activity).saveIntPref("toLangPos", toLangPos);
    }

    private void clearInput(View v) {
        inputText.setText("");
        // Empties the result, so the target language hint that the spinner's listener sets shows.
        resultView.setText("");
        translated = false;
    }

    public final void showResultText(String result) {
        // An empty string is how every failure path reports itself, so any failure shows this
        // toast. The result must not be null, because equals is called on it.
        if (result.equals("")) {
            AppUtils.showToast(activity, "No Internet Connection");
        }

        // Undoes the visibility swap made in translate(), letting the user translate again.
        progressView.setVisibility(View.INVISIBLE);
        translateButton.setVisibility(View.VISIBLE);
        resultView.setText(result);
    }


    private void navigateBackDelayed() {
        // A Handler built without a looper posts to the current thread's looper, so the back
        // navigation runs there about 100 ms later.
        new Handler().postDelayed(() -> navigateBack(), 100);
    }

    private void navigateBack() {
        AppUtils.goBack(activity);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.translate) {
            translated = false;
            // The translation starts only when the ad manager runs this callback.
            InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, () -> translateInput());
        } else if (id == R.id.fromSpeak) {
            try {
                if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
                    AppUtils.showToast(activity, "No Text To Speak");
                    return;
                }
                String text = inputText.getText().toString().trim();
                // The source spinner's position picks the speech code. An empty code is rejected
                // inside speak().
                String speechCode = TranslationHelper.speechCodes[fromLangSpinner.getSelectedItemPosition()];
                speak(text, speechCode);
            } catch (Exception ignored) {
            }

        } else if (id == R.id.rlToCopy) {
            try {
                if (TextUtils.isEmpty(resultView.getText().toString().trim())) {
                    AppUtils.showToast(activity, "No Text To Copy");
                    return;
                }
                ClipboardHelper.getInstance(activity).copyText(activity, resultView.getText().toString().trim());
            } catch (Exception ignored) {
            }
        } else if (id == R.id.rlToShare) {
            try {
                if (TextUtils.isEmpty(resultView.getText().toString().trim())) {
                    AppUtils.showToast(activity, "No Text To Share");
                    return;
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, resultView.getText().toString().trim());
                // Checking resolveActivity avoids starting the chooser when no installed app
                // accepts plain-text sends.
                if (share.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(Intent.createChooser(share, "Share Text"));
                }
            } catch (Exception ignored) {
            }


        } else if (id == R.id.rlToSpeak) {
            try {
                if (TextUtils.isEmpty(resultView.getText().toString().trim())) {
                    AppUtils.showToast(activity, "No Text To Speak");
                    return;
                }
                String text = resultView.getText().toString().trim();
                String speechCode = TranslationHelper.speechCodes[toLangSpinner.getSelectedItemPosition()];
                speak(text, speechCode);
            } catch (Exception ignored) {
            }

        } else if (id == R.id.layoutHistory) {
            // Releases any playing speech before the history screen replaces this one in
            // mainFrame.
            stopPlayback();
            AppUtils.openFragment(R.id.mainFrame, HistoryFragment.newInstance("history"), activity);

        } else if (id == R.id.backIcon) {
            InterstitialAdManager.getInstance().showInterstitial(activity, () -> navigateBackDelayed());

        } else if (id == R.id.ic_camera) {
            // Started through the activity, so request code 200 reaches the activity's result
            // handler. This fragment's onActivityResult only acts on 1234.
            activity.startActivityForResult(new Intent(activity, OcrActivity.class), 200);

        } else if (id == R.id.rlFavourite) {
            try {
                String msg;
                // Needs both a stored successful translation and text in the result view.
                // Otherwise the user is told to translate first.
                if (translated && !TextUtils.isEmpty(resultView.getText().toString())) {
                    appDatabase.insertFavourite(fromLangId, toLangId, fromLangName, toLangName, sourceText,
                            translatedText, sourceCode, targetCode, translatedPronunciation,
                            TranslationHelper.formatDate("dd-MM-yyyy hh:mma"),
                            fromLangCode, toLangCode);

                    Toast.makeText(activity, "Favourite Added Successfully", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    msg = "Please translate first";
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.voice) {
            try {
                // Recognition uses translateCodes rather than speechCodes. An empty entry means
                // this source language has no recognition support.
                String speechCode = TranslationHelper.translateCodes[fromLangSpinner.getSelectedItemPosition()];
                if (speechCode.equals("")) {
                    AppUtils.showToast(activity, "No Speech Recognition for this language.");
                    return;
                }

                // If speech recognition is unavailable, nothing happens and no message is shown.
                if (AppUtils.isSpeechAvailable(activity))
                    startActivityForResult(AppUtils.createSpeechIntent(speechCode), 1234);
            } catch (Exception ignored) {
            }

        }
    }

    public final void speak(String text, final String langCode) {
        try {

            // The checks run in order: missing language code, speech already in progress, then
            // network. Only when the device is online does playback start on a new thread.
            if (langCode.equals("")) {
                AppUtils.showToast(activity, "Speak Language not Supported");
                return;
            } else if (isSpeaking) {
                AppUtils.showToast(activity, "Please wait");
                return;
            } else if (NetworkChecker.getInstance(activity).isOnline(activity)) {
                isSpeaking = true;
                // playSpeech calls the blocking prepare(), so it runs off the calling thread.
                new Thread(() -> playSpeech(text, langCode)).start();
            } else {
                isSpeaking = false;
                AppUtils.showToast(activity, "Connection Failed");
            }

        } catch (Exception ignored) {
            isSpeaking = false;
        }
    }

    private void playSpeech(String text, final String langCode) {
        // A player left from an earlier request is released before a new one replaces it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(activity, AppUtils.getSpeechUri(text, langCode));
            // prepare() returns only once the player is ready, and this listener then starts
            // playback.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            // Both outcomes clear isSpeaking so the next speak request is accepted.
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackComplete(mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlaybackError(mp, what, extra));
            mediaPlayer.prepare();
        } catch (Exception e) {
            isSpeaking = false;
            e.printStackTrace();
        }
    }

    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        isSpeaking = false;
    }

    /**
     * Returning false means MediaPlayer also calls the completion listener after this.
     */
    private boolean onPlaybackError(MediaPlayer mediaPlayer, int what, int extra) {
        isSpeaking = false;
        return false;
    }

    public final void stopPlayback() {
        try {
            if (mediaPlayer != null) {
                try {
                    // isPlaying or stop can throw if the player is in an unsuitable state. The
                    // inner catch lets the release below still run.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        isSpeaking = false;
                    }
                } catch (Exception ignored) {
                }
                // Released and nulled even if the stop failed, so later calls see no player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }

    }

    public final void translate(String text, final int fromLang, final int toLang) {
        // Hides the keyboard first, so it is dismissed even when the text is empty or the device
        // is offline.
        KeyboardHelper.getInstance(activity).hideKeyboard(activity,inputText);

        // Empty text or no network shows only a toast, and the button stays visible. Only the
        // online branch hides it and relies on showResultText to bring it back.
        if (TextUtils.isEmpty(text)) {
            AppUtils.showToast(activity, "No Text To Translate");
        } else if (NetworkChecker.getInstance(activity).isOnline(activity)) {
            translateButton.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);

            // AppUtils.isWebTranslate picks between the web request and the SubmitTask route.
            if (AppUtils.isWebTranslate()) {
                String sourceLang = Languages.names[fromLang];
                String targetLang = Languages.names[toLang];
                // The code map is keyed by display name, so a name missing from languageCodes
                // yields null.
                String sourceLangCode = AppUtils.languageCodes.get(sourceLang);
                String targetLangCode = AppUtils.languageCodes.get(targetLang);

                // The format arguments are the text, then the target code, then the source code,
                // in that order. They are passed as they stand into the template's placeholders.
                String url = AppUtils.formatUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s",
                        text,
                        targetLangCode,
                        sourceLangCode);
                translationFetcher.fetchTranslation(url, new TranslateCallback(this, fromLang, toLang, sourceLang, targetLang, text, sourceLangCode, targetLangCode));
            } else {
                // Detaches any earlier task first, so only the newest task can deliver a result.
                cancelTranslateTask();
                // SubmitTask receives the target position before the source position, the same
                // order used by both fallback paths.
                translateTask = new SubmitTask(appDatabase, toLang, fromLang, 1);
                final TranslatorFragment fragment = this;
                translateTask.setListener(result -> fragment.showResultText(result));
                translateTask.execute(text);
            }

        } else {
            AppUtils.showToast(activity, "No Internet Connection");
        }
    }



    /**
     * The constructor's last two parameters receive the source and target language codes from
     * translate().
     */
    public static class TranslateCallback implements TranslationListener {

        /**
         * Holds everything needed either to save a result or to resend the same request. The
         * positions index Languages and TranslationHelper arrays, and the keys are the display
         * names.
         */
        private final TranslatorFragment fragment;
        private final int sourceIndex, targetIndex;
        private final String sourceKey, targetKey;
        private final String sourceText;
        private final String sourceCode;
        private final String targetCode;

        public TranslateCallback(TranslatorFragment fragment, int sourceIndex, int targetIndex, String sourceKey, String targetKey, String sourceText, String sourceCode, String targetCode) {
            this.fragment = fragment;
            this.sourceIndex = sourceIndex;
            this.targetIndex = targetIndex;
            this.sourceKey = sourceKey;
            this.targetKey = targetKey;
            this.sourceText = sourceText;
            this.sourceCode = sourceCode;
            this.targetCode = targetCode;
        }

        @Override
        public void onResult(String resultTxt, String pronunciationSecondary) {
            // An empty result is not saved and leaves translated unchanged. showResultText still
            // runs, so the button returns and the failure toast appears.
            if (!resultTxt.equals("")) {
                fragment.translated = true;
                fragment.fromLangId = Languages.ids[sourceIndex];
                fragment.toLangId = Languages.ids[targetIndex];
                fragment.fromLangName = sourceKey;
                fragment.toLangName = targetKey;
                fragment.sourceText = sourceText;
                fragment.translatedText = resultTxt;
                fragment.sourceCode = sourceCode;
                fragment.targetCode = targetCode;
                fragment.translatedPronunciation = pronunciationSecondary;
                fragment.date = TranslationHelper.formatDate("dd-MM-yyyy hh:mma");
                // The stored from and to codes come from the speech code table at the same
                // positions, not from the codes used in the request.
                fragment.fromLangCode = TranslationHelper.speechCodes[sourceIndex];
                fragment.toLangCode = TranslationHelper.speechCodes[targetIndex];
                // Each successful first web result is saved through insertResult with the same
                // values the favourite button later reuses.
                fragment.appDatabase.insertResult(fragment.fromLangId, fragment.toLangId,
                        fragment.fromLangName, fragment.toLangName,
                        fragment.sourceText, fragment.translatedText,
                        fragment.sourceCode, fragment.targetCode,
                        fragment.translatedPronunciation, fragment.date,
                        fragment.fromLangCode, fragment.toLangCode);
            }
            fragment.showResultText(resultTxt);

        }

        @Override
        public void onNoResult() {
            // Fall back to the translation task
            fragment.cancelTranslateTask();
            // The fallback task sends its result straight to showResultText. Unlike onResult, it
            // neither saves the result nor sets translated.
            fragment.translateTask = new SubmitTask(fragment.appDatabase, targetIndex, sourceIndex, 1);
            fragment.translateTask.setListener(result -> deliverResult(result));
            fragment.translateTask.execute(sourceText);

        }

        private void deliverResult(String result) {
            fragment.showResultText(result);
        }

        /**
         * Sends the request once more and hands the reply to a ResultCallback. That callback's own
         * onTimeout gives up, so a request times out at most twice before the empty-result toast
         * appears.
         */
        @Override
        public void onTimeout() {
            // Retry the request with the converted URL
            fragment.translationFetcher.fetchTranslation(AppUtils.formatUrl(AppUtils.convertUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s"),
                    sourceText, targetCode, sourceCode), new ResultCallback(this));
        }

        @Override
        public void onConnectionFailed() {
            // Passing an empty string shows the failure toast and restores the translate button.
            fragment.showResultText("");
        }

        /**
         * Handles the retried request. It saves a successful result like TranslateCallback does
         * but leaves the fragment's fields and the translated flag untouched, so favouriting stays
         * blocked after a retry.
         */
        public static class ResultCallback implements TranslationListener {

            private final TranslateCallback callback;

            public ResultCallback(TranslateCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onResult(String translation, String pronunciationSecondary) {
                // Values are read from the outer callback's fields. The time is taken at the
                // moment of saving.
                if (!translation.equals("")) {
                    AppDatabase database = callback.fragment.appDatabase;
                    int fromLangId = Languages.ids[callback.sourceIndex];
                    int toLangId = Languages.ids[callback.targetIndex];

                    database.insertResult(fromLangId, toLangId,
                            callback.sourceKey, callback.targetKey,
                            callback.sourceText, translation,
                            callback.sourceCode,
                            callback.targetCode,
                            pronunciationSecondary,
                            TranslationHelper.formatDate("dd-MM-yyyy hh:mma"),
                            TranslationHelper.speechCodes[callback.sourceIndex],
                            TranslationHelper.speechCodes[callback.targetIndex]
                    );
                }
                callback.fragment.showResultText(translation);

            }

            @Override
            public void onNoResult() {
                // Falls back to a SubmitTask with the same argument order as
                // TranslateCallback.onNoResult.
                callback.fragment.cancelTranslateTask();
                callback.fragment.translateTask = new SubmitTask(callback.fragment.appDatabase,
                        callback.targetIndex, callback.sourceIndex, 1);
                callback.fragment.translateTask.setListener(result -> callback.fragment.showResultText(result));
                callback.fragment.translateTask.execute(callback.sourceText);

            }

            @Override
            public void onTimeout() {
                // A second timeout ends the attempt and shows the empty result with the failure
                // toast.
                callback.fragment.showResultText("");
            }

            @Override
            public void onConnectionFailed() {
                callback.fragment.showResultText("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only voice-recognition results with request code 1234 are used. Other codes,
            // cancelled results and missing data are ignored.
            if (requestCode == 1234 && resultCode == Activity.RESULT_OK && null != data) {
                List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first match is taken as the best candidate, and the cursor is moved to the
                // end of the inserted text.
                if (matches != null && matches.size() > 0) {
                    inputText.setText(matches.get(0));
                    inputText.setSelection(inputText.length());
                }

            }
        } catch (Exception ignored) {
        }


    }
}
