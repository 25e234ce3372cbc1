package com.alipay.apmobilesecuritysdk.g;

final class TaskDrainer implements Runnable
{
    final b owner;

    TaskDrainer(b scheduler)
    {
        owner = scheduler;
    }

    @Override
    public final void run()
    {
        try
        {
            android.os.Process.setThreadPriority(0);
            // Run queued tasks until the queue is empty
            while(!owner.c.isEmpty())
            {
                Runnable runnable = (Runnable)owner.c.pollFirst();
                if(runnable != null)
                    runnable.run();
            }
        }
        catch(Exception exception)
        { }
        finally
        {
            b.access$2600(owner);
        }
    }
}
