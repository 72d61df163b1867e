/*
 * Reads the phrasebook from an existing SQLite file. The Categories table becomes Category
 * objects, and the Idioms rows of one category become CategoryItem objects sorted by idiom text.
 * Each query opens a readable database, reads the cursor into a new list, then closes the cursor
 * and the database before returning. Nothing here writes to the file.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.AppUtils;

import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Category;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.CategoryItem;

import java.util.ArrayList;

public class PhraseDatabase extends SQLiteOpenHelper {
    public PhraseDatabase(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    /**
     * Creates nothing, so the Categories and Idioms tables read below must already exist in the
     * database file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Version changes also do nothing, so the schema stays whatever the file holds.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ArrayList<Category> getCategories() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<Category> arrayList = new ArrayList<>();
        Cursor rawQuery = readableDatabase.rawQuery("SELECT CatID,CatName FROM Categories", null);
        if (rawQuery != null) {
            int i = 0;
            while (rawQuery.moveToNext()) {
                // The icon is chosen by the row's position in the result, not by CatID: the first
                // row gets AppUtils.categoryIcons[0], the second gets [1], and so on.
                arrayList.add(new Category(rawQuery.getInt(0), rawQuery.getString(1), AppUtils.categoryIcons[i].intValue()));
                i++;
            }
            rawQuery.close();
        }
        readableDatabase.close();


        return arrayList;
    }


    public ArrayList<CategoryItem> getIdioms(String categoryId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList<CategoryItem> arrayList = new ArrayList<>();
        // A null id leaves the parameter unbound (NULL), which matches no rows
        Cursor rawQuery = readableDatabase.rawQuery("SELECT * FROM Idioms WHERE CatID=? ORDER BY Idiom", categoryId == null ? null : new String[]{categoryId});
        if (rawQuery != null) {
            // With no rows, the column lookups are skipped and an empty list comes back. Columns
            // are found by name, so their order in the table does not matter.
            if (rawQuery.getCount() > 0) {
                int idColumn = rawQuery.getColumnIndex("iID");
                int categoryIdColumn = rawQuery.getColumnIndex("CatID");
                int idiomColumn = rawQuery.getColumnIndex("Idiom");
                int definitionColumn = rawQuery.getColumnIndex("Define");
                int exampleColumn = rawQuery.getColumnIndex("Ex");
                int favoriteColumn = rawQuery.getColumnIndex("favorite");
                while (rawQuery.moveToNext()) {
                    arrayList.add(new CategoryItem(rawQuery.getInt(idColumn), rawQuery.getInt(categoryIdColumn), rawQuery.getString(idiomColumn), rawQuery.getString(definitionColumn), rawQuery.getString(exampleColumn), rawQuery.getInt(favoriteColumn)));
                }
            }
            rawQuery.close();
        }
        // The database is closed after each call, and the next query reopens it through
        // getReadableDatabase.
        readableDatabase.close();

        return arrayList;
    }
}
