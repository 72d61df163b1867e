/*
 * Holds one idiom record and flattens it to a Parcel and back. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and CREATOR is what the platform calls to
 * rebuild items and arrays.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the Idioms table: title is Idiom, text is Define, example is Ex. Parcelable so it can
 * travel in DetailFragment's arguments.
 */
public class CategoryItem implements Parcelable {
    public int id;
    public int categoryId;
    public String title;
    public String text;
    public String example;
    public int favorite;

    public CategoryItem(int id, int categoryId, String title, String text, String example, int favorite) {
        this.id = id;
        this.categoryId = categoryId;
        this.title = title;
        this.text = text;
        this.example = example;
        this.favorite = favorite;
    }

    protected CategoryItem(Parcel in) {
        // Java evaluates arguments left to right, so these reads follow writeToParcel's order: id,
        // categoryId, the three strings, then favorite. Changing either side alone shifts every
        // later field.
        this(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(example);
        dest.writeInt(favorite);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
