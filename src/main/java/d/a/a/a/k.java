/*
 * Holds a type string and a list of strings, built through nested builder a, which requires both
 * to be set.
 */
package d.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class k {
    public String a;
    public List<String> b;

    public static a c() {
        return new a(null);
    }

    public static String d(k k1, String a1) {
        k1.a = a1;
        return a1;
    }

    /**
     * Takes a raw List and stores the reference as given.
     */
    public static List e(k k1, List b) {
        k1.b = b;
        return b;
    }

    public String a() {
        return a;
    }

    public List<String> b() {
        return b;
    }

    public static class a {
        public String a;
        public List<String> b;

        public a(Object y) {}

        /**
         * Throws IllegalArgumentException if c or b was never called. An empty string or empty
         * list passes.
         */
        public k a() {
            if (a == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            if (b == null) {
                throw new IllegalArgumentException("SKU list or SkuWithOffer list must be set");
            }
            k k1 = new k();
            k.d(k1, a);
            k.e(k1, b);
            return k1;
        }

        public a b(List<String> list) {
            // Copies the list, so later changes by the caller do not reach the built k. A null
            // list throws NullPointerException here.
            b = new ArrayList<>(list);
            return this;
        }

        public a c(String a1) {
            a = a1;
            return this;
        }
    }
}
