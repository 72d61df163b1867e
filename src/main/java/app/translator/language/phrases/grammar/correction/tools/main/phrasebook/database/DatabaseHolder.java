/*
 * Lazily builds one shared PhraseDatabase for the file newphrases.db in the app's external files
 * directory, then hands that same instance to every later caller.
 */
package app.translator.language.phrases.grammar.correction.tools.main.phrasebook.database;

import android.content.Context;

import java.io.File;

public class DatabaseHolder {
    public static String databaseName = "newphrases.db";

    public static PhraseDatabase database;

    public static PhraseDatabase getDatabase(Context context) {
        if (database == null) {
            String path = context.getExternalFilesDir(null) + File.separator + databaseName;
            database = new PhraseDatabase(context, path, null, 1);
            return database;
        }
        return database;
    }
}
