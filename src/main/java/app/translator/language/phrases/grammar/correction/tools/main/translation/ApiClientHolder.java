package app.translator.language.phrases.grammar.correction.tools.main.translation;

import j.u;

public class ApiClientHolder {
    public static TranslateService service;


    /**
     * Builds the client once and reuses it. Any build failure, including class-loading errors,
     * returns null, and the build is tried again on the next call.
     */
    public static TranslateService getService() {

        try {
            if (service == null) {
                u.b_2 builder = new u.b_2().b("https://clients4.google.com/");
                builder.a(j.z.a.a.f());
                service = builder.d().b(TranslateService.class);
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
