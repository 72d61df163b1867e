/*
 * Hosts a text editor that spell-checks as the user types, offers replacements for the word at the
 * cursor in a floating card, speaks typed words aloud and translates the text in a dialog. Each
 * length-changing edit goes from the first TextWatcher to EditHistoryTask, which numbers and
 * records it, then to SuggestionTask, which splits the nearby words and starts one HighlightTask
 * per word. Each HighlightTask looks its word up in historyDatabase, shifts its range past edits
 * recorded since it was queued, and colours or uncolours it. Cursor taps and later edits run
 * updateSuggestions, whose SuggestionFetchTask fills the two suggestion lists. The edit history
 * and editCount are shared across worker threads under the editHistory lock, and replaceRange
 * resets both. Translation uses the web fetcher first when AppUtils.isWebTranslate() is on and
 * falls back to SubmitTask, and each outcome is handed to showError to appear in the dialog views
 * that showTranslateDialog binds.
 */
package spell.correct.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.ralrilix.all.language.translator.phrases.and.correction.R;
import com.ralrilix.all.language.translator.phrases.and.correction.spell.activities.SpellCheckHistoryActivity;

import app.ads.InterstitialAdManager;
import app.callbacks.BooleanCallback;
import app.common.AppUtils;
import app.common.Preferences;
import app.db.AppDatabase;
import app.db.SubmitTask;
import app.translate.ui.LanguageSpinnerAdapter;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.KeyboardHelper;
import app.helpers.system.NetworkChecker;
import app.helpers.system.TranslationHelper;
import app.db.languages.Languages;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.holder.CorrectionAdapter;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.holder.SuggestionAdapter;
import app.spell.util.WordEdits;
import app.spell.history.HistoryDatabase;
import app.ocr.task.BackgroundTask;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationFetcher;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;

public class SpellCorrectFragment extends Fragment implements View.OnClickListener {
    public final boolean isEnabled = true;
    /**
     * The two lists the adapters display; SuggestionFetchTask.onPostExecute fills them on the main
     * thread and clearSuggestions empties them.
     */
    private final ArrayList<String> continuationItems = new ArrayList<>();
    private final ArrayList<String> correctionItems = new ArrayList<>();
    /**
     * Each entry is [edit number, start, removed length, inserted length] for one length-changing
     * edit, oldest first. The deque's own monitor guards it because EditHistoryTask threads,
     * HighlightTask threads and replaceRange all touch it.
     */
    private final Deque<ArrayList<Integer>> editHistory = new ArrayDeque<>();
    public EditText inputText;
    /**
     * Latest text seen by the first TextWatcher; the worker tasks read it directly, so it can
     * change while they run.
     */
    public CharSequence currentText;
    public LinearLayout correctionBox;
    public LinearLayout continuationBox;
    public CardView suggestionsCard;
    public ScrollView scrollView;
    public ListView correctionList;
    public ListView continuationList;
    SubmitTask translatorTask;
    /**
     * Added once per non-empty list when positionSuggestionBox sizes the card.
     */
    float suggestionBoxWidth;
    ImageView speakButton;
    TextView translatedText;
    RelativeLayout translateLayout;
    RelativeLayout translateButton;
    Spinner languageSpinner;
    ProgressBar progressBar;
    LinearLayout copyLayout;
    RelativeLayout languageSpinnerLayout;
    TextToSpeech tts;
    /**
     * lastWord and lastLength belong to the speaking TextWatcher; lastLength holds the previous
     * length so a word is spoken only when the text grows.
     */
    String lastWord = "";
    int lastLength = 0;
    SuggestionFetchTask suggestionFetch = null;
    /**
     * Word whose suggestions are shown or being fetched; clearSuggestions resets it to empty so
     * the next updateSuggestions fetches again.
     */
    CharSequence lastQuery = "";
    TranslationFetcher httpClient;
    LanguageSpinnerAdapter languageAdapter;
    /**
     * Most recently started HighlightTask; SuggestionTask may cancel it when a single character
     * lands inside a word.
     */
    HighlightTask highlightTask = null;
    EditHistoryTask editTask = null;
    BooleanCallback hostCallback;
    CorrectionAdapter correctionAdapter;
    SuggestionAdapter suggestionAdapter;
    /**
     * Number given to the next recorded edit; SuggestionTask reads it without the lock when it
     * queues a HighlightTask.
     */
    volatile int editCount = 0;
    /**
     * True until the first EditHistoryTask finishes; while true, that edit skips updateSuggestions
     * and a whole-text insertion is still recorded.
     */
    boolean isFresh = true;
    AppCompatActivity activity;
    SuggestionTask suggestionTask;
    AppDatabase database;
    HistoryDatabase historyDatabase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutStyle 0 picks the original layout and any other value the newer one; the back icon
        // in onViewCreated is wired only for style 1.
        return inflater.inflate(AppUtils.layoutStyle == 0 ? R.layout.spell_correct_fragment : R.layout.spell_correct_fragment_new, container, false);
    }

    /**
     * Stops translation results from reaching views that are gone, cancels any web fetch in
     * progress, and shuts down the speech engine that setupInput made for this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTranslation();
        if (httpClient != null) {
            httpClient.cancel();
        }
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * Puts the card under the cursor's line: y is the line bottom minus the scroll offset and the
     * card's top padding, plus the input's top padding, so a line ending at 240 with scroll 100,
     * card padding 8 and input padding 12 gives 240-108+12=144. The width grows by
     * suggestionBoxWidth per non-empty list, so this must run after the lists are filled.
     */
    private void positionSuggestionBox() {
        Layout textLayout = inputText.getLayout();
        int selStart = inputText.getSelectionStart();
        int line = textLayout.getLineForOffset(selStart);
        float x = textLayout.getPrimaryHorizontal(selStart);
        float scrollY = scrollView.getScrollY();
        float y = textLayout.getLineBottom(line) - (scrollY + suggestionsCard.getPaddingTop()) + inputText.getPaddingTop();
        float width = suggestionsCard.getPaddingLeft() + suggestionsCard.getPaddingRight();
        if (!correctionItems.isEmpty()) {
            width += suggestionBoxWidth;
        }
        if (!continuationItems.isEmpty()) {
            width += suggestionBoxWidth;
        }
        // The card is centred on the cursor and then clamped into 0..scrollWidth-width. With the
        // cursor at 100, a left padding of 16 and a width of 316, centredX is 116-158 = -42, which
        // clamps to 0.
        float centredX = x + inputText.getPaddingLeft() - width / 2.0f;
        float cardX = centredX < scrollView.getWidth() - width ? centredX : scrollView.getWidth() - width;
        if (cardX < 0.0f) {
            cardX = 0.0f;
        }

        suggestionsCard.setX(cardX);
        suggestionsCard.setY(y);
    }

    /**
     * Uppercases the first character of each entry in place. An empty entry throws at charAt(0),
     * and the catch then leaves it and every later entry unchanged.
     */
    private void capitalizeFirst(ArrayList<String> result) {
        try {
            if (result != null && result.size() > 0) {
                for (int x = 0; x < result.size(); x++) {
                    result.set(x, Character.toUpperCase(result.get(x).charAt(0)) + result.get(x).substring(1));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Capitalizes suggestions when the query itself starts with a capital. Otherwise it skips back
     * over the letters before the cursor and keeps looking left: '.', '!' or '?' capitalizes, an
     * earlier letter stops with no change. For "Hi. wo" with the cursor after "wo", the walk
     * passes the space and hits '.', so the list is capitalized; for "hi wo" it meets 'i' and
     * leaves the list alone.
     */
    private void applyCapitalization(ArrayList<String> result) {
        if (lastQuery.length() > 0 && Character.isUpperCase(lastQuery.charAt(0))) {
            capitalizeFirst(result);
            return;
        }
        int i = inputText.getSelectionStart() - 1;
        while (i >= 0 && i < currentText.length() && WordEdits.isLetter(currentText.charAt(i))) {
            i--;
        }
        while (i >= 0 && i < currentText.length()) {
            try {
                if (currentText.charAt(i) == '.' || currentText.charAt(i) == '!' || currentText.charAt(i) == '?') {
                    capitalizeFirst(result);
                    return;
                }
                if (WordEdits.isLetter(currentText.charAt(i))) {
                    return;
                }
                i--;
            } catch (Exception ignored) {
            }
        }
        // Reaching the start of the text with no earlier letter counts as a sentence start.
        capitalizeFirst(result);
    }


    /**
     * Detaches the listener of the last SubmitTask so its result no longer reaches showError;
     * called before a new task is made and when the view is destroyed.
     */
    private void cancelTranslation() {
        if (translatorTask != null) {
            translatorTask.setListener(null);
        }
    }

    /**
     * Passes InterstitialAdManager a callback that displays the result; if that call throws, the
     * result is displayed at once instead.
     */
    private void showErrorOnUi(final String err) {
        try {
            InterstitialAdManager.getInstance().showInterstitialOnClickA(activity,() -> showErrorSafely(err));
        } catch (Exception e) {
            showError(err);
        }
    }

    private void showErrorSafely(String err) {
        showError(err);
    }

    /**
     * Looks up the editor views the suggestion code uses; must run before any listener reads these
     * fields. The dialog views such as translatedText and progressBar are bound later, by
     * showTranslateDialog.
     */
    private void bindViews(View view) {
        inputText = view.findViewById(R.id.text);
        speakButton = view.findViewById(R.id.btnConvertTtS);
        correctionBox = view.findViewById(R.id.correction_box);
        continuationBox = view.findViewById(R.id.continuation_box);
        scrollView = view.findViewById(R.id.scroll);
        correctionList = view.findViewById(R.id.correction_list);
        continuationList = view.findViewById(R.id.continuation_list);
        suggestionsCard = view.findViewById(R.id.suggestions_card);
        translateLayout = view.findViewById(R.id.rlTranslate);
        suggestionBoxWidth = getResources().getDimension(R.dimen.suggestion_box_width);
    }

    /**
     * Both views route to onClick, which tells them apart by id.
     */
    private void bindClickListeners(View view) {
        translateLayout.setOnClickListener(this);
        view.findViewById(R.id.layoutHistory).setOnClickListener(this);
    }

    /**
     * Translates text from the language at basePosition to the one at spinnerPosition, both
     * indexes into Languages.names and Languages.ids. Empty text or no network only shows a toast;
     * otherwise the translate button is swapped for the progress bar, which showError hides again.
     * With web translation on, the names are mapped to codes through AppUtils.languageCodes and
     * TranslateListener handles the reply; otherwise a SubmitTask does the work.
     */
    private void startTranslation(String text, int spinnerPosition, int basePosition) {
        KeyboardHelper.getInstance(activity).hideKeyboard(activity, inputText);
        if (TextUtils.isEmpty(text)) {
            AppUtils.showToast(activity, "No Text To Translate");
        } else if (!NetworkChecker.getInstance(activity).isOnline(activity)) {
            AppUtils.showToast(activity,"No Internet Connection");
        } else {
            translateButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);


            if (AppUtils.isWebTranslate()) {
                String baseLanguage = Languages.names[basePosition];
                String targetLanguage = Languages.names[spinnerPosition];
                Map<String, String> languageMap = AppUtils.languageCodes;
                String baseCode = languageMap.get(baseLanguage);
                String targetCode = languageMap.get(targetLanguage);
                httpClient.fetchTranslation(AppUtils.formatUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s", text, targetCode, baseCode), new TranslateListener(this, basePosition, spinnerPosition, baseLanguage, targetLanguage, text, baseCode, targetCode));

            } else {
                // Detaching the previous task first keeps a late result from overwriting this one.
                cancelTranslation();
                translatorTask = new SubmitTask(this.database, spinnerPosition, basePosition, 3);
                translatorTask.setListener((resultString) -> showErrorOnUi(resultString));
                translatorTask.execute(text);
            }
        }
    }
    // Static inner class to handle translation listener callbacks
    private static class TranslateListener implements TranslationListener {
        /**
         * Keeps the request's positions, names, codes and text so a reply can be stored and a
         * fallback request rebuilt.
         */
        private final SpellCorrectFragment fragment;
        private final int basePosition, spinnerPosition;
        private final String baseLanguage, targetLanguage, text, baseCode, targetCode;

        TranslateListener(SpellCorrectFragment fragment, int basePosition, int spinnerPosition, String baseLanguage, String targetLanguage, String text, String baseCode, String targetCode) {
            this.fragment = fragment;
            this.basePosition = basePosition;
            this.spinnerPosition = spinnerPosition;
            this.baseLanguage = baseLanguage;
            this.targetLanguage = targetLanguage;
            this.text = text;
            this.baseCode = baseCode;
            this.targetCode = targetCode;
        }

        /**
         * A non-empty result is saved with both language ids, names and codes, the source text,
         * the translated value, a timestamp and both speech codes. An empty result is not saved
         * but is still shown, which makes showError toast the no-connection message.
         */
        @Override
        public void onResult(String result, String translated) {
            if (!result.equals("")) {
                AppDatabase appDatabase = fragment.database;
                int[] languageIds = Languages.ids;
                int baseId = languageIds[basePosition];
                int spinnerId = languageIds[spinnerPosition];
                String formatDate = TranslationHelper.formatDate("dd-MM-yyyy hh:mma");
                appDatabase.insertSpellCheck(baseId, spinnerId, baseLanguage, targetLanguage, text, result, baseCode, targetCode, translated, formatDate, TranslationHelper.speechCodes[basePosition], TranslationHelper.speechCodes[spinnerPosition]);
            }
            try {
                InterstitialAdManager.getInstance().showInterstitialOnClickA(fragment.activity, () -> showErrorNow(result));
            } catch (Exception e) {
                showTranslationError(result);
            }
        }

        private void showTranslationError(String result) {
            fragment.showError(result);
        }

        private void showErrorNow(String result) {
            fragment.showError(result);
        }

        /**
         * Same display path as onResult's, used for the result of the SubmitTask fallback.
         */
        private void showErrorOnUiThread(String result) {
            try {
                InterstitialAdManager.getInstance().showInterstitialOnClickA(fragment.activity, () -> showTranslationError(result));
            } catch (Exception e) {
                showTranslationError(result);
            }
        }

        /**
         * Falls back to SubmitTask with the same positions and text, detaching any earlier task
         * first.
         */
        @Override
        public void onNoResult() {
            fragment.cancelTranslation();
            fragment.translatorTask = new SubmitTask(fragment.database, spinnerPosition, basePosition, 3);
            fragment.translatorTask.setListener((resultString) -> showErrorOnUiThread(resultString));
            fragment.translatorTask.execute(text);
        }

        /**
         * Retries once with the template passed through AppUtils.convertUrl; SaveResultListener
         * handles that second reply and never retries again.
         */
        @Override
        public void onTimeout() {
            fragment.httpClient.fetchTranslation(AppUtils.formatUrl(AppUtils.convertUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s"), text, targetCode, baseCode), new SaveResultListener(this));
        }

        /**
         * An empty message makes showError toast the no-connection text and empty the result view.
         */
        @Override
        public void onConnectionFailed() {
            fragment.showError("");
        }

        /**
         * Handles the retried request: a result or no result is treated as in TranslateListener,
         * but a timeout or connection failure ends with the no-connection message.
         */
        private static class SaveResultListener implements TranslationListener {
            private final TranslateListener translateListener;

            SaveResultListener(TranslateListener translateListener) {
                this.translateListener = translateListener;
            }

            @Override
            public void onResult(String result, String translated) {
                if (!result.equals("")) {
                    TranslateListener tl = translateListener;
                    AppDatabase appDatabase = tl.fragment.database;
                    int[] languageIds = Languages.ids;
                    int baseId = languageIds[tl.basePosition];
                    int spinnerId = languageIds[tl.spinnerPosition];
                    String formatDate = TranslationHelper.formatDate("dd-MM-yyyy hh:mma");
                    appDatabase.insertSpellCheck(baseId, spinnerId, tl.baseLanguage, tl.targetLanguage, tl.text, result, tl.baseCode, tl.targetCode, translated, formatDate, TranslationHelper.speechCodes[tl.basePosition], TranslationHelper.speechCodes[tl.spinnerPosition]);
                }

                try {
                    InterstitialAdManager.getInstance().showInterstitialOnClickA(translateListener.fragment.activity, () -> reportErrorNow(result));
                } catch (Exception e) {
                    reportError(result);
                }
            }

            private void reportError(String result) {
                translateListener.fragment.showError(result);
            }

            private void reportErrorNow(String result) {
                translateListener.fragment.showError(result);
            }

            private void reportErrorOnUi(String result) {
                try {
                    InterstitialAdManager.getInstance().showInterstitialOnClickA(translateListener.fragment.activity, () -> reportError(result));
                } catch (Exception e) {
                    reportError(result);
                }
            }

            @Override
            public void onNoResult() {
                translateListener.fragment.cancelTranslation();
                translateListener.fragment.translatorTask = new SubmitTask(translateListener.fragment.database, translateListener.spinnerPosition, translateListener.basePosition, 3);
                translateListener.fragment.translatorTask.setListener((resultString) -> reportErrorOnUi(resultString));
                translateListener.fragment.translatorTask.execute(translateListener.text);
            }

            @Override
            public void onTimeout() {
                translateListener.fragment.showError("");
            }

            @Override
            public void onConnectionFailed() {
                translateListener.fragment.showError("");
            }
        }
    }
    /**
     * Wires the editor. bindViews must run before the TextWatcher, adapters and scroll listener
     * use its fields, and setupInput needs its speakButton. Two TextWatchers end up on inputText:
     * the one added here drives edit history and suggestions, the one from setupInput collapses
     * spaces and speaks words.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting a listener, even an empty one, makes mainView clickable, so taps on it are
        // consumed there.
        view.findViewById(R.id.mainView).setOnClickListener(v -> {

        });
        languageAdapter = new LanguageSpinnerAdapter(activity, Languages.ids, Languages.names);
        bindViews(view);
        historyDatabase = HistoryDatabase.getInstance(activity);
        try {
            // A failed open is ignored and setup continues.
            historyDatabase.open();
        } catch (Exception ignored) {
        }
        if (AppUtils.layoutStyle == 1) {
            view.findViewById(R.id.icon_back_frag).setOnClickListener(this::onBackClicked);
        }
        inputText.setOnClickListener(this::onTextTapped);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set before the same-length check so the tasks read the latest text even after
                // span-only setText calls.
                currentText = s;
                // Equal removed and inserted lengths, as when HighlightTask resets the text with
                // new spans, start no checks.
                if (before == count)
                    return;
                clearSuggestions();
                if (suggestionFetch != null) {
                    suggestionFetch.cancel(true);
                }
                // A change at offset 0 that inserts nothing, such as deleting from the start or
                // clearing the field, is not recorded.
                if (start != 0 || count != 0) {
                    editTask = new EditHistoryTask();
                    editTask.execute(start, before, count, s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        correctionAdapter = new CorrectionAdapter(getContext(), correctionItems);
        correctionList.setAdapter(correctionAdapter);
        suggestionAdapter = new SuggestionAdapter(getContext(), continuationItems);
        continuationList.setAdapter(suggestionAdapter);
        correctionList.setOnItemClickListener((parent, itemView, position, id) -> onCorrectionItemClick(parent, itemView, position, id));
        continuationList.setOnItemClickListener((parent, itemView, position, id) -> onContinuationItemClick(parent, itemView, position, id));
        scrollView.setSmoothScrollingEnabled(true);
        // Hides the card once the scroll has moved more than 30 pixels from where it was last
        // hidden: from 0, scrolling to 20 keeps it, 31 hides it and 31 becomes the new reference.
        ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            int lastScrollY = 0;

            @Override
            public void onScrollChanged() {
                int newScrollY = scrollView.getScrollY();
                if (Math.abs(this.lastScrollY - newScrollY) > 30) {
                    hideSuggestionBoxes();
                    lastScrollY = newScrollY;
                }
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        setupInput();
        bindClickListeners(view);
    }

    /**
     * Reports true to the host activity, which onCreate cast to BooleanCallback.
     */
    private void onBackClicked(View view) {
        if (hostCallback != null) {
            hostCallback.onResult(true);
        }
    }


    /**
     * A pending fetch for the old cursor position is cancelled before the word at the new position
     * is looked at.
     */
    private void onTextTapped(View view) {
        if (suggestionFetch != null) {
            suggestionFetch.cancel(true);
        }
        updateSuggestions();
    }

    /**
     * position indexes correctionItems because the adapter was built over that same list; the
     * continuation handler below does the same with continuationItems.
     */
    private void onCorrectionItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        replaceWordWith(correctionItems.get(position));
    }

    private void onContinuationItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        replaceWordWith(continuationItems.get(position));
    }

    /**
     * Only a failed engine start is reported to the user.
     */
    private void onTtsInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            AppUtils.showToast(activity, "TTS Initialization failed!");
        }
    }

    /**
     * Blank or whitespace-only text is refused; otherwise the untrimmed text is spoken.
     */
    private void onSpeakClicked(View view) {
        if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
            AppUtils.showToast(activity, "No Text To Speak");
        } else {
            String textToSpeak = inputText.getText().toString();
            speakAloud(textToSpeak);
        }
    }

    /**
     * Sends whatever the dialog's text view holds, into the language chosen in the spinner, with
     * 21 passed as the base position.
     */
    private void onTranslateClicked(View view) {
        startTranslation(translatedText.getText().toString().trim(), languageSpinner.getSelectedItemPosition(), 21);
    }

    /**
     * Copies the trimmed dialog text; any failure is swallowed.
     */
    private void onCopyClicked(View view) {
        try {
            if (TextUtils.isEmpty(translatedText.getText().toString().trim())) {
                AppUtils.showToast(activity, "No Text To Copy");
            }else {
                ClipboardHelper.getInstance(activity).copyText(activity, translatedText.getText().toString().trim());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers the trimmed dialog text to other apps; resolveActivity keeps startActivity from being
     * called when no app accepts plain text.
     */
    private void onShareClicked(View view) {
        try {
            if (TextUtils.isEmpty(translatedText.getText().toString().trim())) {
                AppUtils.showToast(activity, "No Text To Share");
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, translatedText.getText().toString().trim());
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, "Share Text"));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces text[start, end) and puts the cursor after the replacement. Setting the whole text
     * makes the recorded edit positions meaningless, so the history is emptied and numbering
     * restarts at 0; highlight tasks still pending then find no edits to shift by. The setText
     * reaches the first TextWatcher as a whole-text change, which EditHistoryTask does not record
     * once isFresh is false, though it still starts a SuggestionTask over the text.
     */
    public void replaceRange(String replacement, int start, int end) {
        SpannableStringBuilder text = new SpannableStringBuilder(inputText.getText());
        text.delete(start, end);
        text.insert(start, replacement);
        // The removed word's colour span would stretch over the replacement, and a same-length
        // setText is not checked again, so the replacement's colour is dropped here.
        for (ForegroundColorSpan span : text.getSpans(start, start + replacement.length(), ForegroundColorSpan.class)) {
            text.removeSpan(span);
        }
        inputText.setText(text);
        inputText.setSelection(start + replacement.length());
        synchronized (editHistory) {
            editHistory.clear();
            editCount = 0;
        }
    }

    /**
     * Replace surrounding word with passed in string and clear suggestions
     */
    public void replaceWordWith(String string) {
        clearSuggestions();
        int wordStart = inputText.getSelectionStart();
        // If the cursor sits on a letter the end search starts there, otherwise one to the left:
        // in "helo world" with the cursor at 4 (the space), wordEnd starts at 3, the search stops
        // at 4, the backward walk reaches 0, and [0,4) is replaced.
        int wordEnd = wordStart < currentText.length() && WordEdits.isLetter(currentText.charAt(wordStart)) ? wordStart : wordStart - 1;

        // Only letters with the same WordEdits.languageOf value as this character count as part of
        // the word, in both directions.
        String language = WordEdits.languageOf(currentText.charAt(wordEnd));
        do {
            wordEnd++;
        } while (wordEnd < currentText.length() && WordEdits.isLetterIn(currentText.charAt(wordEnd), language));
        for (int x = wordStart - 1; x >= 0 && WordEdits.isLetterIn(currentText.charAt(x), language); x--) {
            wordStart--;
        }

        replaceRange(string, wordStart, Math.min(wordEnd, currentText.length()));
        clearSuggestions();
    }

    private void showContinuationBox() {
        suggestionsCard.setVisibility(View.VISIBLE);
        continuationBox.setVisibility(View.VISIBLE);
    }

    private void showCorrectionBox() {
        suggestionsCard.setVisibility(View.VISIBLE);
        correctionBox.setVisibility(View.VISIBLE);
    }

    private void hideSuggestionBoxes() {
        suggestionsCard.setVisibility(View.GONE);
        correctionBox.setVisibility(View.GONE);
        continuationBox.setVisibility(View.GONE);
    }

    /**
     * Cancels any fetch in flight before emptying both lists and notifying the adapters. Resetting
     * lastQuery makes the next updateSuggestions fetch even for the same word.
     */
    private void clearSuggestions() {
        if (suggestionFetch != null) {
            suggestionFetch.cancel(true);
        }
        hideSuggestionBoxes();
        correctionItems.clear();
        continuationItems.clear();
        correctionAdapter.notifyDataSetChanged();
        suggestionAdapter.notifyDataSetChanged();
        lastQuery = "";
    }

    /**
     * API 21 and up use the four-argument speak with no params or utterance id; QUEUE_FLUSH drops
     * anything still queued, so a new word cuts off the one before.
     */
    private void speakAloud(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Words shorter than two characters get no card. A word equal in length to lastQuery and
     * matching it only moves the card, since its lists are already loaded or loading.
     * clearSuggestions must come before lastQuery is set because it resets lastQuery.
     */
    public void updateSuggestions() {
        String word = WordEdits.extractWord(currentText, inputText.getSelectionStart());
        if (word.length() < 2) {
            clearSuggestions();
            return;
        }
        if (word.length() == lastQuery.length() && word.matches(lastQuery.toString())) {
            positionSuggestionBox();
        } else {
            clearSuggestions();
            lastQuery = word;
            suggestionFetch = new SuggestionFetchTask();
            suggestionFetch.execute(word);
        }
    }

    @Override
    public void onClick(View v) {
        // Any exception in either branch is swallowed.
        try {

            if (v.getId() == R.id.rlTranslate) {
                KeyboardHelper.getInstance(activity).hideKeyboard(activity, inputText);
                if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
                    AppUtils.showToast(activity, "No Text To Translate");
                } else {
                    showTranslateDialog(inputText.getText().toString().trim());
                }
            } else if (v.getId() == R.id.layoutHistory) {
                startActivity(new Intent(activity, SpellCheckHistoryActivity.class));

            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a translation outcome in the dialog: an empty message toasts the no-connection text
     * and leaves the view empty. The progress bar and language picker are hidden and the copy row
     * shown. It reads views bound by showTranslateDialog, which must have run first.
     */
    private void showError(String message) {
        if (message.equals("")) {
            AppUtils.showToast(activity, "No Internet Connection");
        }
        progressBar.setVisibility(View.INVISIBLE);
        copyLayout.setVisibility(View.VISIBLE);
        languageSpinner.setVisibility(View.INVISIBLE);
        languageSpinnerLayout.setVisibility(View.GONE);
        translatedText.setText(message);
    }

    /**
     * A box is shown only when its list has items; an empty list leaves it as clearSuggestions
     * left it.
     */
    private void showCorrectionList() {
        if (!correctionItems.isEmpty()) {
            showCorrectionBox();
            correctionAdapter.notifyDataSetChanged();
        }
    }

    private void showContinuationList() {
        if (!continuationItems.isEmpty()) {
            showContinuationBox();
            suggestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the second TextWatcher, creates the speech engine and wires the speak button; called
     * once from onViewCreated after bindViews, and onDestroyView shuts the engine down.
     */
    public void setupInput() {
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(@NonNull Editable s) {
                /*
                 * calculation of last input string word
                 * */
                if (TextUtils.isEmpty(s.toString())) {
                    lastWord = "";
                } else if (s.toString().contains("  ")) {
                    // Replacing each pair of spaces with one and calling setText fires both
                    // watchers again, so longer runs shrink over several passes: three spaces
                    // become two, then one. The cursor is moved to the end of the text.
                    inputText.setText(s.toString().replace("  ", " "));
                    inputText.setSelection(inputText.getText().toString().length());
                } else if (lastLength < s.length()) {
                    lastLength = s.length();
                    // A word is spoken only when the text grew and now ends in a space. split
                    // drops trailing empty strings, so "hello world " yields [hello, world] and
                    // "world" is spoken.
                    if (s.toString().endsWith(" ")) {
                        String[] words = s.toString().split(" ");
                        if (words.length > 0) {
                            lastWord = words[words.length - 1];
                            if (!TextUtils.isEmpty(lastWord)) {
                                speakAloud(lastWord);
                            }
                        }
                    }
                } else {
                    // Shrinking or same-length text only updates lastLength, so deleting back to a
                    // space speaks nothing.
                    lastLength = s.length();
                }
            }
        });
        tts = new TextToSpeech(activity, this::onTtsInit);
        speakButton.setOnClickListener(this::onSpeakClicked);
    }

    /**
     * Builds a new dialog on each call and rebinds translatedText, progressBar, copyLayout,
     * languageSpinner, translateButton and languageSpinnerLayout to its views, so results land in
     * the latest dialog. The text view starts with the input text, which the translate button then
     * sends. The target language is restored from and saved to the DetailFragmentpos preference.
     */
    private void showTranslateDialog(String text) {
        View view = AppUtils.layoutStyle == 0 ? LayoutInflater.from(activity).inflate(R.layout.dilaog_translate, null) : LayoutInflater.from(activity).inflate(R.layout.dilaog_translate_new, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        LinearLayout share_button = view.findViewById(R.id.btnShare);
        LinearLayout copy_button = view.findViewById(R.id.btnCopy);
        ImageView icon_close = view.findViewById(R.id.icon_close);
        translatedText = (TextView) view.findViewById(R.id.tvToTranslate);
        translatedText.setText(text);
        progressBar = view.findViewById(R.id.translatePro);
        copyLayout = view.findViewById(R.id.layoutCopy);
        languageSpinner = view.findViewById(R.id.spinner);

        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setSelection(Preferences.getInstance(activity).getIntPref("DetailFragmentpos"));
        translateButton = view.findViewById(R.id.btnTranslate);

        languageSpinnerLayout= view.findViewById(R.id.ll_spineer_layout);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Preferences.getInstance(activity).setIntPref("DetailFragmentpos", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        translateButton.setOnClickListener(v -> onTranslateClicked(v));

        icon_close.setOnClickListener(v -> {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        });

        copy_button.setOnClickListener(v -> onCopyClicked(v));
        share_button.setOnClickListener(v -> onShareClicked(v));

        if (alertDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Runs before onViewCreated, so activity, database and hostCallback are ready when the views
     * are wired. httpClient exists only if web translation is on at this point, which is why
     * onDestroyView checks it for null. The host activity must implement BooleanCallback or the
     * cast throws.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isWebTranslate()) {
            this.httpClient = new TranslationFetcher();
        }
        this.activity = (AppCompatActivity) this.getActivity();
        database = new AppDatabase(activity);
        hostCallback = (BooleanCallback) this.getActivity();
    }

    /**
     * Receives start, removed length, inserted length and the text from onTextChanged. It records
     * the edit unless the length is unchanged or, after the first edit, the insertion covers the
     * whole text as a full setText does, then returns (start, inserted length) for SuggestionTask.
     */
    public class EditHistoryTask extends BackgroundTask<Object, Object, Pair<Integer, Integer>> {
        @Override
        public Pair<Integer, Integer> doInBackground(Object ... args) {
            int start = Integer.parseInt(args[0].toString());
            int before = Integer.parseInt(args[1].toString());
            int count = Integer.parseInt(args[2].toString());
            CharSequence text = (CharSequence) args[3];
            boolean shouldRecordEdits = true;
            if (Math.abs(count - before) < 1 ||
                    (count == text.length() && !isFresh)) {
                shouldRecordEdits = false;
            }
            if (shouldRecordEdits) {
                // The history is shared with the highlight tasks' threads and replaceRange.
                synchronized (editHistory) {
                    ArrayList<Integer> editInfo = new ArrayList<>();
                    editInfo.add(editCount);
                    editInfo.add(start);
                    editInfo.add(before);
                    editInfo.add(count);
                    editHistory.addLast(editInfo);
                    // The oldest entries are dropped so at most 500 remain.
                    while (editHistory.size() > 500) {
                        editHistory.pollFirst();
                    }
                    editCount++;
                }
            }

            return new Pair<>(start, count);

        }

        /**
         * The very first edit only starts checking; later ones also refresh suggestions at the
         * cursor. A new SuggestionTask replaces any running one.
         */
        @Override
        public void onPostExecute(Pair<Integer, Integer> result) {
            if (!isFresh) {
                updateSuggestions();
            }
            isFresh = false;
            if (suggestionTask != null) {
                suggestionTask.cancel(true);
            }
            suggestionTask = new SuggestionTask();
            suggestionTask.execute(result.first, result.second);
        }
    }

    /**
     * Finds the words touched by one edit and starts a HighlightTask for each.
     */
    public class SuggestionTask extends BackgroundTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object ... args) {
            int addStart;
            int addEnd;
            if (args != null) {
                try {
                    int start = Integer.parseInt(args[0].toString());
                    int count = Integer.parseInt(args[1].toString());
                    CharSequence text = currentText;
                    if (text == null || text.length() == 0) {
                        return null;
                    }
                    // The edited span is padded by 3 on each side, clamped into the text, trimmed
                    // to letters, then grown to whole words. With "hello wrld" and 'r' inserted at
                    // 7 (count 1), the window 4..11 clamps to 4..9, grows to 0..10, and the loop
                    // below yields "hello" [0,5) and "wrld" [6,10).
                    addStart = start - 3;
                    addEnd = start + count + 3;
                    if (addStart < 0) {
                        addStart = 0;
                    }
                    if (addEnd < 0) {
                        addEnd = 0;
                    }
                    if (addStart > text.length() - 1) {
                        addStart = text.length() - 1;
                    }

                    if (addEnd > text.length() - 1) {
                        addEnd = text.length() - 1;
                    }
                    while (addStart < text.length() && !WordEdits.isLetter(text.charAt(addStart))) {
                        addStart++;
                    }
                    while (addEnd >= 0 && addEnd < text.length() && !WordEdits.isLetter(text.charAt(addEnd))) {
                        addEnd--;
                    }
                    // No letters in the window means no words to check.
                    if (addEnd < addStart || addStart >= text.length() || addEnd < 0) {
                        return null;
                    }

                    // A single character typed right inside a word makes the last queued
                    // HighlightTask stale, so it is cancelled; otherwise the reference is only
                    // dropped and that task runs on.
                    boolean isCompletionTask =
                            (highlightTask == null ||
                                    count != 1 ||
                                    addStart <= 0 ||
                                    !WordEdits.isLetter(text.charAt(addStart - 1)));
                    if (isCompletionTask) {
                        highlightTask = null;
                    } else {
                        highlightTask.cancel(true);
                    }
                    while (addStart >= 0 && addStart < text.length() && WordEdits.isLetter(text.charAt(addStart))) {
                        addStart--;
                    }
                    while (addEnd < text.length() && WordEdits.isLetter(text.charAt(addEnd))) {
                        addEnd++;
                    }

                    // The backward walk stops one before the first letter, so addStart moves back
                    // onto it; addEnd already points just past the last letter.
                    addStart = addStart + 1;
                    while (addStart < addEnd && addEnd <= currentText.length() && !isCancelled()) {
                        StringBuilder str = new StringBuilder();
                        int wordStart = addStart;
                        while (addStart < addEnd && addEnd <= currentText.length() && WordEdits.isLetter(text.charAt(addStart))) {
                            str.append(text.charAt(addStart));
                            addStart += 1;
                        }
                        int wordEnd = addStart;
                        while (addStart < addEnd && addEnd <= currentText.length() && !WordEdits.isLetter(text.charAt(addStart))) {
                            addStart += 1;
                        }

                        highlightTask = new HighlightTask();
                        // Each word carries the edit number at queue time so HighlightTask can
                        // shift its range past edits recorded later.
                        highlightTask.execute(str.toString(), wordStart, wordEnd, editCount, currentText);
                    }
                }catch (Exception e){

                }
            }
            return null;
        }
    }

    /**
     * Arguments are the word, its start and end, the edit number when queued, and the text.
     */
    public class HighlightTask extends BackgroundTask<Object, Object, ArrayList<Object>> {
        @Override
        public ArrayList<Object> doInBackground(Object ... args) {
            boolean isInHistory = false;

             int wordStart = Integer.parseInt(args[1].toString());
             int wordEnd = Integer.parseInt(args[2].toString());
            try {
                String word = args[0].toString();
                int currentEdit = Integer.parseInt(args[3].toString());
                // A word found in historyDatabase is treated as correct; any other word gets
                // coloured.
                isInHistory = historyDatabase.contains(word)   ;

                // shift the word range by edits made after this check was queued
                synchronized (editHistory) {
                    Iterator iter = editHistory.iterator();
                    while (iter.hasNext() && !isCancelled()) {
                        ArrayList<Integer> history = (ArrayList<Integer>) iter.next();
                        int editNo = history.get(0);
                        int ix = history.get(1);
                        int count_before = history.get(2);
                        int count_after = history.get(3);
                        // A later edit starting strictly inside the word drops the result; one
                        // before the word's end shifts both ends by its net length, so a word at
                        // [10,14) followed by 3 characters inserted at 2 moves to [13,17).
                        if (editNo > currentEdit) {
                            if (ix > wordStart && ix < wordEnd) {
                                return null;
                            }
                            if (ix < wordEnd) {
                                int delta = count_after - count_before;
                                wordEnd += delta;
                                wordStart += delta;
                            }
                        }
                    }
                }
                // The shifted range must still fit the current text.
                if (wordEnd < wordStart || wordStart < 0 || wordEnd > currentText.length()) {
                    return null;
                }
            }catch (Exception e){
                // A failed lookup or shift leaves the highlighting untouched, as a stale word does.
                return null;
            }
            // The flag travels as 1 or 0 after the two ends.
            ArrayList<Object> getResult =  new ArrayList<>();
            getResult.add(wordStart);
            getResult.add(wordEnd);
            getResult.add(isInHistory ? 1 : 0);
            return getResult;
        }

        @Override
        public void onPostExecute(ArrayList<Object> result) {
            try {
                if ( !isCancelled() && result != null) {
                    int start = Integer.parseInt(result.get(0).toString());
                    int end = Integer.parseInt(result.get(1).toString());
                    boolean isInHistory = Integer.parseInt(result.get(2).toString()) == 1;
                    boolean highlightWord = !isInHistory;

                    boolean needHighlight = false;
                    SpannableString spannedText = new SpannableString(inputText.getText());

                    if (highlightWord) {
                        for (int x = start; x < end; x++) {
                            ForegroundColorSpan[] test = spannedText.getSpans(x, x + 1, ForegroundColorSpan.class);
                            if (test.length == 0) {
                                needHighlight = true;
                                break;
                            }
                        }

                        // The end is clamped since the text may have shrunk after the range was
                        // checked.
                        end = Math.min(end, spannedText.length());

                        if (needHighlight) {
                            spannedText.setSpan(
                                    new ForegroundColorSpan(Color.parseColor("#D20000")),
                                    start,
                                    end,
                                    0);
                        } else {
                            return;
                        }
                    } else {
                        ForegroundColorSpan[] test = spannedText.getSpans(start, end, ForegroundColorSpan.class);
                        if (test.length == 0) {
                            return;
                        }
                        for (ForegroundColorSpan foregroundColorSpan : test) {
                            spannedText.removeSpan(foregroundColorSpan);
                        }
                    }

                    // setText resets the cursor, so the selection is saved first and restored
                    // after.
                    int curStart = inputText.getSelectionStart();
                    int curEnd = inputText.getSelectionEnd();
                    inputText.setText(spannedText);
                    inputText.setSelection(curStart, curEnd);
                }
            }catch (Exception e){

            }
        }
    }

    public class SuggestionFetchTask extends BackgroundTask<String, Object, Object> {
        // Filled on the worker thread; the lists the adapters display take them over on the main
        // thread in onPostExecute.
        private final ArrayList<String> corrections = new ArrayList<>();
        private final ArrayList<String> continuations = new ArrayList<>();

        @Override
        public Object doInBackground(String ... queries) {
            try {
                historyDatabase.saveEntry(
                        queries[0],
                       corrections,
                        continuations);
                applyCapitalization(corrections);
                applyCapitalization(continuations);
            }catch (Exception ignored){

            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // The items are appended, not swapped in, so the shown lists must already be empty, as
            // updateSuggestions ensures by clearing before each fetch. The card is positioned
            // after the lists fill because its width depends on which are non-empty.
            correctionItems.addAll(corrections);
            continuationItems.addAll(continuations);
            positionSuggestionBox();
            showCorrectionList();
            showContinuationList();

        }


    }
    }
