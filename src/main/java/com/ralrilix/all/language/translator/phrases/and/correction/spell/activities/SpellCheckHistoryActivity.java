/*
 * Shows the saved spell-check history as a scrollable list, one row per WordEntry read from
 * AppDatabase once in onCreate. The activity's historyList and the adapter's items are the same
 * list object, so a removal from the row popup or the text dialog changes the list the
 * RecyclerView draws; each removal is followed by a database delete and a full refresh. Each row
 * has copy, share and delete actions in a drop-down popup, a dialog that shows either side's text,
 * and two speaker buttons that stream speech from a URI built by AppUtils. The dialog and
 * mediaPlayer fields are reused across calls, and AppUtils.layoutStyle chooses between two sets of
 * layouts wherever a view is inflated.
 */
package com.ralrilix.all.language.translator.phrases.and.correction.spell.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.base.BaseActivity;
import app.common.AppUtils;
import app.db.AppDatabase;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.NetworkChecker;
import app.spell.model.WordEntry;

import java.util.ArrayList;

public class SpellCheckHistoryActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public HistoryAdapter adapter;
    /**
     * Holds what getSpellChecks returned; the adapter keeps this same reference, so a removal made
     * through either one is seen by both.
     */
    public ArrayList<WordEntry> historyList;
    public AppDatabase database;
    /**
     * Inflated in onCreate so loadNativeBanner can put an ad into its adFrame before the
     * delete-all dialog is first shown.
     */
    public View deleteAllView;
    /**
     * Holds whichever dialog was shown last, either the delete-all confirmation or a row's text
     * dialog; the cancel, confirm and delete handlers dismiss the one stored here.
     */
    public AlertDialog dialog;
    /**
     * Replaced on each playback and released in onDestroy.
     */
    public MediaPlayer mediaPlayer;

    /**
     * True while a speech request is running; speak refuses new requests until completion, an
     * error or a failed prepare sets it back to false.
     */
    public boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layoutStyle of 0 selects the older layouts with the translator background; any other
        // value selects the _new layouts and also sets the status bar colour.
        if (AppUtils.layoutStyle == 0) {
            setContentView(R.layout.activity_history);
            this.findViewById(R.id.mainView).setBackgroundResource(R.drawable.iv_translator_bg);
            deleteAllView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog, null);
        } else {
            setContentView(R.layout.activity_history_new);
            deleteAllView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog_new, null);
            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorbg_new));
        }
        recyclerView = findViewById(R.id.mRecyclerView);
        database = new AppDatabase(activity);
        loadBanner();
        // loadNativeBanner reads deleteAllView, so it has to run after the inflate above.
        loadNativeBanner();
        historyList = new ArrayList<>();
        // Replaces the empty list created on the line above; the null check below covers a null
        // result.
        historyList = database.getSpellChecks();
        findViewById(R.id.backIcon).setOnClickListener(this::onBackClick);
        // When there are no entries, no adapter is created and the message view is shown instead
        // of the list.
        if (historyList != null && historyList.size() > 0) {
            setupRecyclerView();
        } else {
            findViewById(R.id.tvMessage).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.ic_Delete).setOnClickListener(this::onDeleteAllClick);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player frees its native resources when the activity goes away.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    public final void loadBanner() {
        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        // Loads a banner ad into banner_container using the banner_id string resource.
        nativeAdManager.loadBanner(activity, bannerContainer, getString(R.string.banner_id));
    }

    public final void loadNativeBanner() {
        LinearLayout adFrame = deleteAllView.findViewById(R.id.adFrame);
        nativeAdManager.loadNativeAd(activity, getString(R.string.native_banner_id), adFrame, true);
    }

    private void onDeleteAllClick(View view) {
        // adapter is set only when onCreate found entries, so with an empty history the delete-all
        // button does nothing.
        if (adapter != null) {
            showDeleteAllDialog();
        }
    }

    public final void setupRecyclerView() {
        adapter = new HistoryAdapter(historyList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a new popup on every call and drops it under the anchor view; all three actions
     * capture the position that was passed in.
     */
    public void showRowPopup(View anchorView, final int position) {
        View popupView;
        LayoutInflater layoutInflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (AppUtils.layoutStyle == 0) {
            popupView = layoutInflater.inflate(R.layout.popup_filter_layout, null);
        } else {
            popupView = layoutInflater.inflate(R.layout.popup_filter_layout_new, null);
        }
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A touch outside the popup dismisses it; the dismiss listener does nothing.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
        });
        LinearLayout delete = popupView.findViewById(R.id.delete);
        LinearLayout share = popupView.findViewById(R.id.share);
        LinearLayout copy = popupView.findViewById(R.id.copy);
        delete.setOnClickListener(v -> onDeleteRowClick(popupWindow, position, v));
        share.setOnClickListener(v -> onShareRowClick(popupWindow, position, v));
        copy.setOnClickListener(v -> onCopyRowClick(popupWindow, position, v));
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Dismisses the popup, then removes the entry from the database and from the shared list; any
     * exception, such as one from a position outside the list, is swallowed.
     */
    private void onDeleteRowClick(PopupWindow popupWindow, int position, View view) {
        try {
            popupWindow.dismiss();
            if (historyList != null && historyList.size() > 0) {
                if (database != null) {
                    // The row is looked up by index and deleted in the database by its id. The
                    // lookup must happen before the list removal, or it would read the next row.
                    database.deleteSpellCheck(historyList.get(position).id);
                }
                historyList.remove(position);
            }
            if (adapter != null) {
                // A full refresh instead of an item-removal notice, so every remaining row is
                // bound again.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    private void onShareRowClick(PopupWindow popupWindow, int position, View view) {
        try {
            popupWindow.dismiss();
            if (historyList != null && historyList.size() > 0) {
                // The shared text is fromText and translation joined by a newline. The same
                // format is used for copying.
                String str = historyList.get(position).fromText + "\n" + historyList.get(position).translation;
                // For a fromText of "teh" and a translation of "the", str is "teh\nthe", and it is
                // trimmed before it becomes the share extra.
                if (!TextUtils.isEmpty(str)) {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, str.trim());
                    // The chooser is started only when some activity can handle plain-text
                    // ACTION_SEND, so startActivity is not called with no receiver.
                    if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(Intent.createChooser(sendIntent, "Share Text"));
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the same newline-joined text that the share action builds, trimmed, through
     * ClipboardHelper.
     */
    private void onCopyRowClick(PopupWindow popupWindow, int position, View view) {
        try {
            popupWindow.dismiss();
            if (historyList != null && historyList.size() > 0) {
                String str = historyList.get(position).fromText + "\n" +
                        historyList.get(position).translation;
                if (!TextUtils.isEmpty(str)) {
                    ClipboardHelper.getInstance(activity).copyText(activity, str.trim());
                } else {
                    AppUtils.showToast(activity, "No Text To Copy");
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void showDeleteAllDialog() {
        // deleteAllView is normally set in onCreate; if it is null, it is inflated again here with
        // the layout that matches layoutStyle.
        if (deleteAllView == null) {
            if (AppUtils.layoutStyle == 0) {
                deleteAllView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog, null);
            } else {
                deleteAllView = LayoutInflater.from(activity).inflate(R.layout.delete_all_dialog_new, null);
            }
        }
        // The same view is reused every time the dialog opens, and a view can have only one
        // parent, so it is removed from the previous dialog's container before setView; adding a
        // view that still has a parent throws IllegalStateException.
        if (deleteAllView.getParent() != null) {
            ((ViewGroup) deleteAllView.getParent()).removeAllViews();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(deleteAllView);
        builder.setCancelable(true);
        // The new dialog replaces whatever the dialog field held, so btnYes and btnNo dismiss this
        // one.
        dialog = builder.create();

        (deleteAllView.findViewById(R.id.btnYes)).setOnClickListener(this::onDeleteAllConfirm);
        (deleteAllView.findViewById(R.id.btnNo)).setOnClickListener(this::onDeleteCancel);
        dialog.show();
    }

    private void onDeleteCancel(View view) {
        dialog.dismiss();
    }

    /**
     * Clears every spell-check row in the database and then closes the screen instead of
     * refreshing the list.
     */
    private void onDeleteAllConfirm(View view) {
        try {
            dialog.dismiss();
            database.clearSpellCheck();
            AppUtils.showToast(activity, "History Cleared");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws rows from the list it is given and holds the row actions that need the activity: the
     * text dialog, deletion and speech.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same object as historyList, so a removal here is also seen by the activity's popup
         * handlers.
         */
        public final ArrayList<WordEntry> items;

        public HistoryAdapter(ArrayList<WordEntry> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Both branches build the same holder type and differ only in the row layout.
            if (AppUtils.layoutStyle == 0) {
                viewHolder = new ResultViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.my_result_row, parent, false));
            } else {
                viewHolder = new ResultViewHolder(LayoutInflater.from(activity)
                        .inflate(R.layout.my_result_row_new, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A binding error is ignored, so one bad entry does not stop the rest of the list from
            // drawing.
            try {
                if (holder instanceof ResultViewHolder) {
                    ResultViewHolder viewHolder = (ResultViewHolder) holder;
                    viewHolder.bind(items.get(position));
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Shows one side's text with copy, share and delete buttons; the position is captured now
         * and used if delete is pressed.
         */
        public final void showTextDialog(String str, final int position) {
            AlertDialog.Builder builder;
            AlertDialog alertDialog;
            View view;
            if (AppUtils.layoutStyle == 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.dilaog_row_text_show, null);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.dilaog_row_text_show_new, null);
            }
            builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            builder.setCancelable(true);
            alertDialog = builder.create();
            // Stored in the activity's dialog field so deleteItem can dismiss it.
            dialog = alertDialog;

            LinearLayout copy = view.findViewById(R.id.btnCopy);
            LinearLayout share = view.findViewById(R.id.btnShare);
            LinearLayout delete = view.findViewById(R.id.btnDelte);
            TextView textView = view.findViewById(R.id.tv);
            textView.setText(str);
            copy.setOnClickListener(view1 -> copyText(textView, view1));
            delete.setOnClickListener(view1 -> deleteItem(position, view1));
            share.setOnClickListener(view1 -> shareText(textView, view1));
            if (dialog.getWindow() != null) {
                // A transparent window background leaves only the inflated layout visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        private void copyText(TextView textView, View view) {
            try {
                // The trimmed text is checked, so text made only of whitespace is reported as
                // nothing to copy; the dialog stays open after a copy.
                if (TextUtils.isEmpty(textView.getText().toString().trim())) {
                    AppUtils.showToast(activity, "No Text To Copy");
                    return;
                }
                ClipboardHelper.getInstance(activity).copyText(activity, textView.getText().toString().trim());
            } catch (Exception ignored) {
            }
        }

        /**
         * Takes the same steps as onDeleteRowClick but works on items, and it dismisses the text
         * dialog first.
         */
        private void deleteItem(int position, View view) {
            try {
                dialog.dismiss();
                if (items != null && items.size() > 0) {
                    if (database != null) {
                        database.deleteSpellCheck(items.get(position).id);
                    }
                    items.remove(position);
                }
                if (adapter != null) {
                    // adapter is the activity's field, which refers to this adapter once
                    // setupRecyclerView has run.
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }

        private void shareText(TextView textView, View view) {
            try {
                // Unlike copyText, empty text returns without showing a toast.
                if (TextUtils.isEmpty(textView.getText().toString().trim())) {
                    return;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, textView.getText().toString().trim());
                if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(Intent.createChooser(sendIntent, "Share Text"));
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Checks run in order: an empty language code, a request already running, then
         * connectivity; playback starts only when all three pass, and isLoading is set first so
         * taps made during that time are refused.
         */
        public final void speak(String text, String languageCode) {
            try {
                if (languageCode.equals("")) {
                    AppUtils.showToast(activity, "Speak Language not Supported");
                    return;
                }
                if (isLoading) {
                    AppUtils.showToast(activity, "Please wait");
                    return;
                }
                if (NetworkChecker.getInstance(activity).isOnline(activity)) {
                    isLoading = true;
                    // playAudio calls the synchronous prepare(), which fetches the stream, so it
                    // runs on a new thread instead of the main thread.
                    Thread thread = new Thread(() -> playAudio(text, languageCode));
                    thread.start();
                } else {
                    isLoading = false;
                    AppUtils.showToast(activity, "Connection Failed");
                }
            } catch (Exception ignored) {
                isLoading = false;
            }
        }

        private void playAudio(String text, String languageCode) {
            // Each playback releases the player held in the field and replaces it with a new one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(activity, AppUtils.getSpeechUri(text, languageCode));
                // The prepared listener starts playback, and the completion and error listeners
                // clear isLoading so the next speak call is allowed.
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.setOnCompletionListener(this::onSpeechComplete);
                mediaPlayer.setOnErrorListener((player, what, extra) -> onSpeechError(player, what, extra));
                mediaPlayer.prepare();
            } catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
            }
        }

        /**
         * Returning false tells MediaPlayer the error was not handled, so it then calls the
         * completion listener as well.
         */
        private boolean onSpeechError(MediaPlayer mediaPlayer, int what, int extra) {
            isLoading = false;
            return false;
        }

        private void onSpeechComplete(MediaPlayer mediaPlayer) {
            isLoading = false;
        }

        /**
         * Holds one row's views, looked up once when the row is inflated.
         */
        public class ResultViewHolder extends RecyclerView.ViewHolder {
            public final TextView fromText, toText;
            public final ImageView fromFlag, toFlag;
            public final ImageView toSpeak, fromSpeak, moreIcon;

            public ResultViewHolder(View itemView) {
                super(itemView);
                toText = itemView.findViewById(R.id.toText);
                fromFlag = itemView.findViewById(R.id.fromFlag);
                toFlag = itemView.findViewById(R.id.toFlag);
                fromSpeak = itemView.findViewById(R.id.fromSpeak);
                toSpeak = itemView.findViewById(R.id.toSpeak);
                moreIcon = itemView.findViewById(R.id.ic_more);
                fromText = itemView.findViewById(R.id.fromText);
            }

            /**
             * Listeners are set again on every bind so the speak buttons capture the item now
             * shown; the text and more listeners read getAdapterPosition when clicked instead.
             */
            public void bind(final WordEntry item) {
                fromText.setText(item.fromText);
                toText.setText(item.translation);
                AppUtils.loadImage(fromFlag, item.fromFlag);
                AppUtils.loadImage(toFlag, item.toFlag);
                toSpeak.setOnClickListener(view -> speakTranslation(item, view));
                fromSpeak.setOnClickListener(view -> speakSource(item, view));
                fromText.setOnClickListener(this::onFromTextClick);
                toText.setOnClickListener(this::onToTextClick);
                moreIcon.setOnClickListener(this::onMoreClick);
            }

            private void speakTranslation(WordEntry item, View view) {
                // The spoken text is read back from the row's view, trimmed, and paired with
                // item.toSpeechCode. The source side below uses item.fromSpeechCode.
                speak(toText.getText().toString().trim(), item.toSpeechCode);
            }

            private void speakSource(WordEntry item, View view) {
                speak(fromText.getText().toString().trim(), item.fromSpeechCode);
            }

            private void onFromTextClick(View view) {
                String str = fromText.getText().toString().trim();
                // The index comes from getAdapterPosition() when the text is clicked, not when the row is bound.
                showTextDialog(str, getAdapterPosition());
            }

            /**
             * Does the same as onFromTextClick for the translation side.
             */
            private void onToTextClick(View view) {
                String str = toText.getText().toString().trim();
                showTextDialog(str, getAdapterPosition());
            }

            /**
             * getAdapterPosition returns -1 (NO_POSITION) when the row is no longer in the
             * adapter; the popup actions run inside try blocks that swallow any exception this
             * causes.
             */
            private void onMoreClick(View view) {
                try {
                    showRowPopup(moreIcon, getAdapterPosition());
                } catch (Exception ignored) {
                }
            }
        }
    }
}
