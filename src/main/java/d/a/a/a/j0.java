/*
 * Callable that calls E on the stored d_2 with the string, the list, null and the l callback, and
 * returns null.
 */
package d.a.a.a;

import java.util.List;
import java.util.concurrent.Callable;

public final class j0 implements Callable {
    public final d_2 a;
    public final String b;
    public final List c;
    public final l d;

    /**
     * The String s argument is ignored.
     */
    public j0(d_2 a, String b, List c, String s, l d1) {
        this.a = a;
        this.b = b;
        this.c = c;
        d = d1;
    }

    @Override
    public final Object call() {
        a.E(b, c, null, d);
        return null;
    }
}
