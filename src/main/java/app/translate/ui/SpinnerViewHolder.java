/*
 * Looks up a spinner row's flag and name views once; both spinner layouts must define these ids.
 */
package app.translate.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrilix.all.language.translator.phrases.and.correction.R;

public class SpinnerViewHolder {

    public ImageView flag;
    public TextView name;

    public SpinnerViewHolder(View v) {
        this.flag = v.findViewById(R.id.imageView);
        this.name = v.findViewById(R.id.text_name_id);
    }
}
