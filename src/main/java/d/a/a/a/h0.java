/*
 * Callable that passes its stored a and b_2 to D on the stored d_2 and returns null.
 */
package d.a.a.a;

import java.util.concurrent.Callable;

public final class h0 implements Callable {
    public final d_2 a;
    public final a b;
    public final b_2 c;

    public h0(d_2 a1, a b1, b_2 c) {
        a = a1;
        b = b1;
        this.c = c;
    }

    @Override
    public final Object call() {
        a.D(b, c);
        return null;
    }
}
