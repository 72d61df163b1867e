/*
 * Translates one piece of text in the background and, depending on the mode, saves the result to
 * the database. The constructor turns the source and target indices into language names.
 * doInBackground maps those names to language codes, calls the translation API, parses the reply,
 * and for modes 1 to 3 stores it through one of three insert methods. onPostExecute then hands the
 * parsed text to the listener, and setListener can swap the listener or, when given null, cancel a
 * running task.
 */
package app.db;

import app.common.AppUtils;
import app.db.api.TranslationApi;
import app.helpers.system.TranslationHelper;
import app.db.languages.Languages;
import app.ocr.task.BackgroundTask;
import app.ocr.task.TaskState;

import java.util.Map;

public class SubmitTask extends BackgroundTask<String,Void,String> {
    /**
     * May be null, in which case onPostExecute delivers nothing.
     */
    public ResultListener listener;
    public final AppDatabase database;
    public final int targetIndex;
    public final int sourceIndex;
    public final String sourceKey;
    public final String targetKey;
    public final int mode;

    /**
     * Both indices must be within the bounds of Languages.names, except that sourceIndex is never
     * read in mode 4, because that mode neither looks up a source name nor saves anything.
     */
    public SubmitTask(AppDatabase database,int targetIndex,int sourceIndex,int mode){
        this.database = database;
        this.targetIndex = targetIndex;
        this.sourceIndex = sourceIndex;
        // Mode 4 leaves the source key empty and does not index the codes table with sourceIndex,
        // so the source is sent as "auto".
        this.sourceKey = (mode == 4) ? "" : Languages.names[sourceIndex];
        this.targetKey = Languages.names[targetIndex];
        this.mode = mode;
    }

    @Override
    public String doInBackground(String... strings) {
        // Only the first argument is translated, so at least one string must be passed.
        String pureText = strings[0];
        Map<String, String> languageCodes = AppUtils.languageCodes;
        // For example, in mode 4 the code for targetKey is sent as the target and "auto" as the
        // source.
        String jsonResponse = TranslationApi.requestTranslation(pureText,languageCodes.get(targetKey),
                (sourceKey.equals("")) ? "auto" : languageCodes.get(sourceKey));
        final String response = AppUtils.parseResponse(jsonResponse);
        // An empty parsed reply skips saving but is still returned.
        if(!response.equals("")){
            try {
                // Insert to database if db exists.
                if(database != null){
                    // Modes 1, 2 and 3 pass identical arguments, including the response twice, to
                    // different insert methods. Any other mode saves nothing.
                    if(mode == 1)
                        database.insertResult(Languages.ids[sourceIndex],Languages.ids[targetIndex],sourceKey,targetKey,strings[0],
                                response,languageCodes.get(sourceKey),
                                languageCodes.get(targetKey),response,
                                TranslationHelper.formatDate("dd-MM-yyyy hh:mma"),
                                TranslationHelper.speechCodes[sourceIndex],
                                TranslationHelper.speechCodes[targetIndex]);
                    else if(mode == 2)
                        database.insertPhraseCheck(Languages.ids[sourceIndex],Languages.ids[targetIndex],sourceKey,targetKey,strings[0],
                                response,languageCodes.get(sourceKey),
                                languageCodes.get(targetKey),response,
                                TranslationHelper.formatDate("dd-MM-yyyy hh:mma"),
                                TranslationHelper.speechCodes[sourceIndex],
                                TranslationHelper.speechCodes[targetIndex]);
                    else if(mode == 3)
                        database.insertSpellCheck(Languages.ids[sourceIndex],Languages.ids[targetIndex],sourceKey,targetKey,strings[0],
                                response,languageCodes.get(sourceKey),
                                languageCodes.get(targetKey),response,
                                TranslationHelper.formatDate("dd-MM-yyyy hh:mma"),
                                TranslationHelper.speechCodes[sourceIndex],
                                TranslationHelper.speechCodes[targetIndex]);
                }
            }catch (Exception e){
                // Saving failures are ignored; the translation is still returned.
            }
        }

        // The returned text may be empty when parsing produced nothing.
        return response;
    }

    @Override
    public void onPostExecute(String values) {
        // The base class runs its own handling before the listener sees the result.
        super.onPostExecute(values);
        try{
            if (listener != null) {
                listener.onResult(values);
            }
        }catch (Exception e){
            // Listener failures are ignored.
        }

    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
        // Clearing the listener while the task is running calls cancel(true) on it.
        if(listener == null && getStatus() == TaskState.RUNNING)
            cancel(true);
    }

    /**
     * Receives the parsed translation, which may be empty.
     */
    public interface ResultListener{
        void onResult(String result);
    }
}
