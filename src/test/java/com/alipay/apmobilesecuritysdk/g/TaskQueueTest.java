/*
 * Runs TaskQueue under Robolectric and checks two things: queued tasks run in the order they were
 * added, on a thread that is not the test's, and a task still waiting when a drain ends gets a new
 * drainer. Each task appends its name and then its thread to one shared list.
 */
package com.alipay.apmobilesecuritysdk.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    private final TaskQueue queue = new TaskQueue();
    private final List<Object> ran = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Task k's name lands at index 2k and its thread at 2k+1. So with a, b, c the names sit at 0,
     * 2 and 4 and the threads at 1, 3 and 5. The latch opens once the task has run.
     */
    private CountDownLatch queue(final Object name) {
        final CountDownLatch done = new CountDownLatch(1);
        queue.addTask(new Runnable() {
            @Override
            public void run() {
                ran.add(name);
                ran.add(Thread.currentThread());
                done.countDown();
            }
        });
        return done;
    }

    @Test
    public void tasksRunInOrderOnABackgroundThread() throws Exception {
        queue("a");
        queue("b");
        // Only c's latch is awaited. The order check below then requires that a and b have run
        // before it.
        assertTrue(queue("c").await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(ran.get(0), ran.get(2), ran.get(4)));
        assertNotSame(Thread.currentThread(), ran.get(1));
    }

    @Test
    public void aTaskQueuedAfterADrainStillRuns() throws Exception {
        assertTrue(queue("a").await(10, TimeUnit.SECONDS));
        ((Thread) ran.get(1)).join(10000); // the first drain has ended
        // The join above let the first drainer thread end. So b is added with no drain running,
        // and addTask must start a fresh drainer.
        assertTrue(queue("b").await(10, TimeUnit.SECONDS));
        ((Thread) ran.get(3)).join(10000);

        // a task that came in while a drain was ending is not left behind
        final CountDownLatch late = new CountDownLatch(1);
        // This bypasses addTask, so draining stays false while a task waits. That is the state
        // drainEnded finds when a task slips in as a drain finishes, and it must start a drainer
        // for the task.
        queue.tasks.addLast(new Runnable() {
            @Override
            public void run() {
                late.countDown();
            }
        });
        TaskQueue.drainEnded(queue);
        assertTrue(late.await(10, TimeUnit.SECONDS));
    }
}
