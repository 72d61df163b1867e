/*
 * Runnable that cancels a Future that has not completed, interrupting its thread if it is running,
 * and then runs the optional fallback Runnable.
 */
package d.a.a.a;

import java.util.concurrent.Future;

public final class o0 implements Runnable {
    public final Future m;
    public final Runnable n;

    public o0(Future m, Runnable n) {
        this.m = m;
        this.n = n;
    }

    @Override
    public final void run() {
        Future m = this.m;
        Runnable n = this.n;
        // A Future that has already finished or been cancelled is left alone, and n does not run.
        // isDone is already true for cancelled futures.
        if (!m.isDone() && !m.isCancelled()) {
            m.cancel(true);
            d.d.b.b.j.k.a.j("BillingClient", "Async task is taking too long, cancel it!");
            if (n != null) {
                n.run();
            }
        }
    }
}
