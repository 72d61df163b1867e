/*
 * Holds an int and a String, built through nested builder a, whose string defaults to empty.
 */
package d.a.a.a;

public final class g_2 {
    public int a;
    public String b;

    public static a b() {
        return new a(null);
    }

    /**
     * Static setters used by the builder. Each returns the value it stored.
     */
    public static int c(g_2 g_, int a1) {
        g_.a = a1;
        return a1;
    }

    public static String d(g_2 g_, String b) {
        g_.b = b;
        return b;
    }

    public int a() {
        return a;
    }

    public static class a {
        public int a;
        public String b = "";

        public a(Object v) {}

        /**
         * Copies the builder's current values. Without calls to c and b, the int is 0 and the
         * string is empty.
         */
        public g_2 a() {
            g_2 g_ = new g_2();
            g_2.c(g_, a);
            g_2.d(g_, b);
            return g_;
        }

        public a b(String b) {
            this.b = b;
            return this;
        }

        public a c(int a1) {
            a = a1;
            return this;
        }
    }
}
