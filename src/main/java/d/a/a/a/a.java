/*
 * Holds one purchase token string, built through the nested builder a_2, which refuses to build
 * until a token is set.
 */
package d.a.a.a;

public final class a {
    public String a_4;

    public a(Object m) {}

    public static a_2 b() {
        return new a_2(null);
    }

    /**
     * Static setter used by the builder. It returns the value it stored.
     */
    public static String c(a a1, String a_4) {
        a1.a_4 = a_4;
        return a_4;
    }

    public String a() {
        return a_4;
    }

    public static final class a_2 {
        public String a_4;

        public a_2(Object m) {}

        /**
         * Throws IllegalArgumentException when b was never called with a non-null token. An empty
         * string passes.
         */
        public a a() {
            if (a_4 == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            a a1 = new a(null);
            a.c(a1, a_4);
            return a1;
        }

        public a_2 b(String a_4) {
            this.a_4 = a_4;
            return this;
        }
    }
}
