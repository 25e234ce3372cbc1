package com.alipay.apmobilesecuritysdk.g;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Background task queue: queued Runnables are run in order by a TaskDrainer
 * on a thread of its own; a new drainer starts when none is running.
 */
public class TaskQueue
{
    /**
     * Guarded by this object's lock. Only startDrainer sets it and only drainEnded clears it.
     */
    final ConcurrentLinkedDeque<Runnable> tasks = new ConcurrentLinkedDeque<Runnable>();
    private boolean draining = false;

    public synchronized void addTask(Runnable runnable)
    {
        // Queued under the lock, so either the drainer that is running still has drainEnded ahead
        // of it, or a new drainer starts here.
        tasks.addLast(runnable);
        if(!draining)
            startDrainer();
    }

    private void startDrainer()
    {
        draining = true;
        new Thread(new TaskDrainer(this)).start();
    }

    // a drain has ended: start another when a task came in while it was ending
    static void drainEnded(TaskQueue owner)
    {
        synchronized(owner)
        {
            owner.draining = false;
            if(!owner.tasks.isEmpty())
                owner.startDrainer();
        }
    }
}
