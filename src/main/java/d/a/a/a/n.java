/*
 * Callable that gets a Purchase.a for its string from d_2.A, then passes that object's a() and b()
 * to the i_2 callback. When b() is null it substitutes d.d.b.b.j.k.p.m().
 */
package d.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Callable;

public final class n implements Callable {
    public final d_2 c;
    public final String a;
    public final i_2 b;

    public n(d_2 d_, String s, i_2 i_) {
        c = d_;
        a = s;
        b = i_;
    }

    @Override
    public final Object call() {
        Purchase.a a1 = d_2.A(c, a);
        if (a1.b() != null) {
            b.a(a1.a(), a1.b());
        } else {
            b.a(a1.a(), d.d.b.b.j.k.p.m());
        }
        return null;
    }
}
