/*
 * Pairs a Context with the d0 receiver it creates for itself. It registers or unregisters that
 * receiver on the Context for the PURCHASES_UPDATED action.
 */
package d.a.a.a;

import android.content.Context;
import android.content.IntentFilter;

public final class e0 {
    public final Context a;
    public final d0 b;

    public e0(Context a, j_2 j_) {
        this.a = a;
        b = new d0(this, j_, null);
    }

    public static d0 a(e0 e) {
        return e.b;
    }

    public final j_2 b() {
        return d0.a(b);
    }

    public final void c() {
        b.c(a);
    }

    public final void d() {
        // Repeated calls register only once, because d0 tracks its own state.
        b.b(a, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
    }
}
