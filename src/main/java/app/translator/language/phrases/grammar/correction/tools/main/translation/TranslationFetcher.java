/*
 * Requests a translation through the shared TranslateService and reports the outcome to one
 * TranslationListener. The listener gets onResult with the joined translated and transliterated
 * text, onTimeout or onConnectionFailed for those network failures, and onNoResult for every other
 * outcome. The call is queued with enqueue, so callbacks arrive later on Retrofit's callback
 * executor. When no service is available, onNoResult is called at once instead. cancel only drops
 * the listener; the request still completes.
 */
package app.translator.language.phrases.grammar.correction.tools.main.translation;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TranslationFetcher {
    /**
     * The callbacks read this field when they fire, not when the call was made, so a later
     * fetchTranslation or cancel changes where a pending response goes.
     */
    public TranslationListener listener;

    public void fetchTranslation(String query, TranslationListener translationListener) {
        listener = translationListener;
        TranslateService apiService = ApiClientHolder.getService();
        if (apiService != null) {
            // query is used as the request URL, so the caller supplies the path and parameters.
            apiService.translate(query).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        //Response from api
                        if (response.isSuccessful()) {
                            JsonObject jsonObject = response.body();
                            if (jsonObject != null) {
                                if (jsonObject.has("sentences")) {
                                    JsonArray sentences = jsonObject.get("sentences").getAsJsonArray();
                                    if (sentences != null) {
                                        StringBuilder translations = new StringBuilder();
                                        StringBuilder transliterations = new StringBuilder();
                                        // For sentences [{trans:"Hello
                                        // "},{trans:"world"},{translit:"x"}], the result is "Hello
                                        // world" and resultTrans is "x". An entry with both keys
                                        // adds only its trans.
                                        for (int i = 0; i < sentences.size(); i++) {
                                            JsonObject sentence = sentences.get(i).getAsJsonObject();
                                            if (sentence != null) {
                                                if (sentence.has("trans")) {
                                                    translations.append(sentence.get("trans").getAsString());
                                                } else if (sentence.has("translit")) {
                                                    transliterations.append(sentence.get("translit").getAsString());
                                                }
                                            }
                                        }

                                        if (listener != null) {
                                            listener.onResult(translations.toString(), transliterations.toString());
                                        }
                                        // Returning here keeps onNoResult from also firing after a
                                        // result.
                                        return;
                                    }
                                }
                            }
                        }


                    } catch (Exception e) {
                        // A malformed body, such as sentences not being an array, lands here. It
                        // is recorded and then reported as no result.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("makeRetrofitApiCallJsonObject onResponse Crash-> " + e.getMessage()));
                    }

                    if (listener != null) {
                        listener.onNoResult();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    try {
                        String err = t.getMessage();
                        if (err != null) {
                            // Failures are told apart only by the lower-cased exception message. A
                            // message containing "failed to connect" or "timed out" gets its own
                            // callback and no Crashlytics report.
                            if (err.toLowerCase().contains("failed to connect")) {
                                if (listener != null) {
                                    listener.onConnectionFailed();
                                }
                                return;
                            } else if (err.toLowerCase().contains("timed out")) {
                                if (listener != null) {
                                    listener.onTimeout();
                                }
                                return;
                            }
                            // Other non-null messages are recorded; a null message goes straight
                            // to onNoResult.
                            FirebaseCrashlytics.getInstance().recordException(new Exception("makeRetrofitApiCallJsonObject onFailure Crash-> " + t.getMessage()));
                        }
                    } catch (Exception ex) {
                    }

                    if (listener != null) {
                        listener.onNoResult();
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onNoResult();
            }
        }

    }

    /**
     * Pending callbacks report nothing until the next fetchTranslation sets a listener. The queued
     * call itself runs on.
     */
    public void cancel() {
        listener = null;
    }
}
