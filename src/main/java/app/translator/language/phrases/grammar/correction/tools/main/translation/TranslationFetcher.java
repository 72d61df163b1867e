package app.translator.language.phrases.grammar.correction.tools.main.translation;

import d.d.d.m.g_2;
import d.d.e.l;

import j.f_2;
import j.t;

/**
 * Requests a translation and reports the outcome through the current listener.
 */
public class TranslationFetcher {
    public TranslationListener listener;

    public void fetchTranslation(String query, TranslationListener translationListener) {
        // Only one listener is kept. A second fetch replaces it, and the reply to the first
        // request then goes to the new listener.
        listener = translationListener;
        TranslateService apiService = ApiClientHolder.getService();
        // With no service the client could not be built, and the caller gets onNoResult at once.
        if (apiService != null) {
            apiService.translate(query).b0(new f_2<l>() {
                @Override
                public void a(j.d_2<l> call, t<l> response) {
                    try {
                        //Response from api
                        if (response.d()) {
                            l jsonObject = response.a();
                            if (jsonObject != null) {
                                if (jsonObject.v("sentences")) {
                                    d.d.e.f_2 sentences = jsonObject.t("sentences").a();
                                    if (sentences != null) {
                                        StringBuilder translations = new StringBuilder();
                                        StringBuilder translitarations = new StringBuilder();
                                        // Pieces are joined in response order. An entry that has
                                        // trans is not checked for translit, so transliteration
                                        // comes only from entries without trans.
                                        for (int i = 0; i < sentences.size(); i++) {
                                            l jo = sentences.s(i).c();
                                            if (jo != null) {
                                                if (jo.v("trans")) {
                                                    translations.append(jo.t("trans").j());
                                                } else if (jo.v("translit")) {
                                                    translitarations.append(jo.t("translit").j());
                                                }
                                            }
                                        }

                                        // Both strings may be empty, for example when no entry has
                                        // trans; onResult is still called.
                                        if (listener != null) {
                                            listener.onResult(translations.toString(), translitarations.toString());
                                        }
                                        return;
                                    }
                                }
                            }
                        }


                    } catch (Exception e) {
                        g_2.a().c(new Exception("makeRetrofitApiCallJsonObject onResponse Crash-> " + e.getMessage()));
                    }

                    // Reached for an unsuccessful response, a missing body or missing sentences,
                    // and after an exception while parsing.
                    if (listener != null) {
                        listener.onNoResult();
                    }
                }

                @Override
                public void b(j.d_2<l> call, Throwable t) {
                    try {
                        // Failures are classified by message text, ignoring case. A null message
                        // or any other text ends in onNoResult.
                        String err = t.getMessage();
                        if (err != null) {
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
                            // Only unclassified failures that carry a message are logged.
                            g_2.a().c(new Exception("makeRetrofitApiCallJsonObject onFailure Crash-> " + t.getMessage()));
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
     * Only drops the listener, so a pending reply is ignored. The request is not stopped.
     */
    public void cancel() {
        listener = null;
    }
}
