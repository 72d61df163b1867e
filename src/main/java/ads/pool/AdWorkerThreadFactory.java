/*
 * Names each worker thread with a running number, so threads created one after another are told
 * apart.
 */
package ads.pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdWorkerThreadFactory implements ThreadFactory
{

    @Override
    public final Thread newThread(Runnable r)
    {
        // The atomic increment gives each concurrent call its own number, starting at 1.
        int count = this.threadCounter.getAndIncrement();

        return new Thread(r, "AdWorker(NG) #" + count);
    }

    public final AtomicInteger threadCounter = new AtomicInteger(1);

}
