/*
 * Runnable that calls the h_2 callback with w.r and a null list.
 */
package d.a.a.a;

public final class l0 implements Runnable {
    public final h_2 m;

    public l0(h_2 m) {
        this.m = m;
    }

    @Override
    public final void run() {
        m.a(w.r, null);
    }
}
