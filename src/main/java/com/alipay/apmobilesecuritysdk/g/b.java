package com.alipay.apmobilesecuritysdk.g;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Background task queue: queued Runnables are run in order by a TaskDrainer
 * on a thread of its own; a new drainer starts when none is running.
 */
public class b
{
    final ConcurrentLinkedDeque<Runnable> c = new ConcurrentLinkedDeque<Runnable>();
    private boolean d = false;

    public synchronized void a(Runnable runnable)
    {
        c.addLast(runnable);
        if(!d)
            b();
    }

    private void b()
    {
        d = true;
        new Thread(new TaskDrainer(this)).start();
    }

    // a drain has ended: start another when a task came in while it was ending
    static void access$2600(b owner)
    {
        synchronized(owner)
        {
            owner.d = false;
            if(!owner.c.isEmpty())
                owner.b();
        }
    }
}
