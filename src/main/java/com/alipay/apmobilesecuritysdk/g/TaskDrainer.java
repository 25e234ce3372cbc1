/*
 * Drains a TaskQueue's shared task deque on a worker thread at default priority, running each task
 * in order, and reports back through TaskQueue.drainEnded when it finishes.
 */
package com.alipay.apmobilesecuritysdk.g;

final class TaskDrainer implements Runnable
{
    final TaskQueue owner;

    TaskDrainer(TaskQueue scheduler)
    {
        owner = scheduler;
    }

    @Override
    public final void run()
    {
        try
        {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            // Run queued tasks until the queue is empty
            while(!owner.tasks.isEmpty())
            {
                // pollFirst gives null if the deque emptied after the isEmpty check.
                Runnable runnable = owner.tasks.pollFirst();
                if(runnable != null)
                    runnable.run();
            }
        }
        catch(Exception exception)
        { }
        finally
        {
            TaskQueue.drainEnded(owner);
        }
    }
}
