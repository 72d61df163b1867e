/*
 * Shows a chat of translated messages in a RecyclerView, each row on the left or right side
 * according to the message's type. Messages arrive only through addMessage, which creates the list
 * on first use and announces the inserted row. The view type picks the layout and holder, binding
 * fills the text and a flag looked up by the message's language index, and each row's speak button
 * passes that message's text and locale to the listener given at construction.
 */
package app.translate.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.system.TranslationHelper;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until the first addMessage; getItemCount treats that as empty.
     */
    public List<ChatMessage> messages;
    public Activity activity;
    public SpeakListener listener;

    public ChatAdapter(Activity activity, SpeakListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
    
    @Override
    public int getItemCount() {
        if (this.messages != null) {
            return this.messages.size();
        }
        return 0;
    }
    
    
    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, which is 0 while the list is
        // null, so messages is set whenever this runs. Type 0 means left, any other value right.
        return this.messages.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type came from onCreateViewHolder, so type 0 is always a
        // LeftViewHolder and any other a RightViewHolder, and the casts match.
        if (holder.getItemViewType() == 0) {
            LeftViewHolder holder1 = (LeftViewHolder) holder;
            holder1.textView.setText(this.messages.get(position).text);
            // languageIndex indexes the list from TranslationHelper.getLanguages() and must lie
            // inside it.
            holder1.avatar.setImageResource(TranslationHelper.getLanguages().get(this.messages.get(position).languageIndex).flagResId);
        }
        if (holder.getItemViewType() != 0) {
            RightViewHolder holder2 = (RightViewHolder) holder;
            holder2.textView.setText(this.messages.get(position).text);
            holder2.avatar.setImageResource(TranslationHelper.getLanguages().get(this.messages.get(position).languageIndex).flagResId);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new LeftViewHolder(LayoutInflater.from(activity).inflate(R.layout.communication_item_left, parent, false));
        }
        return new RightViewHolder(LayoutInflater.from(activity).inflate(R.layout.communication_item_right, parent, false));
    }

    public class LeftViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView avatar;
        public ImageView speakButton;

        public LeftViewHolder(View itemView)
        {
            super(itemView);
            this.textView = (TextView)itemView.findViewById(R.id.text_left);
            this.avatar = (ImageView)itemView.findViewById(R.id.item_left);
            this.speakButton = itemView.findViewById(R.id.iv_speakLeft);
            this.speakButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getAdapterPosition gives the row's current place, so the right message is
                    // read even after rows were added since binding.
                    ChatMessage msg = ChatAdapter.this.messages.get(LeftViewHolder.this.getAdapterPosition());
                    SpeakListener listener = ChatAdapter.this.listener;
                    if (listener != null) {
                        // The listener gets both the text and its locale, and it
                        // decides what to speak.
                        listener.onSpeak(msg.text, msg.locale);
                    }
                }
            });
        }
    }

    public class RightViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;
        public ImageView avatar;
        public ImageView speakButton;
        public RightViewHolder(View itemView)
        {
            super(itemView);
            this.textView = (TextView)itemView.findViewById(R.id.txt_right);
            this.avatar = (ImageView)itemView.findViewById(R.id.item_right);
            this.speakButton = itemView.findViewById(R.id.iv_speakRight);
            // Same behaviour as the left row's anonymous listener, written through a lambda and a
            // helper method.
            this.speakButton.setOnClickListener(view -> onSpeakClicked(view));
        }
        private void onSpeakClicked(View view) {
            ChatMessage msg = ChatAdapter.this.messages.get(getAdapterPosition());
            if (ChatAdapter.this.listener != null) {
                ChatAdapter.this.listener.onSpeak(msg.text, msg.locale);
            }
        }
    }
    
    public void addMessage(ChatMessage message) {
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
        this.messages.add(message);
        // Signals only the new last row; for example the third message added is announced at
        // position 2, without rebinding the others.
        this.notifyItemInserted(this.messages.size() - 1);
    }
}
