/*
 * Wraps a ResultFuture together with an integer counter. At construction it registers a
 * CountingCallback on the future, run on the default executor. Listeners attach to the same
 * future, and set or fail completes it.
 */
package ads.pool;

import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class CountingFuture<T>
{
    public final ResultFuture<T> future = new ResultFuture<>();
    public final AtomicInteger count = new AtomicInteger(0);

    public CountingFuture()
    {
        // The callback is handed this object, so it can reach the shared count.
        FutureUtils.addCallback(this.future, new CountingCallback(this), AdExecutors.defaultExecutor);
    }

    public static AtomicInteger counterOf(CountingFuture parent)
    {
        return parent.count;
    }

    @Deprecated
    public final void addListener(Listener<T> listener, Callback callback)
    {
        FutureUtils.addCallback(this.future, new ListenerRegistration(this, listener, callback), AdExecutors.defaultExecutor);
    }

    @Deprecated
    public final void set(T value)
    {
        this.future.setResult(value);
    }

    @Deprecated
    public final void fail()
    {
        // A failure carries a new Exception with no message.
        this.future.setFailure(new Exception());
    }

    @Deprecated
    public final int getCount()
    {
        return this.count.get();
    }
}
