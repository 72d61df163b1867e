/*
 * Runnable that calls a on the stored b_2 with w.r.
 */
package d.a.a.a;

public final class g0 implements Runnable {
    public final b_2 m;

    public g0(b_2 m) {
        this.m = m;
    }

    @Override
    public final void run() {
        m.a(w.r);
    }
}
