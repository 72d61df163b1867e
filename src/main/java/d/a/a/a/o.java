/*
 * Callable that gets a t for its string from d_2.y and passes that t's a() and b() to the h_2
 * callback. It returns null.
 */
package d.a.a.a;

import java.util.concurrent.Callable;

public final class o implements Callable {
    public final d_2 c;
    public final String a;
    public final h_2 b;

    public o(d_2 d_, String s, h_2 h_) {
        c = d_;
        a = s;
        b = h_;
    }

    @Override
    public final Object call() {
        t t1 = d_2.y(c, a);
        b.a(t1.a(), t1.b());
        return null;
    }
}
