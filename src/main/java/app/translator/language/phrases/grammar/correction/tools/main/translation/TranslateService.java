/*
 * One Retrofit GET that takes its request URL as the argument and parses the body as a Gson
 * JsonObject.
 */
package app.translator.language.phrases.grammar.correction.tools.main.translation;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface TranslateService {

    @GET
    Call<JsonObject> translate(@Url String query);
}
