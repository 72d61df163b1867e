/*
 * A ResultReceiver built with a null Handler and no onReceiveResult override.
 */
package d.a.a.a;

import android.os.ResultReceiver;

public final class q0 extends ResultReceiver {
    protected q0() {
        super(null);
    }
}
