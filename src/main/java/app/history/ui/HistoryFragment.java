/*
 * Shows either stored translation history or favourites in a list, chosen by the "type" argument
 * that newInstance stores and onViewCreated reads before loading rows through
 * appDatabase.getHistory(false or true). Each row shows both texts and flags, plays either text as
 * speech through one shared MediaPlayer guarded by isSpeaking, opens a text dialog with copy,
 * share and delete, and offers a popup menu with the same actions on the whole pair. The clear-all
 * icon opens a confirm dialog built from dialogView, which onViewCreated inflates before
 * loadNativeAd fills its ad frame. The fragment and its inner adapter share items, confirmDialog,
 * type and the player, so a deletion updates both the store and the list the adapter reads. Back
 * and clear-all navigation depend on AppUtils.layoutStyle: style 0 leaves through AppUtils.goBack,
 * other styles report to the hosting activity through listener.
 */
package app.history.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import app.ads.InterstitialAdManager;
import app.base.BaseFragment;
import app.callbacks.BooleanCallback;
import app.common.AppUtils;
import app.db.model.HistoryRow;
import app.helpers.system.ClipboardHelper;
import app.helpers.system.NetworkChecker;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment {
    /**
     * Holds whichever dialog was built last, either the clear-all confirmation from
     * showDeleteDialog or the row text dialog from showTextDialog; the adapter's deleteItem
     * dismisses the text dialog through this field.
     */
    private AlertDialog confirmDialog;

    /**
     * Clear-all dialog content, inflated in onViewCreated and reused by showDeleteDialog;
     * loadNativeAd places the native ad inside it, so it must exist before loadNativeAd runs.
     */
    private View dialogView;
    TextView tv_toolBar;
    RelativeLayout head;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private ArrayList<HistoryRow> items;
    /**
     * "history" selects the results table; every branch treats any other value as favourites.
     * Replaced by the "type" argument in onViewCreated when arguments exist.
     */
    String type = "history";
    /**
     * Host activity, cast in onActivityCreated; read only when layoutStyle isn't 0, and a null
     * listener makes those paths return without doing anything.
     */
    private BooleanCallback listener;
    TextView tvMessage;

    /**
     * At most one player is kept: playSpeech releases the previous one before creating the next,
     * and onDestroyView releases the last.
     */
    private MediaPlayer mediaPlayer;
    /**
     * One flag for every row: only one clip, from either side of any row, can play at a time.
     * Cleared on completion, error, any failure while starting, or when onDestroyView releases the
     * player.
     */
    private boolean isSpeaking = false;

    /**
     * Handler for the dialog's "No" button; the unused View parameter lets it be passed as a
     * click-listener method reference.
     */
    private void dismissDeleteDialog(View view) {
        confirmDialog.dismiss();
    }

    private void goBack() {
        AppUtils.goBack(activity);
    }

    /**
     * Posts goBack 100 ms later on a Handler tied to the calling thread's looper; used from the
     * interstitial callback.
     */
    private void goBackDelayed() {
        new Handler().postDelayed(() -> goBack(), 100);
    }

    /**
     * Four cases: history with style 0 goes back at once; favourites with style 0 first shows an
     * interstitial and goes back 100 ms after its callback; with any other style both types report
     * true to the listener and leave navigation to the activity.
     */
    private void onBackClicked(View view) {
        if (type.equals("history")) {
            if (AppUtils.layoutStyle == 0) {
                AppUtils.goBack(activity);
            } else {
                if (listener == null) {
                    return;
                }
                listener.onResult(true);
            }
        } else {
            if (AppUtils.layoutStyle == 0) {
                InterstitialAdManager.getInstance().showInterstitial(activity, () -> goBackDelayed());
            } else {
                if (listener == null) {
                    return;
                }
                listener.onResult(true);
            }
        }
    }

    /**
     * adapter is set only when the list had rows at creation, so with an empty list the delete
     * icon does nothing.
     */
    private void onDeleteClicked(View view) {
        if (adapter != null) {
            showDeleteDialog();
        }
    }

    /**
     * Copies the row's source and translation joined by a newline, trimmed. The popup is dismissed
     * first so it closes even when the lookup throws; any exception, such as a position no longer
     * in range, is swallowed.
     */
    private void copyItem(PopupWindow window, int position, View view) {
        try {
            window.dismiss();
            if (items != null && items.size() > 0) {
                String text = items.get(position).fromText + "\n" + items.get(position).toText;
                if (!TextUtils.isEmpty(text)) {
                    ClipboardHelper.getInstance(activity).copyText(activity, text.trim());
                } else {
                    AppUtils.showToast(activity, "No Text To Copy");
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The popup closes before any database work, so it goes away even if the deletion throws.
     * notifyDataSetChanged rebinds every row, so later rows shift up: removing position 1 of three
     * rows makes the former row 2 bind at position 1.
     */
    private void deleteItem(PopupWindow window, int position, View view) {
        try {
            window.dismiss();
            if (items != null && items.size() > 0) {
                if (appDatabase != null) {
                    if (type.equals("history")) {
                        // The stored row is deleted by id before the list entry is removed,
                        // because the id is read from the entry. With no appDatabase only the
                        // in-memory entry goes.
                        appDatabase.deleteResult(items.get(position).id);
                    } else {
                        appDatabase.deleteFavourite(items.get(position).id);

                    }
                }
                items.remove(position);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the same joined text as copyItem through a chooser, and only when some activity
     * resolves a text/plain ACTION_SEND; otherwise nothing happens and no message is shown.
     */
    private void shareItem(PopupWindow window, int position, View view) {
        try {
            window.dismiss();
            if (items != null && items.size() > 0) {

                String text = items.get(position).fromText + "\n" + items.get(position).toText;
                if (!TextUtils.isEmpty(text)) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, text.trim());
                    if (sharingIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(Intent.createChooser(sharingIntent, "Share Text"));
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    public HistoryFragment() {
    }

    /**
     * The value is stored under "type" and read back in onViewCreated; "history" shows history,
     * any other string shows favourites.
     */
    public static HistoryFragment newInstance(String type) {
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        historyFragment.setArguments(bundle);
        return historyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
                return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * The player is released before super.onDestroyView so no clip keeps playing once the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // reset() keeps the completion listener from firing, so the flag is cleared here.
            isSpeaking = false;
        }
        super.onDestroyView();
    }
    /**
     * Depends on dialogView being inflated, so the ad is shown inside the clear-all dialog layout
     * rather than the list screen.
     */
    public final void loadNativeAd() {
        nativeAdManager.loadNativeAd(activity, getString(R.string.native_banner_id),
                (LinearLayout) dialogView.findViewById(R.id.adFrame), true);
    }
    /**
     * Clears the whole table for the current type, then redraws the list. With style 0 the screen
     * is closed; otherwise the listener receives false, unlike the back button, which sends true.
     * Failures, such as a null appDatabase, are printed rather than shown.
     */
    private void onConfirmDeleteClicked(View view) {
        try {
            confirmDialog.dismiss();
            if (type.equals("history")) {
                appDatabase.clearResult();
                AppUtils.showToast(activity, "History Cleared");
            } else {
                appDatabase.clearFavourites();
                AppUtils.showToast(activity, "Favourites Cleared");

            }
            adapter.notifyDataSetChanged();
                if (AppUtils.layoutStyle == 0) {
                    AppUtils.goBack(activity);
                } else {
                    if (listener == null) {
                        return;
                    }
                    listener.onResult(false);
                }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The adapter receives the same list instance the fragment holds, so the fragment's deleteItem
     * and the adapter stay in step; it must run after items is loaded.
     */
    public final void setupRecyclerView() {
        adapter = new HistoryAdapter(items);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The position is fixed when the popup opens and is passed unchanged to delete, share and
     * copy, each of which dismisses this popup first.
     */
    public void showPopupMenu(View view, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layoutId;
        if (AppUtils.layoutStyle == 0) {
            layoutId = R.layout.popup_filter_layout;
        } else {
            layoutId = R.layout.popup_filter_layout_new;
        }
        View popupView = inflater.inflate(layoutId, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Touches outside the popup dismiss it; the dismiss listener does nothing.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
        });

        LinearLayout delete = popupView.findViewById(R.id.delete);
        LinearLayout share = popupView.findViewById(R.id.share);
        LinearLayout copy = popupView.findViewById(R.id.copy);

        delete.setOnClickListener(v -> deleteItem(popupWindow, position, v));
        share.setOnClickListener(v -> shareItem(popupWindow, position, v));
        copy.setOnClickListener(v -> copyItem(popupWindow, position, v));
        popupWindow.showAsDropDown(view);
    }

    /**
     * The order matters: dialogView is inflated first because loadNativeAd, called last, needs it,
     * and items is loaded before setupRecyclerView reads it. Without arguments items stays an
     * empty list, type stays "history" and the empty message is shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LayoutInflater layoutInflater;
        int layoutId;
        if (AppUtils.layoutStyle == 0) {
            layoutInflater = LayoutInflater.from(activity);
            layoutId = R.layout.delete_all_dialog;
        } else {
            layoutInflater = LayoutInflater.from(activity);
            layoutId = R.layout.delete_all_dialog_new;
        }
        dialogView = layoutInflater.inflate(layoutId, null);

        Bundle bundle = getArguments();
        recyclerView = view.findViewById(R.id.mRecyclerView);
        tv_toolBar = view.findViewById(R.id.tv_toolbar);
        tvMessage = view.findViewById(R.id.tvMessage);
        head = view.findViewById(R.id.head);
        int bgRes, bgColor;
        if (AppUtils.layoutStyle == 0) {
            bgRes = R.drawable.iv_translator_bg;
            view.findViewById(R.id.mainView).setBackgroundResource(bgRes);
        } else {
            bgColor = R.color.colorbg_new;
            AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, bgColor));
            head.setBackgroundColor(ContextCompat.getColor(activity, bgColor));
        }
        items = new ArrayList<>();
        if (bundle != null) {
            type = bundle.getString("type");
            if (type.equals("history")) {
                tv_toolBar.setText("History");
                items = appDatabase.getHistory(false);
                tvMessage.setText("No History Found!");
            } else {
                tvMessage.setText("No Favourites Found!");
                tv_toolBar.setText("Favourites");
                items = appDatabase.getHistory(true);
            }
        }
        // Setting a listener makes the root clickable, so touches on it are consumed there even
        // though the listener does nothing.
        view.findViewById(R.id.mainView).setOnClickListener((view1) -> {
        });
        view.findViewById(R.id.backIcon).setOnClickListener(this::onBackClicked);
        // With rows the list is set up; with none only the message is shown and adapter stays
        // null, which also disables the delete icon.
        if (items != null && items.size() > 0) {
            setupRecyclerView();
        } else {
            view.findViewById(R.id.tvMessage).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.ic_Delete).setOnClickListener(this::onDeleteClicked);
        loadNativeAd();
    }

    /**
     * dialogView is inflated again only if it is null. If it is still attached to the previous
     * dialog's container, that container's children are removed so setView can attach it again;
     * adding a view that already has a parent throws. Each call builds a new AlertDialog and
     * replaces confirmDialog.
     */
    public final void showDeleteDialog() {
        if (dialogView == null) {
            LayoutInflater layoutInflater;
            int layoutId;
            if (AppUtils.layoutStyle == 0) {
                layoutInflater = LayoutInflater.from(activity);
                layoutId = R.layout.delete_all_dialog;
            } else {
                layoutInflater = LayoutInflater.from(activity);
                layoutId = R.layout.delete_all_dialog_new;
            }
            dialogView = layoutInflater.inflate(layoutId, null);
        }

        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeAllViews();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(true);
        confirmDialog = builder.create();
        dialogView.findViewById(R.id.btnYes).setOnClickListener(this::onConfirmDeleteClicked);
        dialogView.findViewById(R.id.btnNo).setOnClickListener(this::dismissDeleteDialog);
        confirmDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the host activity does not implement BooleanCallback.
        listener = (BooleanCallback) getActivity();
    }

    /**
     * Keeps the list it was given and reads and writes the fragment's fields (type, confirmDialog,
     * mediaPlayer, isSpeaking) for its actions.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<HistoryRow> items;

        public HistoryAdapter(ArrayList<HistoryRow> items) {
            this.items = items;
        }

        /**
         * There is one view type; the row layout follows layoutStyle.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            int id;
            if (AppUtils.layoutStyle == 0) {
                id = R.layout.my_result_row;
            } else {
                id = R.layout.my_result_row_new;
            }
            return new ItemViewHolder(LayoutInflater.from(activity).inflate(id, viewGroup, false));
        }

        /**
         * Copies the trimmed text shown in the text dialog; blank text shows a toast instead.
         */
        private void copyText(TextView textView, View view) {
            try {
                if (!TextUtils.isEmpty(textView.getText().toString().trim())) {

                    ClipboardHelper.getInstance(activity).copyText(activity, textView.getText().toString().trim());
                } else {
                    AppUtils.showToast(activity, "No Text To Copy");
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Dismisses the text dialog through confirmDialog, then deletes the same way as the
         * fragment's deleteItem: stored row by id first, then the list entry, then a full redraw.
         */
        private void deleteItem(int position, View view) {
            try {
                confirmDialog.dismiss();
                if (items != null && items.size() > 0) {
                    if (appDatabase != null) {
                        if (type.equals("history")) {
                            appDatabase.deleteResult(items.get(position).id);
                        } else {
                            appDatabase.deleteFavourite(items.get(position).id);
                        }
                    }
                    items.remove(position);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
        }

        private void shareText(TextView textView, View view) {
            try {
                if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, textView.getText().toString().trim());
                    if (sharingIntent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(Intent.createChooser(sharingIntent, "Share Text"));
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Binding errors are swallowed, leaving the holder showing whatever it last displayed.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            try {
                if (viewHolder instanceof ItemViewHolder) {
                    ((ItemViewHolder) viewHolder).bind(items.get(position));
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Also reached after an error, so the flag is cleared on either path.
         */
        private void onSpeechCompleted(MediaPlayer mediaPlayer) {
            isSpeaking = false;
        }

        /**
         * Returning false makes MediaPlayer call the completion listener as well.
         */
        private boolean onSpeechError(MediaPlayer mediaPlayer, int what, int extra) {
            isSpeaking = false;
            return false;
        }

        /**
         * Runs on the worker thread started by speak, so the blocking prepare() fetches the stream
         * from AppUtils.getSpeechUri off the UI thread; the prepared listener then starts
         * playback. Any failure clears the flag so later taps are not blocked.
         */
        private void playSpeech(String text, String langCode) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(activity, AppUtils.getSpeechUri(text, langCode));
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.setOnCompletionListener((mediaPlayer) -> onSpeechCompleted(mediaPlayer));
                mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> onSpeechError(mediaPlayer, what, extra));
                mediaPlayer.prepare();
            } catch (Exception ex) {
                isSpeaking = false;
                ex.printStackTrace();
            }
        }

        /**
         * Checks run in order: an empty language code, then the busy flag, then the network. The
         * flag is set before the thread starts, so tapping one speak icon and then another before
         * the first clip ends gets "Please wait" for the second tap.
         */
        public final void speak(String text, String languageCode) {
            try {
                if (languageCode.equals("")) {
                    AppUtils.showToast(activity, "Speak Language not Supported");
                    return;
                }
                if (isSpeaking) {
                    AppUtils.showToast(activity, "Please wait");
                    return;
                }

                boolean isOnline = NetworkChecker.getInstance(activity).isOnline(activity);
                if (isOnline) {
                    isSpeaking = true;
                    new Thread(() -> playSpeech(text, languageCode)).start();
                } else {
                    isSpeaking = false;
                    AppUtils.showToast(activity, "Connection Failed");
                }
            } catch (Exception e) {
                isSpeaking = false;
            }
        }

        /**
         * A new dialog is built on each call and stored in confirmDialog so that deleteItem can
         * dismiss it; the transparent window background removes the default dialog background
         * behind the inflated layout.
         */
        public final void showTextDialog(String messageText, int position) {
            LayoutInflater layoutInflater;
            int layoutId;
            if (AppUtils.layoutStyle == 0) {
                layoutInflater = LayoutInflater.from(activity);
                layoutId = R.layout.dilaog_row_text_show;
            } else {
                layoutInflater = LayoutInflater.from(activity);
                layoutId = R.layout.dilaog_row_text_show_new;
            }
            View dialogView = layoutInflater.inflate(layoutId, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(dialogView);
            builder.setCancelable(true);
            confirmDialog = builder.create();

            LinearLayout btnCopy = dialogView.findViewById(R.id.btnCopy);
            LinearLayout btnShare = dialogView.findViewById(R.id.btnShare);
            LinearLayout btnDelte = dialogView.findViewById(R.id.btnDelte);
            TextView tv = dialogView.findViewById(R.id.tv);
            tv.setText(messageText);

            btnCopy.setOnClickListener((view) -> copyText(tv, view));
            btnDelte.setOnClickListener((view) -> deleteItem(position, view));
            btnShare.setOnClickListener((view) -> shareText(tv, view));
            if (confirmDialog.getWindow() != null) {
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            confirmDialog.show();
        }

        /**
         * The view IDs are looked up once per inflated row; bind supplies the data and listeners
         * each time the holder is reused.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView fromText;
            private final TextView toText;
            private final ImageView fromFlag;
            private final ImageView fromSpeakIcon;
            private final ImageView toFlag;
            private final ImageView toSpeakIcon;
            private final ImageView moreIcon;
            private RelativeLayout itemLayout;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);

                toText = itemView.findViewById(R.id.toText);
                fromFlag = itemView.findViewById(R.id.fromFlag);
                toFlag = itemView.findViewById(R.id.toFlag);
                fromSpeakIcon = itemView.findViewById(R.id.fromSpeak);
                toSpeakIcon = itemView.findViewById(R.id.toSpeak);
                fromText = itemView.findViewById(R.id.fromText);
                moreIcon = itemView.findViewById(R.id.ic_more);
                itemLayout = itemView.findViewById(R.id.rl_item);
            }

            /**
             * Speaks the text as displayed and trimmed, using the row's language code for the
             * voice.
             */
            private void onToSpeakClicked(HistoryRow history, View view) {
                speak(toText.getText().toString().trim(), history.toLangCode);
            }

            private void onFromSpeakClicked(HistoryRow history, View view) {
                speak(fromText.getText().toString().trim(), history.fromLangCode);
            }

            /**
             * getAdapterPosition can be -1 while the list is changing; a later delete with that
             * position throws inside deleteItem, and the exception is swallowed.
             */
            private void onFromTextClicked(View view) {
                String text = fromText.getText().toString().trim();
                showTextDialog(text, getAdapterPosition());
            }

            private void onToTextClicked(View view) {
                String text = toText.getText().toString().trim();
                showTextDialog(text, getAdapterPosition());
            }

            private void onMoreClicked(View view) {
                try {
                    showPopupMenu(moreIcon, getAdapterPosition());
                } catch (Exception ignored) {
                }
            }

            /**
             * Listeners are set again on every bind because holders are recycled; the speak
             * listeners capture this row's HistoryRow so each side uses its own language code.
             */
            public void bind(HistoryRow history) {
                fromText.setText(history.fromText);
                toText.setText(history.toText);

                AppUtils.loadImage(fromFlag, history.fromFlag);
                AppUtils.loadImage(toFlag, history.toFlag);


                toSpeakIcon.setOnClickListener((view) -> onToSpeakClicked(history, view));
                fromSpeakIcon.setOnClickListener((view) -> onFromSpeakClicked(history, view));
                fromText.setOnClickListener(this::onFromTextClicked);
                toText.setOnClickListener(this::onToTextClicked);
                moreIcon.setOnClickListener(this::onMoreClicked);
            }
        }
    }
}
