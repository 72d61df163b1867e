/*
 * Stores and reads four kinds of translation records in a local SQLite file named language.db:
 * translation results, favourites, spell checks and phrase checks. Each kind has its own table
 * with the same thirteen-column shape. The nested helper creates or upgrades the tables, and
 * open() asks it for a handle and keeps that handle in the static db field. Every insert, delete
 * and read then goes through that shared handle, so open() has to run first. Writers turn separate
 * values into ContentValues rows, and readers walk a cursor from its last row back to its first,
 * building one model object per row.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.model.HistoryRow;
import app.translator.language.phrases.grammar.correction.tools.main.phrasebook.model.Phrase;
import app.spell.model.WordEntry;

import java.util.ArrayList;

public class AppDatabase {

    /**
     * Created in the constructor; no database file is opened until open() asks it for a handle.
     */
    public final DatabaseHelper helper;
    /**
     * Static, so every AppDatabase shares it. It stays null until open() runs, and a later open()
     * on any instance replaces the handle that all instances use. Deletes and inserts use it
     * outside any try block, so calling them before open() throws a NullPointerException, while
     * the getters catch that exception and return null.
     */
    public static SQLiteDatabase db;

    /**
     * The version is fixed at 2. If an existing file has an older version, the helper's onUpgrade
     * runs the first time a handle is requested, not here.
     */
    public AppDatabase(Context context) {
        this.helper = new DatabaseHelper(context, "language.db", null,
                2);
    }

    /**
     * Removes every row but leaves the AUTOINCREMENT counter as it is, so later favourites keep
     * getting higher ids than any id used before.
     */
    public void clearFavourites() {
        db.execSQL("delete from favourite;");
    }

    /**
     * The int id is joined into the statement text; an id that matches no row deletes nothing and
     * raises no error.
     */
    public void deleteFavourite(int id) {
        db.execSQL("delete from favourite where id=" + id);
    }

    public void clearPhrasesCheck() {
        db.execSQL("delete from phrasescheck");
    }

    /**
     * Matches on phrases_id, the primary key of phrasescheck, which getPhrasesChecks passes as the
     * first constructor argument of each Phrase.
     */
    public void deletePhrasesCheck(int id) {
        db.execSQL("delete from phrasescheck where phrases_id=" + id);
    }

    public void clearSpellCheck() {
        db.execSQL("delete from spellcheck");
    }

    /**
     * Matches on spellcheck_id, the primary key of spellcheck, not on a column named id.
     */
    public void deleteSpellCheck(int id) {
        db.execSQL("delete from spellcheck where spellcheck_id=" + id);
    }

    public void clearResult() {
        db.execSQL("delete from result;");
    }

    /**
     * Keys on the id column of result, the table getHistory(false) reads.
     */
    public void deleteResult(int id) {
        db.execSQL("delete from result where id=" + id);
    }

    /**
     * Returns the phrasescheck rows with the last cursor row first, or null when the table is
     * empty or the query fails, so callers must handle null rather than an empty list.
     */
    public ArrayList<Phrase> getPhrasesChecks() {
        ArrayList<Phrase> checks = null;
        Cursor c = null;
        try {
            // DISTINCT removes nothing here because the primary key is among the selected columns,
            // so no two rows are equal. No ORDER BY is given, so the base order is whatever SQLite
            // returns.
            c = db.query(true, "phrasescheck",
                    new String[]{"`phrases_id`",
                            "`phrases_from`", "`phrases_to`", "`phrases_from_text`", "`phrases_to_text`",
                            "`phrases_from_code`", "`phrases_to_code`",
                            "`phrases_native_text`", "`phrases_datetime_text`", "`phrases_from_flag`", "`phrases_to_flag`",
                            "`phrasesfrom_supported`", "`phrasesto_supported`"},
                    null, null, null, null, null, null);
            // An empty table leaves checks null, so this method never returns an empty list.
            if (c != null && c.getCount() > 0) {
                // Walking from the last row back to the first reverses the cursor order: rows r1,
                // r2, r3 become the list r3, r2, r1. Calling moveToPrevious on the first row moves
                // the cursor before it, which ends the loop.
                c.moveToLast();
                checks = new ArrayList<>();
                while (!c.isBeforeFirst()) {
                    checks.add(new Phrase(c.getInt(c
                            .getColumnIndex("phrases_id")),
                            c.getString(c
                                    .getColumnIndex("phrases_from")),
                            c.getString(c
                                    .getColumnIndex("phrases_to")),
                            c.getString(c
                                    .getColumnIndex("phrases_from_text")),
                            c.getString(c
                                    .getColumnIndex("phrases_to_text")),
                            c.getString(c
                                    .getColumnIndex("phrases_to_code")),
                            c.getString(c
                                    .getColumnIndex("phrases_from_code")),
                            c.getString(c
                                    .getColumnIndex("phrases_native_text")),
                            c.getString(c
                                    .getColumnIndex("phrases_datetime_text")),
                            c.getInt(c
                                    .getColumnIndex("phrases_from_flag")),
                            c.getInt(c
                                    .getColumnIndex("phrases_to_flag")),
                            c.getString(c
                                    .getColumnIndex("phrasesfrom_supported")),
                            c.getString(c
                                    .getColumnIndex("phrasesto_supported"))));
                    c.moveToPrevious();
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, so the cursor is closed even when the catch above swallowed an
            // exception, including a NullPointerException when open() has not run.
            if (c != null) {
                c.close();
            }
        }
        // Null for an empty table or a failed query; if an exception stopped the loop part way,
        // this holds the rows read before it.
        return checks;
    }

    /**
     * Same steps as getPhrasesChecks, run over the spellcheck table: reversed cursor order, and
     * null on an empty table or an early failure.
     */
    public ArrayList<WordEntry> getSpellChecks() {
        ArrayList<WordEntry> checks = null;
        Cursor c = null;
        try {
            // The primary key is among the selected columns, so DISTINCT drops no rows.
            c = db.query(true, "spellcheck",
                    new String[]{"`spellcheck_id`",
                            "`spellcheck_from`", "`spellcheck_to`", "`spellcheck_from_text`", "`spellcheck_to_text`",
                            "`spellcheck_from_code`", "`spellcheck_to_code`",
                            "`spellcheck_native_text`", "`spellcheck_datetime_text`", "`spellcheck_from_flag`", "`spellcheck_to_flag`",
                            "`spellcheckfrom_supported`", "`spellcheckto_supported`"},
                    null, null, null, null, null, null);

            if (c != null && c.getCount() > 0) {
                // The loop runs from the last cursor row to the first, so the newest-inserted rows
                // tend to come out first, though no ORDER BY guarantees it.
                c.moveToLast();
                checks = new ArrayList<>();
                while (!c.isBeforeFirst()) {
                    checks.add(new WordEntry(c.getInt(c
                            .getColumnIndex("spellcheck_id")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_from")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_to")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_from_text")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_to_text")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_to_code")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_from_code")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_native_text")),
                            c.getString(c
                                    .getColumnIndex("spellcheck_datetime_text")),
                            c.getInt(c
                                    .getColumnIndex("spellcheck_from_flag")),
                            c.getInt(c
                                    .getColumnIndex("spellcheck_to_flag")),
                            c.getString(c
                                    .getColumnIndex("spellcheckfrom_supported")),
                            c.getString(c
                                    .getColumnIndex("spellcheckto_supported"))));
                    c.moveToPrevious();
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Null for an empty table or a failed query; if the loop failed part way, the entries
        // built so far.
        return checks;
    }

    /**
     * The flag picks the table: true reads favourite and false reads result. Both tables share
     * their column names, so one mapping loop serves both.
     */
    public ArrayList<HistoryRow> getHistory(boolean isFavourite) {
        ArrayList<HistoryRow> checks = null;
        Cursor c = null;
        try {
            // The two projections are identical; only the table name differs.
            c = isFavourite ? db.query(true, "favourite",
                    new String[]{"`id`",
                            "`from`", "`to`", "`from_text`", "`to_text`",
                            "`from_code`", "`to_code`",
                            "`native_text`", "`datetime_text`", "`from_flag`", "`to_flag`",
                            "`from_supported`", "`to_supported`"},
                    null, null, null, null, null, null) : db.query(true, "result",
                    new String[]{"`id`",
                            "`from`", "`to`", "`from_text`", "`to_text`",
                            "`from_code`", "`to_code`",
                            "`native_text`", "`datetime_text`", "`from_flag`", "`to_flag`",
                            "`from_supported`", "`to_supported`"},
                    null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                // Same reversal as the other readers: the last cursor row comes first in the list.
                c.moveToLast();
                checks = new ArrayList<>();
                while (!c.isBeforeFirst()) {
                    checks.add(new HistoryRow(c.getInt(c
                            .getColumnIndex("id")),
                            c.getString(c
                                    .getColumnIndex("from")),
                            c.getString(c
                                    .getColumnIndex("to")),
                            c.getString(c
                                    .getColumnIndex("from_text")),
                            c.getString(c
                                    .getColumnIndex("to_text")),
                            c.getString(c
                                    .getColumnIndex("to_code")),
                            c.getString(c
                                    .getColumnIndex("from_code")),
                            c.getString(c
                                    .getColumnIndex("native_text")),
                            c.getString(c
                                    .getColumnIndex("datetime_text")),
                            c.getInt(c
                                    .getColumnIndex("from_flag")),
                            c.getInt(c
                                    .getColumnIndex("to_flag")),
                            c.getString(c
                                    .getColumnIndex("from_supported")),
                            c.getString(c
                                    .getColumnIndex("to_supported"))));
                    c.moveToPrevious();
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Null when the chosen table is empty or the query failed.
        return checks;
    }

    /**
     * Inserts one favourite row. The id column is left out, so SQLite assigns the next
     * AUTOINCREMENT value. The row id or -1 that insert returns is discarded, so the caller gets
     * no report of a failed insert.
     */
    public void insertFavourite(
                                int val_from_flag, int val_to_flag,
                                String val_from, String val_to,
                                String val_from_text, String val_to_text,
                                String val_from_code, String val_to_code,
                                String val_native_text, String val_dateTime,
                                String val_from_supported, String val_to_supported ) {
        ContentValues c = new ContentValues();
        // Keys carry backticks because from and to are SQL keywords, and insert places the keys
        // directly into the statement; every key here uses the same quoting.
        c.put("`from_flag`", val_from_flag);
        c.put("`to_flag`", val_to_flag);
        c.put("`from`", val_from);
        c.put("`to`", val_to);
        c.put("`from_text`", val_from_text);
        c.put("`to_text`", val_to_text);
        c.put("`from_code`", val_from_code);
        c.put("`to_code`", val_to_code);
        c.put("`native_text`", val_native_text);
        c.put("`datetime_text`", val_dateTime);
        c.put("`from_supported`", val_from_supported);
        c.put("`to_supported`", val_to_supported);
        db.insert("favourite", null, c);
    }

    /**
     * Writes to phrasescheck using the phrases_ column names. The two supported columns are
     * spelled phrasesfrom_supported and phrasesto_supported, and must match the schema in onCreate
     * exactly, or the insert fails.
     */
    public void insertPhraseCheck(
                                  int val_from_flag, int val_to_flag,
                                  String val_from, String val_to,
                                  String val_from_text, String val_to_text,
                                  String val_from_code, String val_to_code,
                                  String val_native_text, String val_dateTime,
                                  String val_from_supported, String val_to_supported ) {
        ContentValues c = new ContentValues();
        c.put("`phrases_from_flag`", val_from_flag);
        c.put("`phrases_to_flag`", val_to_flag);
        c.put("`phrases_from`", val_from);
        c.put("`phrases_to`", val_to);
        c.put("`phrases_from_text`", val_from_text);
        c.put("`phrases_to_text`", val_to_text);
        c.put("`phrases_from_code`", val_from_code);
        c.put("`phrases_to_code`", val_to_code);
        c.put("`phrases_native_text`", val_native_text);
        c.put("`phrases_datetime_text`", val_dateTime);
        c.put("`phrasesfrom_supported`", val_from_supported);
        c.put("`phrasesto_supported`", val_to_supported);
        db.insert("phrasescheck", null, c);
    }

    /**
     * Writes to spellcheck, whose supported columns are spelled spellcheckfrom_supported and
     * spellcheckto_supported, the same names that getSpellChecks reads.
     */
    public void insertSpellCheck(
                                 int val_from_flag, int val_to_flag,
                                 String val_from, String val_to,
                                 String val_from_text, String val_to_text,
                                 String val_from_code, String val_to_code,
                                 String val_native_text, String val_dateTime,
                                 String val_from_supported, String val_to_supported ) {
        ContentValues c = new ContentValues();
        c.put("`spellcheck_from_flag`", val_from_flag);
        c.put("`spellcheck_to_flag`", val_to_flag);
        c.put("`spellcheck_from`", val_from);
        c.put("`spellcheck_to`", val_to);
        c.put("`spellcheck_from_text`", val_from_text);
        c.put("`spellcheck_to_text`", val_to_text);
        c.put("`spellcheck_from_code`", val_from_code);
        c.put("`spellcheck_to_code`", val_to_code);
        c.put("`spellcheck_native_text`", val_native_text);
        c.put("`spellcheck_datetime_text`", val_dateTime);
        c.put("`spellcheckfrom_supported`", val_from_supported);
        c.put("`spellcheckto_supported`", val_to_supported);
        db.insert("spellcheck", null, c);
    }

    /**
     * Same columns and quoting as insertFavourite, but into result, the table that
     * getHistory(false) reads.
     */
    public void insertResult(int val_from_flag, int val_to_flag,
                             String val_from, String val_to,
                             String val_from_text, String val_to_text,
                             String val_from_code, String val_to_code,
                             String val_native_text, String val_dateTime,
                             String val_from_supported, String val_to_supported) {
        ContentValues c = new ContentValues();
        c.put("`from_flag`", val_from_flag);
        c.put("`to_flag`", val_to_flag);
        c.put("`from`", val_from);
        c.put("`to`", val_to);
        c.put("`from_text`", val_from_text);
        c.put("`to_text`", val_to_text);
        c.put("`from_code`", val_from_code);
        c.put("`to_code`", val_to_code);
        c.put("`native_text`", val_native_text);
        c.put("`datetime_text`", val_dateTime);
        c.put("`from_supported`", val_from_supported);
        c.put("`to_supported`", val_to_supported);
        db.insert("result", null, c);
    }

    /**
     * Must run before any other method. If a writable handle cannot be obtained, it falls back to
     * getReadableDatabase, whose handle may reject the inserts and deletes above.
     */
    public void open() {
        try {
            db = this.helper.getWritableDatabase();
        } catch (SQLiteException e) {
            db = this.helper.getReadableDatabase();
        }
    }

    /**
     * Builds the schema the first time the file is opened and rebuilds tables when the stored
     * version differs from the version 2 passed in by AppDatabase.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Each of the four tables has an AUTOINCREMENT integer key, two INTEGER flag columns
            // and ten TEXT columns. Column names here must match the strings used by the readers
            // and writers exactly.
            db.execSQL("create table result (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `from_flag` INTEGER,`to_flag` INTEGER," +
                    "`from` TEXT, `to` TEXT," +
                    "`from_text` TEXT, `to_text` TEXT, `from_code` TEXT, `to_code` TEXT, " +
                    "`native_text` TEXT, `datetime_text` TEXT, " +
                    "`from_supported` TEXT,`to_supported` TEXT);");
            db.execSQL("create table spellcheck (`spellcheck_id` INTEGER PRIMARY KEY AUTOINCREMENT, `spellcheck_from_flag` INTEGER,`spellcheck_to_flag` INTEGER," +
                    "`spellcheck_from` TEXT, `spellcheck_to` TEXT," +
                    "`spellcheck_from_text` TEXT, `spellcheck_to_text` TEXT, `spellcheck_from_code` TEXT, `spellcheck_to_code` TEXT, " +
                    "`spellcheck_native_text` TEXT, `spellcheck_datetime_text` TEXT," +
                    "`spellcheckfrom_supported` TEXT,`spellcheckto_supported` TEXT);");
            // The phrasescheck supported columns have no underscore after the prefix:
            // phrasesfrom_supported and phrasesto_supported.
            db.execSQL("create table phrasescheck (`phrases_id` INTEGER PRIMARY KEY AUTOINCREMENT, `phrases_from_flag` INTEGER,`phrases_to_flag` INTEGER," +
                    "`phrases_from` TEXT, `phrases_to` TEXT," +
                    "`phrases_from_text` TEXT, `phrases_to_text` TEXT, `phrases_from_code` TEXT, `phrases_to_code` TEXT, " +
                    "`phrases_native_text` TEXT, `phrases_datetime_text` TEXT," +
                    "`phrasesfrom_supported` TEXT,`phrasesto_supported` TEXT);");
            db.execSQL("create table favourite (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `from_flag` INTEGER,`to_flag` INTEGER," +
                    "`from` TEXT, `to` TEXT," +
                    "`from_text` TEXT, `to_text` TEXT, `from_code` TEXT, `to_code` TEXT, " +
                    "`native_text` TEXT, `datetime_text` TEXT, " +
                    "`from_supported` TEXT,`to_supported` TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int version_old, int version_new) {
            // favourite is dropped on every upgrade, so its rows never survive one.
            db.execSQL("DROP TABLE IF EXISTS favourite");
            // Moving to version 2, for example from 1, recreates only favourite, as an empty
            // table, and keeps result, spellcheck and phrasescheck with their rows. Any other
            // target version drops all four tables and rebuilds them through onCreate, losing
            // every row.
            if (version_new == 2) {
                db.execSQL("create table favourite (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `from_flag` INTEGER,`to_flag` INTEGER," +
                        "`from` TEXT, `to` TEXT," +
                        "`from_text` TEXT, `to_text` TEXT, `from_code` TEXT, `to_code` TEXT, " +
                        "`native_text` TEXT, `datetime_text` TEXT, " +
                        "`from_supported` TEXT,`to_supported` TEXT);");
            } else {
                db.execSQL("DROP TABLE IF EXISTS result");
                db.execSQL("DROP TABLE IF EXISTS spellcheck");
                db.execSQL("DROP TABLE IF EXISTS phrasescheck");
                // onCreate also recreates favourite, which was dropped above.
                onCreate(db);
            }
        }
    }
}
