package app.translator.language.phrases.grammar.correction.tools.main.translation;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientHolder {
    public static TranslateService service;


    /**
     * Builds the client once and reuses it. Any build failure, including class-loading errors,
     * returns null, and the build is tried again on the next call.
     */
    public static TranslateService getService() {

        try {
            if (service == null) {
                Retrofit.Builder builder = new Retrofit.Builder().baseUrl("https://clients4.google.com/");
                builder.addConverterFactory(GsonConverterFactory.create());
                // Answers come on the main thread, as Retrofit gives them on Android; the listeners
                // touch views. (On a plain JVM, such as Robolectric's, it would use OkHttp's thread.)
                builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
                service = builder.build().create(TranslateService.class);
            }
        } catch (Exception ex) {
            return null;
        } catch (ExceptionInInitializerError error) {
            return null;
        } catch (NoClassDefFoundError noClassDefFoundError) {
            return null;
        }

        return service;
    }
}
