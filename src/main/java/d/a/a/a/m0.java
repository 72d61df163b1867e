/*
 * Runnable that calls the i_2 callback with w.r and the value of d.d.b.b.j.k.p.m().
 */
package d.a.a.a;

public final class m0 implements Runnable {
    public final i_2 m;

    public m0(i_2 m) {
        this.m = m;
    }

    @Override
    public final void run() {
        m.a(w.r, d.d.b.b.j.k.p.m());
    }
}
