/*
 * Drives the translation screen: the translate button, behind an interstitial, reads the input and
 * spinner positions and hands them to translateText, whose web or local path reports back through
 * showResult. TranslateCallback and HistoryCallback reach back into this fragment through its
 * public fields, getDatabase and getTranslationFetcher, so those fields are state shared with the
 * callbacks. Spinner choices are persisted in Preferences and restored in onViewCreated. Input
 * text can also come from speech recognition or a newInstance argument. Spoken output plays
 * through a MediaPlayer guarded by isSpeaking, and the favourite button saves the last web result
 * kept in the fields.
 */
package app.translator.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.myactivities.ReplaceFragmentActivity;
import com.ralrilix.all.language.translator.phrases.and.correction.translate.activities.OcrActivity;

import app.ads.InterstitialAdManager;
import app.common.AppUtils;
import app.common.Preferences;
import app.base.AdFragment;
import app.db.AppDatabase;
import app.db.SubmitTask;
import app.db.languages.Languages;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.KeyboardHelper;
import app.helpers.system.NetworkChecker;
import app.helpers.system.TranslationHelper;
import app.translate.ui.LanguageSpinnerAdapter;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationFetcher;

import java.util.List;
import java.util.Map;

/**
 * Screen that translates typed, spoken or recognized text between two spinner languages. Spinner
 * positions index Languages.names, Languages.ids, TranslationHelper.speechCodes and
 * translateCodes alike, so those arrays must keep one order and length.
 */
public class TranslatorFragment extends AdFragment implements View.OnClickListener {
    public EditText inputEditText;
    public Spinner fromSpinner;
    public Spinner toSpinner;
    public TextView resultText;
    public TextView closeIcon;
    public TextView translateButton;
    /**
     * Shown in place of the translate button while a request runs; showResult hides it again.
     */
    public View translateProgress = null;
    /**
     * The current local translation task, replaced on each local request after cancelTranslation
     * detaches the old one's listener.
     */
    public SubmitTask translator;
    public MediaPlayer mediaPlayer;

    /**
     * True from the moment speakText starts a player thread until playback completes, fails or
     * playSpeech throws, so one clip plays at a time.
     */
    public boolean isSpeaking = false;
    /**
     * Mirror the spinner selections; values restored from Preferences must be valid indexes into
     * Languages.names, or setting the hints in onViewCreated throws.
     */
    public int fromLangPos;
    public int toLangPos;
    /**
     * Details of the last non-empty web result, written by TranslateCallback.onResult and read by
     * the favourite button; they keep their values when hasTranslation is cleared, so that flag
     * decides whether they may be used.
     */
    public int fromFlag;
    public int toFlag;
    public String sourceLangName = "";
    public String targetLangName = "";
    public String sourceText = "";
    public String translatedText = "";
    public String sourceCode = "";
    public String targetCode = "";
    public String resultTranslit = "";
    public String savedDate = "";
    public String sourceLangLabel = "";
    public String targetLangLabel = "";
    /**
     * Set only by TranslateCallback.onResult; cleared by a spinner change, the clear icon and the
     * translate button, and required before a favourite is saved.
     */
    public boolean hasTranslation = false;


    /**
     * onViewCreated puts the "text" argument into the input field.
     */
    public static TranslatorFragment newInstance(String text) {
        TranslatorFragment f = new TranslatorFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        f.setArguments(args);
        return f;
    }

    /**
     * Let TranslateCallback and HistoryCallback insert rows and build SubmitTasks with the
     * fragment's own database and fetcher.
     */
    public AppDatabase getDatabase() {
        return appDatabase;
    }

    public TranslationFetcher getTranslationFetcher() {
        return translationFetcher;
    }

    /**
     * Runs as the interstitial callback, so it reads the trimmed input and both spinner positions
     * when it runs, not when the button was tapped.
     */
    private void translateInput() {
        String sourceText = inputEditText.getText().toString().trim();
        translateText(sourceText, fromSpinner.getSelectedItemPosition(), toSpinner.getSelectedItemPosition());
    }

    private void swapLanguages(View view) {
        // swaps fromLangPos and toLangPos
        fromLangPos = toLangPos + (toLangPos = fromLangPos) - toLangPos;
        // Java evaluates the line above left to right: with from 2 and to 5 it computes 5 + 2 - 2,
        // so from becomes 5 and to becomes 2, and any int overflow in the sum cancels out.
        fromSpinner.setSelection(fromLangPos);
        toSpinner.setSelection(toLangPos);
        // The keys and getters must match those read in onViewCreated and used by the spinner listeners, or
        // the swap is lost on the next start.
        Preferences.getInstance(activity).setIntPref("FromLangPos", fromLangPos);
        Preferences.getInstance(activity).saveIntPref("toLangPos", toLangPos);
    }

    private void openHistory(View view) {
        Intent intent = new Intent(activity, ReplaceFragmentActivity.class);
        intent.putExtra("FragPos", 2);
        activity.startActivity(intent);
    }

    /**
     * Uses the same request code 200 as the camera branch of onClick, which replaces this listener
     * once setClickListeners runs.
     */
    private void openCamera(View view) {
        activity.startActivityForResult(new Intent(activity, OcrActivity.class), 200);
    }

    /**
     * Clearing hasTranslation too makes the favourite button refuse the now-blank result.
     */
    private void clearInput(View view) {
        inputEditText.setText("");
        resultText.setText("");
        hasTranslation = false;
    }

    private void onSpeechComplete(MediaPlayer mp) {
        isSpeaking = false;
    }

    /**
     * Returning false makes MediaPlayer also call the completion listener, which clears the flag
     * as well.
     */
    private boolean onSpeechError(MediaPlayer mp, int what, int extra) {
        isSpeaking = false;
        return false;
    }

    /**
     * Runs on a worker thread started by speakText. prepare() blocks until the source is ready,
     * and then the prepared listener starts playback. Each call releases the previous player before
     * replacing mediaPlayer, and onDestroy releases the newest.
     */
    private void playSpeech(final String textToSpeak, final String language) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            Uri speechUri = AppUtils.getSpeechUri(textToSpeak, language);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(activity, speechUri);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(this::onSpeechComplete);
            mediaPlayer.setOnErrorListener(this::onSpeechError);
            mediaPlayer.prepare();
        } catch (Exception e) {
            // A failure building the URI, setting the source or preparing clears the flag so the
            // next tap can try again.
            isSpeaking = false;
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_translator_new, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the player and detaches the pending SubmitTask listener before super.onDestroy, so a
        // late local result no longer reaches showResult.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        cancelTranslation();
        super.onDestroy();
    }

    /**
     * Only the listener is detached; a null translator means no local request has run yet, and
     * then nothing happens.
     */
    public final void cancelTranslation() {
        if (translator != null)
            translator.setListener(null);
    }

    /**
     * Must run before the spinners, input and result fields are used. onViewCreated calls it before setting
     * adapters and selections.
     */
    public final void bindViews(View view) {
        resultText = view.findViewById(R.id.tvResult);
        translateProgress = view.findViewById(R.id.translatePro);
        fromSpinner = view.findViewById(R.id.fromSpinner);
        toSpinner = view.findViewById(R.id.toSpinner);
        inputEditText = view.findViewById(R.id.text);
        translateButton = view.findViewById(R.id.translate);
    }

    /**
     * onViewCreated calls this at its end, so onClick replaces the ic_camera listener set earlier.
     */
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
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Bundle args = getArguments();
        closeIcon = view.findViewById(R.id.icon_close);
        view.findViewById(R.id.swap).setOnClickListener(this::swapLanguages);

        // An empty listener still makes the view clickable, so taps on the background are taken by
        // it.
        view.findViewById(R.id.mainView).setOnClickListener(v -> {
        });

        LanguageSpinnerAdapter adapter;
        adapter = new LanguageSpinnerAdapter(activity,
                Languages.ids,
                Languages.names);

        // Fills the spinner, input, result, button and progress fields used from here on;
        // closeIcon is looked up separately above.
        bindViews(view);

        fromSpinner.setAdapter(adapter);
        toSpinner.setAdapter(adapter);

        // Selections are restored before the item listeners are attached below.
        fromLangPos = Preferences.getInstance(activity).getIntPref("FromLangPos");
        toLangPos = Preferences.getInstance(activity).getIntPrefOrOne("toLangPos");

        toSpinner.setSelection(toLangPos);
        fromSpinner.setSelection(fromLangPos);
        fromSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);

        toSpinner.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);

        view.findViewById(R.id.tv_history).setOnClickListener(this::openHistory);
        view.findViewById(R.id.ic_camera).setOnClickListener(this::openCamera);

        inputEditText.setHint(Languages.names[fromLangPos]);
        resultText.setHint(Languages.names[toLangPos]);

        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // A new source language invalidates the stored result for favourites but leaves
                // the result text on screen.
                hasTranslation = false;
                fromLangPos = position;
                inputEditText.setHint(Languages.names[position]);
                Preferences.getInstance(activity).setIntPref("FromLangPos", position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // Unlike the source spinner, a new target language also clears the shown result.
                hasTranslation = false;
                toLangPos = position;
                Preferences.getInstance(activity).saveIntPref("toLangPos", position);
                resultText.setText("");
                resultText.setHint(Languages.names[position]);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setClickListeners(view);

        // Arguments come from newInstance; the text is set only after every listener is in place.
        if (args != null) {
            inputEditText.setText("");
            inputEditText.setText(args.getString("text"));
        }

        closeIcon.setOnClickListener(this::clearInput);
    }


    /**
     * An empty result from a failed connection, a timeout or an empty translation shows the same
     * toast, and the progress view and button are restored in every case.
     */
    public final void showResult(String result) {
        if (result.equals(""))
            AppUtils.showToast(activity, "No Internet Connection");
        translateProgress.setVisibility(View.INVISIBLE);
        translateButton.setVisibility(View.VISIBLE);
        resultText.setText(result);

    }

    /**
     * An empty langCode means the language has no speech code. The flag is set before the thread
     * starts, so a second tap during playback only shows a wait message.
     */
    public final void speakText(String text, String langCode) {
        try {
            if (langCode.equals("")) {
                AppUtils.showToast(activity, "Speak Language not Supported");
            } else {
                if (!isSpeaking) {
                    if (NetworkChecker.getInstance(activity).isOnline(activity)) {
                        isSpeaking = true;
                        // Playback runs off the main thread because playSpeech prepares the player
                        // synchronously.
                        new Thread(() -> playSpeech(text, langCode)).start();
                    } else {
                        isSpeaking = false;
                        AppUtils.showToast(activity, "Connection Failed");
                    }
                } else {
                    AppUtils.showToast(activity, "Please wait");
                }
            }
        } catch (Exception e) {
            // If anything before the thread start throws, the flag is cleared so speaking is not
            // left blocked.
            isSpeaking = false;
        }

    }

    /**
     * There are two paths. When AppUtils.isWebTranslate() is true, the text is fetched through
     * TranslateCallback; otherwise a SubmitTask translates it and saves the row. Both paths end in
     * showResult, which restores the button.
     */
    public final void translateText(String text, final int fromPos, final int toPos) {
        // The keyboard is hidden even when the text is empty or the device is offline.
        KeyboardHelper.getInstance(activity).hideKeyboard(activity, inputEditText);
        if (TextUtils.isEmpty(text)) {
            AppUtils.showToast(activity, "No Text To Translate");
        } else {
            if (NetworkChecker.getInstance(activity).isOnline(activity)) {
                // Swapping the button for the progress view blocks repeat taps until showResult
                // swaps them back.
                translateButton.setVisibility(View.INVISIBLE);
                translateProgress.setVisibility(View.VISIBLE);
                if (AppUtils.isWebTranslate()) {
                    // Spinner positions become language names, then codes through
                    // AppUtils.languageCodes; the same names and codes travel in the callback for
                    // saving.
                    final String fromLanguage = Languages.names[fromPos];
                    final String toLanguage = Languages.names[toPos];
                    final Map<String, String> langCodes = AppUtils.languageCodes;

                    final String fc = langCodes.get(fromLanguage);
                    final String tc = langCodes.get(toLanguage);

                    // formatUrl receives the text first, then the target code before the source
                    // code.
                    String url = AppUtils.formatUrl(
                            "https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s",
                            text, tc, fc);

                    TranslateCallback callback = new TranslateCallback(
                            this,
                            fromPos,
                            toPos,
                            fromLanguage,
                            toLanguage,
                            text,
                            fc,
                            tc);

                    // The callback holds this request's values, so a result is stored with the
                    // languages chosen when the request was made.
                    translationFetcher.fetchTranslation(url, callback);
                } else {
                    // Local path: the old task's listener is detached before the task is replaced,
                    // the target index is passed before the source index, and hasTranslation is
                    // not set on this path.
                    cancelTranslation();
                    translator = new SubmitTask(appDatabase, toPos, fromPos, 1);
                    translator.setListener(this::showResult);
                    translator.execute(text);
                }
            } else {
                AppUtils.showToast(activity, "No Internet Connection");
            }

        }

    }

    @Override
    public void onClick(final View view) {
        String text;
        // hasTranslation is cleared right away, before the ad callback runs the translation.
        if (view.getId() == R.id.translate) {
            hasTranslation = false;
            InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, this::translateInput);

        } else {
            try {
                // Source text is spoken with the speech code for the source spinner's current
                // position.
                if (view.getId() == R.id.fromSpeak) {
                    if (!TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                        text = inputEditText.getText().toString().trim();
                        String locale = TranslationHelper.speechCodes[fromSpinner.getSelectedItemPosition()];
                        speakText(text, locale);
                        return;
                    }
                    AppUtils.showToast(activity, "No Text To Speak");
                    return;
                }

                // Copy and share use the trimmed text of the result view, not the stored
                // translatedText.
                if (view.getId() == R.id.rlToCopy) {
                    if (!TextUtils.isEmpty(resultText.getText().toString().trim())) {
                        ClipboardHelper.getInstance(activity).copyText(activity, resultText.getText().toString().trim());
                        return;
                    } else {
                        AppUtils.showToast(activity, "No Text To Copy");
                        return;
                    }
                }

                if (view.getId() == R.id.rlToShare) {
                    if (!TextUtils.isEmpty(resultText.getText().toString().trim())) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, resultText.getText().toString().trim());
                        // The chooser is started only when some app can receive plain text.
                        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                            startActivity(Intent.createChooser(shareIntent, "Share Text"));
                        }

                        return;
                    }

                    AppUtils.showToast(activity, "No Text To Share");
                    return;
                }

                // The result is spoken with the target spinner's speech code; a target change
                // clears the result, so the two match.
                if (view.getId() == R.id.rlToSpeak) {
                    if (!TextUtils.isEmpty(resultText.getText().toString().trim())) {
                        text = resultText.getText().toString().trim();
                        String locale = TranslationHelper.speechCodes[toSpinner.getSelectedItemPosition()];
                        speakText(text, locale);
                        return;
                    }
                    AppUtils.showToast(activity, "No Text To Speak");
                    return;
                }

                // Apart from the voice button, every id other than camera and favourite ends here;
                // only those two reach the code after the try.
                if (view.getId() != R.id.ic_camera && view.getId() != R.id.rlFavourite) {
                    if (view.getId() == R.id.voice) {
                        // Recognition uses translateCodes rather than speechCodes for the source
                        // language, and an empty code means recognition is unavailable for it.
                        String locale = TranslationHelper.translateCodes[fromSpinner.getSelectedItemPosition()];
                        if (locale.equals("")) {
                            AppUtils.showToast(activity, "No Speech Recognition for this language.");
                        } else if (AppUtils.isSpeechAvailable(activity)) {
                            // Request code 1234 must match the check in onActivityResult.
                            startActivityForResult(AppUtils.createSpeechIntent(locale), 1234);
                        }
                    }
                    return;
                }

            } catch (Exception e) {
                // Any exception in these branches is swallowed and the click ends without a
                // message.
                return;
            }

            if (view.getId() == R.id.ic_camera) {
                // This is started on the activity, so its result goes to the activity and not to
                // onActivityResult.
                activity.startActivityForResult(new Intent(activity, OcrActivity.class), 200);
                return;
            }
            // Saving a favourite needs a still-valid web result and a non-empty result view; the
            // date is taken now rather than from savedDate.
            if (hasTranslation && !TextUtils.isEmpty(resultText.getText().toString())) {
                try {
                    appDatabase.insertFavourite(fromFlag, toFlag, sourceLangName, targetLangName,
                            sourceText, translatedText, sourceCode, targetCode,
                            resultTranslit,
                            TranslationHelper.formatDate("dd-MM-yyyy hh:mma"),
                            sourceLangLabel, targetLangLabel);

                    Toast.makeText(activity, "Favourite Added Successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "Please translate first", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only speech results from the voice button are handled here; the camera screen reports to
        // the activity instead.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                List<String> stringList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (stringList != null) {
                    // The recognizer lists matches by descending confidence, so the first one
                    // replaces the input and the cursor moves to its end.
                    if (stringList.size() > 0) {
                        inputEditText.setText(stringList.get(0));
                        inputEditText.setSelection(inputEditText.length());
                    }
                }
            } catch (Exception ignore) {
            }

        }
    }
}
