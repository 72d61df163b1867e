/*
 * Runs a grammar check on the typed text and shows each mistake as a row, with that mistake's
 * replacements in a nested list. A tap on the check button goes through the ad manager, whose
 * callback starts checkSentences. That method hides the button, shows the progress bar and runs a
 * new GrammarCheckTask, whose listener fills SentenceAdapter. For layout style 1 the listener also
 * builds resultText, which share and copy read. The check relies on activity, set in onCreate, and
 * rootView, set in onViewCreated.
 */
package app.translator.language.phrases.grammar.correction.tools.main.sentence;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.InterstitialAdManager;
import app.callbacks.BooleanCallback;
import app.common.AppUtils;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.KeyboardHelper;
import app.helpers.system.NetworkChecker;
import app.grammar.listener.ResultListener;
import app.grammar.remote.GrammarCheckTask;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import java.util.List;

/**
 * Sends the typed text for a grammar check and lists the mistakes found. layoutStyle picks the
 * layout, and only version 1 has back, share and copy.
 */
public class SentenceCheckFragment extends Fragment {

    public EditText inputText;
    public SentenceAdapter resultAdapter;
    public ProgressBar progressBar;
    /**
     * The most recent task; onDestroy detaches its listener.
     */
    public GrammarCheckTask checkTask;
    public AppCompatActivity activity;
    /**
     * This is the host activity itself, cast in onCreate. It is told true when the back icon is
     * tapped.
     */
    public BooleanCallback callback;

    /**
     * Text for share and copy. It starts empty, is emptied at each new check and is filled only
     * for layout style 1 when mistakes come back.
     */
    public String resultText = "";
    public View rootView;

    private void retryCheck() {
        checkSentences();
    }

    private void onCheckClicked(View v) {
        try {
            // The check is started from the callback given to showInterstitialOnClickA, not here
            // directly. Any exception from the ad manager is swallowed, so the tap then shows no
            // error.
            InterstitialAdManager.getInstance().showInterstitialOnClickA(activity, () -> retryCheck());
        } catch (Exception ex) {

        }
    }

    private void onBackClicked(View v) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    private void onShareClicked(View v) {
        this.shareText(resultText);
    }

    private void onCopyClicked(View v) {
        this.copyText(resultText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Style 0 inflates the original layout; any other value inflates the new one.
        return inflater.inflate(AppUtils.layoutStyle == 0 ? R.layout.fragment_sentence_check : R.layout.fragment_sentence_check_new, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkTask != null) {
            // Detaches the results callback, which touches this fragment's views, from the last
            // task started.
            checkTask.setListener(null);
        }
    }

    public final void shareText(String text) {
        // The trimmed text goes to a chooser. Any exception is swallowed, so a failure shows
        // nothing.
        try {
            if (TextUtils.isEmpty(text)) {
                AppUtils.showToast(activity, "No Text To Share");
                return;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
            // Only share if some app can handle the intent
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(Intent.createChooser(shareIntent, "Share Text"));
            }

        } catch (Exception e) {

        }
    }

    public final void copyText(String text) {
        try {
            // Unlike shareText, this trims before the emptiness check, so whitespace-only text
            // gets the toast.
            if (TextUtils.isEmpty(text.trim())) {
                AppUtils.showToast(activity, "No Text To Copy");
                return;
            }

            ClipboardHelper.getInstance(activity).copyText(activity, text.trim());
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be stored before any check, since checkSentences and its listener find tvCheck
        // through rootView.
        rootView = view;
        setupViews(rootView);
        rootView.findViewById(R.id.tvCheck).setOnClickListener(v -> {
            onCheckClicked(v);
        });

        // Back, share and copy are wired only for style 1. In other styles resultText is never
        // filled, so there would be nothing to share.
        if (AppUtils.layoutStyle == 1) {
            rootView.findViewById(R.id.icon_back_frag).setOnClickListener(v -> {
                onBackClicked(v);
            });
        }
        if (AppUtils.layoutStyle == 1) {
            rootView.findViewById(R.id.rlToShare).setOnClickListener(v -> {
                onShareClicked(v);
            });
            rootView.findViewById(R.id.rlToCopy).setOnClickListener(v -> {
                onCopyClicked(v);
            });
        }

    }

    public final void checkSentences() {
        // The keyboard is hidden first, even when the check goes no further.
        KeyboardHelper.getInstance(activity).hideKeyboard(activity, inputText);
        if (NetworkChecker.getInstance(activity).isOnline(activity)) {
            // The test is on the trimmed text, so whitespace-only input is rejected.
            if (TextUtils.isEmpty(inputText.getText().toString().trim())) {
                AppUtils.showToast(activity, "Please enter sentence first");
            } else {
                // Old rows and text are cleared before the request, so stale results are not shown
                // or shared while the new check runs.
                resultAdapter.setItems(null);
                resultText = "";

                // INVISIBLE rather than GONE keeps the button's space in the layout.
                rootView.findViewById(R.id.tvCheck).setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                checkTask = new GrammarCheckTask();
                checkTask.setListener(new ResultListener() {
                    @Override
                    public void onResults(List<Mistake> results) {
                        // Both views are restored first on every outcome, so the button comes back
                        // even after a failed check.
                        progressBar.setVisibility(View.INVISIBLE);
                        rootView.findViewById(R.id.tvCheck).setVisibility(View.VISIBLE);

                        // null gets "Try Again", a non-empty list fills the rows, and an empty
                        // list gets "No Error Found".
                        if (results == null) {
                            AppUtils.showToast(activity, "Try Again");
                        } else if (results.size() > 0) {
                            resultAdapter.setItems(results);

                            if (AppUtils.layoutStyle == 1) {
                                // Build the text used for sharing and copying
                                resultText = "";
                                if (results.size() > 0) {
                                    for (int j = 0; j < results.size(); j++) {
                                        // For one mistake with type "Spelling", message "m",
                                        // source "s", head "h" and replacements ["a","b"], the
                                        // text is "\nSpelling\nm\ns\nh\na\nb". The leading newline
                                        // is removed by the trim in shareText and copyText.
                                        resultText = resultText + "\n" + results.get(j).type + "\n" + results.get(j).message + "\n" + results.get(j).source + "\n" + results.get(j).head;
                                        if (results.get(j).replacements != null && results.get(j).replacements.size() > 0) {
                                            for (int k = 0; k < results.get(j).replacements.size(); k++) {
                                                resultText = resultText + "\n" + results.get(j).replacements.get(k).toString();
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            // No grammar mistake found
                            resultText = "";
                            AppUtils.showToast(activity, "No Error Found");
                        }
                    }
                });

                // The trimmed text is sent, matching the emptiness check above.
                checkTask.execute(inputText.getText().toString().trim());
            }
        } else {
            AppUtils.showToast(activity, "Internet Not Available");
        }

    }

    /**
     * Uses activity for the list's layout manager, so onCreate must have run first, as it does
     * before onViewCreated. A fresh SentenceAdapter is made each time the view is created.
     */
    public final void setupViews(View view) {
        view.findViewById(R.id.mainView).setOnClickListener(v -> {
            // Just to avoid fragment clicks

        });
        inputText = view.findViewById(R.id.text);
        progressBar = view.findViewById(R.id.progressBar);
        RecyclerView resultView = (RecyclerView) view.findViewById(R.id.recycler_view);
        resultAdapter = new SentenceAdapter();
        resultView.setLayoutManager(new LinearLayoutManager(activity));
        resultView.setAdapter(resultAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be both an AppCompatActivity and a BooleanCallback, or these casts throw
        // ClassCastException.
        activity = (AppCompatActivity) getActivity();
        callback = (BooleanCallback) getActivity();
    }

    /**
     * Shows the current mistake list, and a null list shows no rows.
     */
    public class SentenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public List<Mistake> items;

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Any exception while binding is swallowed, and the row is left as it was.
            try {
                if (holder instanceof SentenceHolder) {
                    final SentenceHolder viewHolder = (SentenceHolder) holder;
                    viewHolder.bind(items.get(position));
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored; the row layout follows layoutStyle, as the fragment layout
            // does.
            if (AppUtils.layoutStyle == 0) {
                return new SentenceHolder(LayoutInflater.from(activity).inflate(R.layout.sentence_row_item, parent, false));
            } else {
                return new SentenceHolder(LayoutInflater.from(activity).inflate(R.layout.sentence_row_item_new, parent, false));
            }

        }

        /**
         * Keeps the list by reference and redraws every row. Passing null empties the list view.
         */
        public void setItems(List<Mistake> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public class SentenceHolder extends RecyclerView.ViewHolder {

            public final TextView messageView;
            public final TextView typeView;
            public final TextView headView;
            public final RecyclerView subList;
            public final TextView sourceView;
            public final TextView replaceView;

            public SentenceHolder(View v) {
                super(v);
                messageView = (TextView) v.findViewById(R.id.mistake_message);
                sourceView = (TextView) v.findViewById(R.id.mistake_source);
                typeView = (TextView) v.findViewById(R.id.mistakeType);
                headView = (TextView) v.findViewById(R.id.head);
                subList = (RecyclerView) v.findViewById(R.id.rvSub);
                replaceView = v.findViewById(R.id.replace);
            }

            /**
             * Head, type and source are hidden when null or empty, but all four texts are set
             * either way, and the message view is never hidden.
             */
            public void bind(Mistake mistake) {
                if (TextUtils.isEmpty(mistake.head)) {
                    headView.setVisibility(View.GONE);
                } else {
                    headView.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(mistake.type)) {
                    typeView.setVisibility(View.GONE);
                } else {
                    typeView.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(mistake.source)) {
                    sourceView.setVisibility(View.GONE);
                } else {
                    sourceView.setVisibility(View.VISIBLE);
                }

                headView.setText(mistake.head);
                messageView.setText(mistake.message);
                sourceView.setText(mistake.source);
                typeView.setText(mistake.type);

                subList.setLayoutManager(new LinearLayoutManager(activity));

                // Null replacements hide the label and drop the adapter, so a reused row does not
                // keep an earlier mistake's list. An empty list still shows the label, with no
                // rows under it.
                if (mistake.replacements == null) {
                    replaceView.setVisibility(View.GONE);
                    subList.setAdapter(null);
                } else {
                    replaceView.setVisibility(View.VISIBLE);
                    subList.setAdapter(new SubstitutionAdapter(mistake.replacements));
                }

            }
        }
    }

    /**
     * Lists one mistake's replacement strings, keeping the given list as it is. A null list shows
     * no rows.
     */
    public class SubstitutionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final List<String> items;

        public SubstitutionAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Exceptions while binding are swallowed.
            try {
                if (holder instanceof SubstitutionHolder) {
                    SubstitutionHolder viewHolder = (SubstitutionHolder) holder;
                    viewHolder.textView.setText(items.get(position));

                }
            } catch (Exception ex) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row layout follows layoutStyle, like the fragment and mistake rows.
            if (AppUtils.layoutStyle == 0) {
                return new SubstitutionHolder(LayoutInflater.from(activity).inflate(R.layout.replacement_row_item, parent, false));
            } else {
                return new SubstitutionHolder(LayoutInflater.from(activity).inflate(R.layout.replacement_row_item_new, parent, false));
            }
        }

        public class SubstitutionHolder extends RecyclerView.ViewHolder {
            public final TextView textView;

            public SubstitutionHolder(View v) {
                super(v);

                this.textView = (TextView) v.findViewById(R.id.text);
            }


        }
    }
}
