/*
 * Shows one phrasebook entry (category name, title, and body with its example) and lets the user
 * translate that text in a dialog. Tapping rlTranslate opens the dialog, which binds the progress
 * bar, spinner, button and text fields that translateText and showResult later write to, so those
 * two depend on the dialog having been opened first. translateText either sends a web request
 * handled by TranslateCallback, which retries once through FallbackCallback on timeout, or runs a
 * SubmitTask. Results reach showResult either directly or through the listener handed to the
 * interstitial manager. currentTask is shared by every route, and each new task first has the old
 * task's listener detached.
 */
package app.history;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.ads.AdCloseListener;
import app.ads.InterstitialAdManager;
import app.base.AdFragment;
import app.common.AppUtils;
import app.common.Preferences;
import app.db.SubmitTask;
import app.translate.ui.LanguageSpinnerAdapter;
import app.db.languages.Languages;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.NetworkChecker;
import app.helpers.system.TranslationHelper;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.CategoryItem;
import app.translator.language.phrases.grammar.correction.tools.main.translation.TranslationListener;

/**
 * Tap handling for rlTranslate goes through onClick; the back icon and the dialog buttons use
 * method references instead.
 */
public class DetailFragment extends AdFragment implements View.OnClickListener
{

    /**
     * These fields, like progressBar, languageSpinner, translateButton and sourceText, stay null
     * until showTranslateDialog binds them, and each newly opened dialog rebinds them to its own
     * views.
     */
    public RelativeLayout spinnerLayout;
    public LinearLayout copyLayout;

    /**
     * Built once in onViewCreated from Languages.ids and Languages.names, so a spinner position is
     * used directly as an index into those arrays and into TranslationHelper.speechCodes.
     */
    public LanguageSpinnerAdapter languageAdapter;
    public Spinner languageSpinner;
    public RelativeLayout translateButton;
    /**
     * Holds the entry text before a translation and the translated text after showResult; copy,
     * share and translate all read from it.
     */
    public TextView sourceText;

    public ProgressBar progressBar;



    /**
     * Set only when the arguments hold a non-null item; onClick opens the dialog only if both are
     * non-null.
     */
    public String headerText,bodyText;
    /**
     * The keys "category12" and "catName" must match the ones onViewCreated reads back, or the
     * item and name come back null.
     */
    public static DetailFragment newInstance(CategoryItem item, String catName)
    {
        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("category12", item);
        bundle.putString("catName", catName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // layoutStyle 0 picks the original layout; any other value picks the new one.
        int layoutResId = AppUtils.layoutStyle == 0 ?
                R.layout.fragment_detail :
                R.layout.fragment_detail_new;
        return inflater.inflate(layoutResId, container, false);
    }


    /**
     * Without an arguments bundle it only calls AppUtils.goBack and wires no listeners. With a
     * bundle but a null item, the listeners are still wired, but headerText and bodyText stay
     * null, so tapping translate does nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {

            CategoryItem item = bundle.getParcelable("category12");
            String catname=bundle.getString("catName");
            if (item != null)
            {
                TextView textView = view.findViewById(R.id.txtTitle);
                textView.setText(catname);

                TextView toptext = view.findViewById(R.id.toptext);
                // toString() on the parsed Html keeps only the characters, so headerText is the
                // plain title; this plain string is also what the dialog later translates.
                headerText=Html.fromHtml("<b>"+"<font color='#049094'>"+item.title+"</font>"+"</b>").toString();
                toptext.setText(headerText);

                // After parsing, each <br> becomes a line break, so bodyText is the text, a blank
                // line, then the example.
                TextView bottomtext = view.findViewById(R.id.bottomtext);
                // A null example is concatenated as the text "null".
                bodyText=Html.fromHtml(item.text+"<br><br>"+item.example).toString();
                bottomtext.setText(bodyText);
            }

            // swallows clicks so they do not reach the views underneath
            view.findViewById(R.id.mainView).setOnClickListener(v -> {

            });

            languageAdapter = new LanguageSpinnerAdapter(activity, Languages.ids, Languages.names);

            view.findViewById(R.id.backIcon).setOnClickListener(this::onBackClicked);

            // Routed to this fragment's onClick, which checks the view id before acting.
            view.findViewById(R.id.rlTranslate).setOnClickListener(this);
        }
        else
            AppUtils.goBack(activity);

    }


    private void onBackClicked(View view)
    {
        AppUtils.goBack(activity);
    }

    /**
     * Argument order is text, then target index, then source index. Empty text or no network only
     * shows a toast and changes no views. Otherwise the button is hidden and the progress bar
     * shown, and only showResult hides the bar again.
     */
    public final void translateText(String text, int targetLanguageIndex, int sourceLanguageIndex)
    {
        if (TextUtils.isEmpty(text))
        {
            AppUtils.showToast(activity, "No Text To Translate");
            return;
        }

        if (NetworkChecker.getInstance(this.activity).isOnline(activity) == false)
        {
            AppUtils.showToast(activity, "No Internet Connection");
            return;
        }
        else
        {
            translateButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            if (AppUtils.isWebTranslate())
            {
                // Both indexes must be valid for Languages.names; the dialog passes the spinner
                // position as target and 21 as source.
                String sourceLang = Languages.names[sourceLanguageIndex];
                String targetLang = Languages.names[targetLanguageIndex];
                // Languages.names entries are mapped through AppUtils.languageCodes before going
                // into the request URL.
                String sourceLangCode = AppUtils.languageCodes.get(sourceLang);
                String targetLangCode = AppUtils.languageCodes.get(targetLang);

                String link = AppUtils.formatUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s", text, targetLangCode, sourceLangCode);
                // The callback keeps the indexes, names, codes and text so its later methods can
                // save history or fall back without this method's locals.
                translationFetcher.fetchTranslation(link, new TranslateCallback(sourceLanguageIndex, targetLanguageIndex, sourceLang, targetLang, text, sourceLangCode, targetLangCode));
            }
            else
            {
                // Detaches any earlier task first so that only the new task's result updates the
                // dialog.
                cancelTranslation();
                currentTask = new SubmitTask(appDatabase, targetLanguageIndex, sourceLanguageIndex, 2);
                currentTask.setListener(s -> showResultAsync(s));
                currentTask.execute(text);
            }
        }
    }

    /**
     * Shared by translateText and both callbacks' onNoResult; each of them replaces it only after
     * cancelTranslation has detached the previous one.
     */
    public SubmitTask currentTask;





    /**
     * Handles the web response. A non-empty result is saved to history and then shown. No result
     * falls back to SubmitTask. A timeout retries once with FallbackCallback. A connection failure
     * shows an empty result.
     */
    public class TranslateCallback implements TranslationListener
    {
        public final int sourceLanguageIndex, targetLanguageIndex;
        public final String sourceLang, targetLang, text, sourceLangCode, targetLangCode;

        public TranslateCallback(int srcLangIdx, int targetLangIdx, String sourceLang, String targetLang, String text, String sourceLangCode, String targetLangCode)
        {
            this.sourceLanguageIndex = srcLangIdx;
            this.targetLanguageIndex = targetLangIdx;
            this.sourceLang = sourceLang;
            this.targetLang = targetLang;
            this.text = text;
            this.sourceLangCode = sourceLangCode;
            this.targetLangCode = targetLangCode;
        }

        /**
         * Used for the SubmitTask fallback; displayResult serves onResult. All three helpers end
         * in showResult.
         */
        private void displayResultAsync(final String result)
        {
            // If the interstitial manager throws, the catch calls showResult at once, so the
            // progress bar is still cleared.
            AdCloseListener runnable1 = () -> displayResultNow(result);
            try
            {
                InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, runnable1);
            }
            catch (Exception ex)
            {
                showResult(result);
            }
        }

        private void displayResultNow(String result)
        {
            showResult(result);
        }


        private void displayResult(final String result)
        {
            showResult(result);
        }
        @Override
        public void onResult(final String result, String transliteration)
        {

            // An empty string counts as no translation, so nothing is saved. The empty string
            // still goes on to showResult, which then shows the offline toast.
            if (result.equals("") == false)
            {
                // The date is formatted as day-month-year with 12-hour time and an AM/PM marker.
                // Speech codes use the same indexes as Languages.ids, so both arrays need an entry
                // at every index the spinner or the fixed source 21 can reach.
                appDatabase.insertPhraseCheck(Languages.ids[sourceLanguageIndex], Languages.ids[targetLanguageIndex], sourceLang, targetLang, text, result, sourceLangCode, targetLangCode, transliteration, TranslationHelper.formatDate("dd-MM-yyyy hh:mma"), TranslationHelper.speechCodes[sourceLanguageIndex], TranslationHelper.speechCodes[targetLanguageIndex]);
            }
            AdCloseListener runnable2 = () -> displayResult(result);
            try
            {
                InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, runnable2);
            }
            catch (Exception ex2)
            {
                showResult(result);
            }
        }

        @Override
        public void onNoResult()
        {
            // Falls back to the SubmitTask route with the same text and indexes, detaching any
            // older task first.
            cancelTranslation();
            currentTask = new SubmitTask(appDatabase, targetLanguageIndex, sourceLanguageIndex, 2);
            currentTask.setListener(s -> displayResultAsync(s));
            currentTask.execute(this.text);
        }

        @Override
        public void onTimeout()
        {
            // Same template and argument order as the first request, but the template first passes
            // through AppUtils.convertUrl. FallbackCallback's own onTimeout gives up rather than
            // retrying, so at most one retry happens.
            translationFetcher.fetchTranslation(AppUtils.formatUrl(AppUtils.convertUrl("https://clients4.google.com/translate_a/t?client=dict-chrome-ex&sl=%s&tl=%s&dt=t&ie=UTF-8&oe=UTF-8&q=%s"), text, targetLangCode, sourceLangCode), new FallbackCallback(this));
        }

        @Override
        public void onConnectionFailed()
        {
            // An empty result makes showResult toast "No Internet Connection" and leaves the text
            // view blank.
            showResult("");
        }

        /**
         * Behaves like TranslateCallback, but reads every request detail from baseCallback and has
         * no further retry on timeout.
         */
        public class FallbackCallback implements TranslationListener
        {
            /**
             * The callback whose request data this one reuses.
             */
            private TranslateCallback baseCallback;

            public FallbackCallback(TranslateCallback baseCallback)
            {
                this.baseCallback = baseCallback;
            }

            private void displayResultAsync(final String result)
            {
                AdCloseListener runnable1 = () -> displayResultNow(result);
                try
                {
                    InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, runnable1);
                }
                catch (Exception ex)
                {
                    showResult(result);
                }
            }

            private void displayResultNow(String result)
            {
                showResult(result);
            }


            private void displayResult(final String result)
            {
                showResult(result);
            }

            @Override
            public void onResult(final String result, String transliteration)
            {
                // As in TranslateCallback, only a non-empty result is saved, but any result, empty
                // or not, is still shown.
                if (result.equals("") == false)
                {
                    appDatabase.insertPhraseCheck(Languages.ids[baseCallback.sourceLanguageIndex], Languages.ids[baseCallback.targetLanguageIndex], baseCallback.sourceLang, baseCallback.targetLang, baseCallback.text, result, baseCallback.sourceLangCode, baseCallback.targetLangCode, transliteration, TranslationHelper.formatDate("dd-MM-yyyy hh:mma"), TranslationHelper.speechCodes[baseCallback.sourceLanguageIndex], TranslationHelper.speechCodes[baseCallback.targetLanguageIndex]);
                }
                AdCloseListener runnable2 = () -> displayResult(result);
                try
                {
                    InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, runnable2);
                }
                catch (Exception ex2)
                {
                    showResult(result);
                }
            }

            @Override
            public void onNoResult()
            {
                // A second no-result also ends in the SubmitTask route.
                cancelTranslation();
                currentTask = new SubmitTask(appDatabase, baseCallback.targetLanguageIndex, baseCallback.sourceLanguageIndex, 2);
                currentTask.setListener(s -> displayResultAsync(s));
                currentTask.execute(baseCallback.text);
            }

            @Override
            public void onTimeout()
            {
                // A second timeout ends the attempt with the empty result.
                showResult("");
            }

            @Override
            public void onConnectionFailed()
            {
                showResult("");
            }
        }
    }



    /**
     * Needs the dialog's views to be bound. It hides the bar, shows the copy row and hides the
     * spinner row and spinner. It then puts the result into sourceText, so copy and share act on
     * the translation; an empty result also shows a toast.
     */
    public final void showResult(String result)
    {

        if (result.equals(""))
            AppUtils.showToast(activity, "No Internet Connection");

        this.progressBar.setVisibility(View.INVISIBLE);
        this.copyLayout.setVisibility(View.VISIBLE);
        this.spinnerLayout.setVisibility(View.GONE);
        this.languageSpinner.setVisibility(View.INVISIBLE);
        this.sourceText.setText(result);

    }



    public final void showTranslateDialog(String value)
    {
        // Both branches create the same inflater; only the layout differs.
        LayoutInflater inflater;
        int layoutId;
        if (AppUtils.layoutStyle == 0)
        {
            inflater = LayoutInflater.from(activity);
            layoutId = R.layout.dilaog_translate;
        }
        else
        {
            inflater = LayoutInflater.from(activity);
            layoutId = R.layout.dilaog_translate_new;
        }

        // No parent is passed, because the AlertDialog supplies the container through setView.
        View dialogView = inflater.inflate(layoutId, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        LinearLayout btnShare = dialogView.findViewById(R.id.btnShare);
        LinearLayout layoutCopy = dialogView.findViewById(R.id.btnCopy);
        ImageView icon_close = dialogView.findViewById(R.id.icon_close);
        // Rebinding here means a request still running from an earlier dialog writes its result
        // into this newest one.
        sourceText = dialogView.findViewById(R.id.tvToTranslate);
        sourceText.setText(value);

        progressBar = dialogView.findViewById(R.id.translatePro);
        copyLayout = dialogView.findViewById(R.id.layoutCopy);
        spinnerLayout = dialogView.findViewById(R.id.ll_spineer_layout);
        languageSpinner = dialogView.findViewById(R.id.spinner);


        languageSpinner.setAdapter(languageAdapter);
        // Restores the target saved under "DetailFragmentpos", the same key the listener below
        // writes on each selection.
        languageSpinner.setSelection(Preferences.getInstance(activity).getIntPref("DetailFragmentpos"));
        translateButton = dialogView.findViewById(R.id.btnTranslate);
        translateButton.setOnClickListener(DetailFragment.this::onTranslateClicked);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                Preferences.getInstance(activity).setIntPref("DetailFragmentpos",position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        layoutCopy.setOnClickListener(DetailFragment.this::onCopyClicked);
        btnShare.setOnClickListener(DetailFragment.this::onShareClicked);
        // Closing only dismisses the dialog; a request that is still running is not cancelled.
        icon_close.setOnClickListener(v ->
        {
            if (dialog != null)
            {
                dialog.dismiss();
            }

        });

        // A transparent window background leaves only what the inflated layout draws.
        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * The spinner position becomes the target index.
     */
    private void onTranslateClicked(View view)
    {
        // the source language is always the one at index 21
        translateText(this.sourceText.getText().toString(), this.languageSpinner.getSelectedItemPosition(), 21);
    }

    /**
     * The text is trimmed first, so whitespace alone counts as empty. Any exception from the
     * clipboard call is ignored.
     */
    private void onCopyClicked(View view)
    {
        try
        {
            if (TextUtils.isEmpty(this.sourceText.getText().toString().trim()))
                AppUtils.showToast(activity, "No Text To Copy");
            else
            {
                ClipboardHelper.getInstance(activity).copyText(activity, this.sourceText.getText().toString().trim());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The chooser is started only when some activity resolves ACTION_SEND for text/plain;
     * otherwise the tap does nothing.
     */
    private void onShareClicked(View view)
    {
        try
        {
            if (TextUtils.isEmpty(this.sourceText.getText().toString().trim()))
                AppUtils.showToast(activity, "No Text To Share");
            else
            {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_TEXT, this.sourceText.getText().toString().trim());
                if (send.resolveActivity(activity.getPackageManager()) != null)
                {
                    startActivity(Intent.createChooser(send, "Share Text"));
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onClick(View view)
    {
        // Sends the title and body, joined by one newline, as the initial text of the dialog.
        if (view.getId() == R.id.rlTranslate && headerText!=null && bodyText!=null)
        {
                showTranslateDialog(headerText+"\n"+bodyText);
        }


    }

    /**
     * Clears the listener, which also cancels the task if it is still running.
     */
    public final void cancelTranslation()
    {
        // With no task started yet this is a no-op, and currentTask keeps referring to the old
        // task afterwards.
        if (this.currentTask != null) {
            this.currentTask.setListener(null);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaches the listener so a task that finishes after destruction has nothing to call.
        cancelTranslation();
    }


    /**
     * Result path for translateText's own SubmitTask. If the interstitial call throws, the result
     * is shown directly.
     */
    private void showResultAsync(final String result)
    {
        AdCloseListener runnable = () -> showTextOnUi(result);
        try
        {
            InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, runnable);
        }
        catch (Exception ex)
        {
            showResult(result);
        }
    }


    /**
     * The listener target that forwards to showResult.
     */
    private void showTextOnUi(String result)
    {
        showResult(result);
    }




}
