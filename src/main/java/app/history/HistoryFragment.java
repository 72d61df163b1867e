/*
 * Shows the saved history of translated phrases as a list and lets the user play either side
 * aloud, copy, share or delete one entry, or clear the whole history. onViewCreated reads the
 * phrases from the database into historyList and hands that same list to HistoryAdapter. The popup
 * menu handlers and the adapter's text dialog both remove from that one shared list and then
 * refresh with notifyDataSetChanged. Playback runs through speakText and playAudio inside the
 * adapter, which share the isSpeaking flag and the single mediaPlayer field with onDestroyView.
 * Every inflated view repeats the same layoutStyle choice between the two layout sets.
 */
package app.history;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.base.BaseFragment;
import app.common.AppUtils;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.NetworkChecker;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Phrase;

import java.util.ArrayList;

/**
 * Screen listing saved translation history. AppUtils.layoutStyle 0 selects the original layouts and
 * any other value selects the "_new" variants, so each pair of layouts must share the same view ids.
 */
public class HistoryFragment extends BaseFragment {
    /**
     * Blocks overlapping playback. It is set before the audio thread starts and cleared on
     * completion, on player error, on any exception while starting, or when onDestroyView
     * releases the player.
     */
    public boolean isSpeaking = false;
    public RecyclerView recyclerView;
    public RelativeLayout mainView;
    /**
     * Stays null until setupRecyclerView runs, which happens only when the loaded history has at
     * least one entry. The delete icon checks for null to decide whether to open the clear dialog.
     */
    public HistoryAdapter adapter;
    /**
     * Once setupRecyclerView runs, this is the same instance as adapter.items, because the adapter
     * keeps the reference it is given. Removals made here or through the adapter's dialog
     * therefore change what the list shows.
     */
    public ArrayList<Phrase> historyList;
    /**
     * Replaced on each playback by playAudio, which runs on a background thread, and released in
     * onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Inflated in onViewCreated before loadNativeAd runs, because the ad is placed inside this
     * view. showClearHistoryDialog reuses it.
     */
    public View deleteAllDialogView;
    /**
     * Holds whichever dialog was created last, either by openTextDialog or by
     * showClearHistoryDialog. Their button handlers dismiss through this field, so they always act
     * on the most recent dialog.
     */
    public AlertDialog alertDialog;

    /**
     * An empty public no-argument constructor lets the platform re-create the fragment from saved
     * state.
     */
    public HistoryFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onDestroyView() {
        // The player exists only after a playback has started, because playAudio is the only place
        // that creates it.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // reset() keeps the completion listener from firing, so the flag is cleared here.
            isSpeaking = false;
        }
        super.onDestroyView();
    }

    public final void loadNativeAd() {
        // Puts a native ad into the adFrame inside the clear-history dialog view, so
        // deleteAllDialogView must already be inflated. That is why onViewCreated calls this last.
        nativeAdManager.loadNativeAd(activity, getString(R.string.native_banner_id), (LinearLayout) deleteAllDialogView.findViewById(R.id.adFrame), true);
    }

    public final void setupRecyclerView() {
        // The adapter receives historyList itself, not a copy, so later removals from historyList
        // are seen by the adapter.
        adapter = new HistoryAdapter(historyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        mainView = view.findViewById(R.id.mainView);
        ImageView ic_delete = view.findViewById(R.id.ic_Delete);
        TextView tvMessage = view.findViewById(R.id.tvMessage);

        // Consumes clicks so they do not reach views underneath
        mainView.setOnClickListener(view1 -> {
        });

        // Style 0 sets a background image on the main view. Any other style instead colours both
        // the status bar and the header.
        if (AppUtils.layoutStyle == 0) {
            view.findViewById(R.id.mainView).setBackgroundResource(R.drawable.iv_translator_bg);
        } else {
            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorbg_new));
            view.findViewById(R.id.head).setBackgroundColor(ContextCompat.getColor(activity, R.color.colorbg_new));
        }

        // The empty list is replaced at once by the database result, which may be null; the check
        // further down handles that case.
        historyList = new ArrayList<>();
        historyList = appDatabase.getPhrasesChecks();
        view.findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.goBack(activity);
            }
        });

        // The dialog view is inflated now, with no parent, so loadNativeAd can find adFrame inside
        // it before any dialog is shown.
        if (AppUtils.layoutStyle == 0) {
            deleteAllDialogView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog, null);
        } else {
            deleteAllDialogView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog_new, null);
        }

        // When the result is null or empty, only the message is shown, and adapter and the list
        // view stay unset.
        if (historyList != null && historyList.size() > 0) {
            setupRecyclerView();
        } else {
            tvMessage.setVisibility(View.VISIBLE);
        }
        ic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null adapter means the history was empty when the screen opened, so the clear
                // dialog never opens in that case.
                if (adapter != null) {
                    showClearHistoryDialog();
                }
            }
        });

        loadNativeAd();
    }

    /**
     * Opens a small menu below the given anchor with delete, share and copy actions for one entry.
     * The position is captured when the menu opens, and all three handlers index historyList with
     * it.
     */
    public void showItemMenu(View anchorView, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView;
        if (AppUtils.layoutStyle == 0) {
            popupView = inflater.inflate(R.layout.popup_filter_layout, null);
        } else {
            popupView = inflater.inflate(R.layout.popup_filter_layout_new, null);

        }
        PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The background drawable is set so that setOutsideTouchable can dismiss the popup when
        // the user touches outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        LinearLayout delete = popupView.findViewById(R.id.delete);
        LinearLayout share = popupView.findViewById(R.id.share);
        LinearLayout copy = popupView.findViewById(R.id.copy);

        // Each handler dismisses the popup before acting on the entry.
        delete.setOnClickListener(view -> deleteItem(popupWindow, position, view));

        share.setOnClickListener(view -> shareItem(popupWindow, position, view));

        copy.setOnClickListener(view -> copyItem(popupWindow, position, view));

        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Renders each Phrase as a row with both texts, both flags and speak buttons. It also hosts
     * the text dialog and audio playback, which its view holders call.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final ArrayList<Phrase> items;

        public HistoryAdapter(ArrayList<Phrase> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Any exception while binding is swallowed, so that row's views keep whatever the
            // previous bind set.
            try {
                if (holder instanceof HistoryViewHolder) {
                    ((HistoryViewHolder) holder).bind(items.get(position));
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout variant is chosen each time a holder is created, so both row layouts need
            // the ids the holder looks up.
            if (AppUtils.layoutStyle == 0) {
                return new HistoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.my_result_row, parent, false));
            } else {
                return new HistoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.my_result_row_new, parent, false));
            }
        }


        /**
         * Caches the row's views once per holder. bind then reuses them for every item the holder
         * shows.
         */
        public class HistoryViewHolder extends RecyclerView.ViewHolder {

            public final TextView toText;
            public final ImageView fromFlag;
            public final ImageView toFlag;
            public final ImageView fromSpeak;
            public final ImageView toSpeak;
            public final TextView fromText;
            public final ImageView moreButton;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                toText = itemView.findViewById(R.id.toText);
                fromFlag = itemView.findViewById(R.id.fromFlag);
                toFlag = itemView.findViewById(R.id.toFlag);
                fromSpeak = itemView.findViewById(R.id.fromSpeak);
                toSpeak = itemView.findViewById(R.id.toSpeak);
                fromText = itemView.findViewById(R.id.fromText);
                moreButton = itemView.findViewById(R.id.ic_more);
            }

            /**
             * Speaks the trimmed text currently shown in the view, using the item's target speech
             * code. speakFromText does the same for the source side.
             */
            private void speakToText(Phrase item, View v) {
                speakText(toText.getText().toString().trim(), item.toSpeechCode);
            }

            private void speakFromText(Phrase item, View v) {
                speakText(fromText.getText().toString().trim(), item.fromSpeechCode);
            }

            /**
             * Passes the holder's current position, not the position at bind time. Any exception
             * from opening the menu is swallowed.
             */
            private void showItemMenu(View view) {
                try {
                    HistoryFragment.this.showItemMenu(moreButton, getAdapterPosition());
                } catch (Exception ignored) {
                }
            }

            /**
             * Listeners are set again on every bind so each one captures the item now shown. The
             * text-tap listeners read the adapter position at click time.
             */
            public void bind(Phrase item) {
                fromText.setText(item.fromText);
                toText.setText(item.toText);
                AppUtils.loadImage(fromFlag, item.fromFlag);
                AppUtils.loadImage(toFlag, item.toFlag);
                toSpeak.setOnClickListener(view -> speakToText(item, view));
                fromSpeak.setOnClickListener(view -> speakFromText(item, view));
                fromText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = fromText.getText().toString().trim();
                        openTextDialog(text, getAdapterPosition());
                    }
                });
                toText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = toText.getText().toString().trim();
                        openTextDialog(text, getAdapterPosition());

                    }
                });
                moreButton.setOnClickListener(view -> showItemMenu(view));
            }
        }

        /**
         * Shows one side's text in a dialog with copy, share and delete buttons. adapterPosition
         * is fixed when the dialog opens, and delete removes the whole entry at that position, not
         * just the shown side.
         */
        public final void openTextDialog(String text, int adapterPosition) {
            View view;
            if (AppUtils.layoutStyle == 0) {

                view = LayoutInflater.from(activity).inflate(R.layout.dilaog_row_text_show, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.dilaog_row_text_show_new, null);

            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setCancelable(true);
            alertDialog = builder.create();
            LinearLayout btnCopy = view.findViewById(R.id.btnCopy);
            LinearLayout btnShare = view.findViewById(R.id.btnShare);
            LinearLayout btnDelete = view.findViewById(R.id.btnDelte);
            TextView tv = view.findViewById(R.id.tv);
            tv.setText(text);
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String text = tv.getText().toString().trim();
                        // Empty text only shows a toast and copies nothing.
                        if (TextUtils.isEmpty(text)) {
                            AppUtils.showToast(activity, "No Text To Copy");
                            return;
                        }
                        ClipboardHelper.getInstance(activity).copyText(activity, text);
                    } catch (Exception ignored) {
                    }
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String text = tv.getText().toString().trim();
                        // Sharing silently does nothing when the text is empty.
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        // resolveActivity returns null when no app handles ACTION_SEND, and in
                        // that case nothing is started.
                        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(Intent.createChooser(sendIntent, "Share Text"));
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The dialog is closed first, so it goes away even if the deletion below
                        // throws.
                        alertDialog.dismiss();
                        if (items != null && items.size() > 0) {

                            // The database row is deleted by the entry's id before the entry
                            // leaves the list, because the id is read from that entry.
                            if (appDatabase != null) {
                                appDatabase.deletePhrasesCheck(items.get(adapterPosition).id);
                            }
                            items.remove(adapterPosition);
                        }
                        if (adapter != null) {
                            // Refreshes every row, so positions held by open holders are
                            // recomputed on the next bind.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            // A transparent window background lets only the inflated layout's own drawing show.
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
            alertDialog.show();
        }

        /**
         * Checks run in order: an empty language code shows an unsupported toast, a playback in
         * progress shows "Please wait", and being offline shows a failure toast. Otherwise the
         * flag is set and playback starts on a new thread. For example, two quick taps on a speak
         * button: the first sets isSpeaking to true before its thread starts, so the second sees
         * true and only shows the toast.
         */
        public final void speakText(String text, String languageCode) {
            try {
                // A null code throws here, and the catch below clears the flag.
                if (languageCode.equals("")) {
                    AppUtils.showToast(activity, "Speak Language Does not Supported");
                    return;
                }
                if (isSpeaking) {
                    AppUtils.showToast(activity, "Please wait");
                    return;
                }
                boolean online = NetworkChecker.getInstance(activity).isOnline(activity);
                if (online) {
                    // The flag is set on the calling thread before the worker starts, so a second
                    // tap cannot start a second worker.
                    isSpeaking = true;
                    Thread thread = new Thread(() -> {
                        playAudio(text, languageCode);
                    });
                    thread.start();

                } else {
                    isSpeaking = false;
                    AppUtils.showToast(activity, "Connection Failed");
                }
            } catch (Exception ignored) {
                isSpeaking = false;
            }
        }

        /**
         * Each call releases the previous player and stores a new one in the shared field, which
         * onDestroyView releases.
         */
        private void playAudio(String text, String languageCode) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // Runs on the worker thread that speakText starts, and the field is written from
            // there.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(activity, AppUtils.getSpeechUri(text, languageCode));
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isSpeaking = false;
                    }
                });
                // Returning false makes MediaPlayer also call the completion listener, which
                // clears the flag again.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        isSpeaking = false;
                        return false;
                    }
                });
                // prepare() is synchronous and loads the data from the speech URI before it
                // returns, which is why playAudio runs off the main thread. The player is started
                // only from the prepared listener.
                mediaPlayer.prepare();
            } catch (Exception e) {
                // Any failure clears the flag so later taps are not blocked.
                isSpeaking = false;
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a confirmation dialog around the reused deleteAllDialogView, inflating it first if it
     * is null. Yes clears the database, refreshes the list, shows a toast and leaves the screen
     * through goBack. No only closes the dialog.
     */
    public final void showClearHistoryDialog() {
        if (deleteAllDialogView == null) {
            if (AppUtils.layoutStyle == 0) {
                deleteAllDialogView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog, null);
            } else {
                deleteAllDialogView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog_new, null);
            }
        }
        // A view can have only one parent. Detaching it from the previous dialog's container lets
        // setView attach it again when this dialog is shown.
        if (deleteAllDialogView.getParent() != null) {
            ((ViewGroup) deleteAllDialogView.getParent()).removeAllViews();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(deleteAllDialogView);
        builder.setCancelable(true);
        alertDialog = builder.create();
        deleteAllDialogView.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alertDialog.dismiss();
                    // The whole phrase history is removed from the database here. The list in
                    // memory is not touched before goBack runs.
                    appDatabase.clearPhrasesCheck();
                    adapter.notifyDataSetChanged();
                    AppUtils.showToast(activity, "History Cleared");
                    AppUtils.goBack(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        deleteAllDialogView.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes the entry at the popup's position, first from the database by its id and then from
     * historyList, and then redraws every row. For example, with three entries and position 1, the
     * middle entry's id is deleted and the list shrinks to two.
     */
    private void deleteItem(PopupWindow popupWindow, int position, View view) {
        try {
            popupWindow.dismiss();
            if (historyList != null && historyList.size() > 0) {
                if (appDatabase != null) {
                    appDatabase.deletePhrasesCheck(historyList.get(position).id);
                }
                historyList.remove(position);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares the source and target texts joined by a newline and trimmed, through the system
     * chooser when an app can take ACTION_SEND.
     */
    private void shareItem(PopupWindow popupWindow, int position, View view) {
        try {
            popupWindow.dismiss();
            if (historyList != null && historyList.size() > 0) {
                String text = historyList.get(position).fromText + "\n" + historyList.get(position).toText;
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
                if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(Intent.createChooser(sendIntent, "Share Text"));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the same newline-joined, trimmed pair of texts that shareItem sends, using the
     * clipboard helper.
     */
    private void copyItem(PopupWindow popupWindow, int position, View view) {
        try {
            popupWindow.dismiss();
            if (historyList != null && historyList.size() > 0) {
                String text = historyList.get(position).fromText + "\n" + historyList.get(position).toText;
                if (TextUtils.isEmpty(text)) {
                    AppUtils.showToast(activity, "No Text To Copy");
                    return;
                }
                ClipboardHelper.getInstance(activity).copyText(activity, text.trim());
            }
        } catch (Exception ignored) {
        }
    }
}
