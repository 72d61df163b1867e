/*
 * Runnable that calls the l callback with w.r and null.
 */
package d.a.a.a;

public final class n0 implements Runnable {
    public final l m;

    public n0(l m) {
        this.m = m;
    }

    @Override
    public final void run() {
        m.a(w.r, null);
    }
}
