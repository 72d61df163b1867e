/*
 * A broadcast receiver that passes values computed from each received intent and its extras to the
 * j_2 held in a_4. It also tracks whether it is registered on a Context.
 */
package d.a.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.billingclient.api.Purchase;

import java.util.List;

public final class d0 extends BroadcastReceiver {
    /**
     * Registration flag. Methods b and c check it, so repeated register or unregister calls do
     * nothing extra.
     */
    public boolean b;
    public final e0 c;
    public final j_2 a_4;

    /**
     * The c0 argument is ignored.
     */
    public d0(e0 e, j_2 a_4, c0 c) {
        super();
        this.c = e;
        this.a_4 = a_4;
    }

    public static j_2 a(d0 d1) {
        return d1.a_4;
    }

    public final void b(Context context, IntentFilter filter) {
        if (!b) {
            // Registers the receiver returned by e0.a(c); for a d0 built by e0's constructor, that
            // is this receiver. A second call while registered does nothing.
            context.registerReceiver(e0.a(c), filter);
            b = true;
        }
    }

    public final void c(Context context) {
        if (b) {
            context.unregisterReceiver(e0.a(c));
            b = false;
            return;
        }
        d.d.b.b.j.k.a.j("BillingBroadcastManager", "Receiver is not registered.");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        g_2 g_ = d.d.b.b.j.k.a.f(intent, "BillingBroadcastManager");
        List<Purchase> list = d.d.b.b.j.k.a.h(intent.getExtras());
        a_4.a(g_, list);
    }
}
