/*
 * Single background daemon thread that runs queued Runnables one at a time from the head of the
 * queue. The queue is a static array that every add or remove replaces with a new copy under the
 * class lock. The worker takes the head under that lock and runs it outside the lock. With an
 * empty queue the worker sleeps 30 seconds at a time, so producers call finishedAddingJobs to
 * interrupt that sleep. When ToastActivity is set, toasts on its UI thread report the queue
 * passing 100, 500, 1000 and 2500 jobs and draining again.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class WorkerDeamon extends Thread implements Thread.UncaughtExceptionHandler {

    public static final int kPriorityHigh = 0;
    public static final int kPriorityNormal = 1;

    private static WorkerDeamon __sharedInstance = null;
    /**
     * Each change builds a new array and swaps the reference; an array is not written after it is
     * assigned here.
     */
    private static Runnable[] runnables = new Runnable[0];
    private static Runnable currentJob = null;
    /**
     * True while the worker sleeps; finishedAddingJobs reads it to decide whether to interrupt.
     */
    private static volatile boolean isPaused = false;
    public static boolean verbose = false;
    public static Activity ToastActivity = null;

    /**
     * Highest queue-size threshold already announced, reset to 0 once the queue empties, so each
     * toast isn't repeated on every pass.
     */
    private int postZeroTasks = 0;

    public static WorkerDeamon instance()
    {

        if (__sharedInstance == null) {
            __sharedInstance = new WorkerDeamon();
            // As a daemon it doesn't keep the process alive, and the handler set on itself logs
            // anything escaping run().
            __sharedInstance.setDaemon(true);
            __sharedInstance.setUncaughtExceptionHandler(__sharedInstance);
            __sharedInstance.start();
        }

        return __sharedInstance;
    }

    /**
     * A Runnable already queued (same reference) is not added again. kPriorityHigh puts R at the
     * front and kPriorityNormal at the end, e.g. queue [A,B] with high-priority C becomes [C,A,B].
     */
    public synchronized static void addRunnable(Runnable R, int Priority) {

        for (int ii = 0; ii < runnables.length; ii++) {
            if (R == runnables[ii]) {
                return; //Runnable already present
            }
        }
        final Runnable[] r = new Runnable[runnables.length + 1];
        int ptr = 0;

        if (Priority == kPriorityHigh) {
            r[ptr++] = R;
        }
        for (int i = 0; i < runnables.length; i++) {
            r[ptr++] = runnables[i];
        }

        if (Priority == kPriorityNormal) {
            r[ptr++] = R;
        }

        runnables = r;
    }

    /**
     * Removes R by reference. If R is absent, the copy runs out of room: for [A,B] and C, A fills
     * the single slot, B finds none, hadError is set and the queue stays [A,B].
     */
    public synchronized static void removeRunnable(Runnable R) {

        if (runnables.length == 0) {
            return;
        }
        final int rLength = runnables.length - 1;
        final Runnable[] r = new Runnable[rLength];
        int ptr = 0;
        boolean hadError = false;

        for (int i = 0; i < runnables.length; i++) {
            final Runnable currentRunnable = runnables[i];
            if (currentRunnable != R) {
                if (ptr < rLength) {
                    r[ptr++] = currentRunnable;
                } else {

                    hadError = true; //R ist nicht enthalten: Liste bleibt unveraendert
                    break;
                }
            }
        }

        if (!hadError) {
            runnables = r;
        }
    }

    /**
     * Drops the head; on an empty queue rLength is -1 and nothing changes.
     */
    public synchronized static void removeFirstRunnable() {

        final int rLength = runnables.length - 1;

        if (rLength > -1) {
            final Runnable[] r = new Runnable[rLength];
            int ptr = 0;

            for (int i = 1; i < runnables.length; i++) {
                try {
                    r[ptr++] = runnables[i];
                } catch (Throwable e) {
                }
            }

            runnables = r;
        }
    }

    /**
     * scary and shiny main-Routine of this WorkerDeamon...
     * don't touch it!
     */
    @Override
    public void run() {
        // Counts finished jobs; every tenth triggers System.gc() and resets the count to 0.
        int jobsDone = 0;//Memory Managment...

        while (true) {
            if (currentJob == null) {
                if (runnables.length > 0) {
                    //Achievement unlocked:

                    if (runnables.length> 100 && ToastActivity != null && postZeroTasks < 100) {
                        // Raising postZeroTasks to the threshold announces each level once until
                        // the queue empties; a queue of 600 seen at 0 posts both the 100 and the
                        // 500 toast in one pass.
                        postZeroTasks = 100;
                        ToastActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(ToastActivity, "Achievement unlocked: 'Surfer' - 100 background tasks", 35000).show();
                            }
                        });
                    }

                    if (runnables.length> 500 && ToastActivity != null && postZeroTasks < 500) {
                        postZeroTasks = 500;
                        ToastActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(ToastActivity, "Achievement unlocked: 'Bugged Android' - 500 background tasks", 35000).show();
                            }
                        });
                    }

                    if (runnables.length> 1000 && ToastActivity != null && postZeroTasks < 1000) {
                        postZeroTasks = 1000;
                        ToastActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(ToastActivity, "Achievement unlocked: 'CPU Heat' - 1000 background tasks", 35000).show();
                            }
                        });
                    }

                    if (runnables.length> 2500 && ToastActivity != null && postZeroTasks < 2500) {
                        postZeroTasks = 2500;
                        ToastActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(ToastActivity, "Achievement unlocked: 'Meltdown' - 2500 background tasks", 35000).show();
                            }
                        });
                    }

                    if (verbose)
                        Log.v("WorkerDeamon", runnables.length + "Jobs");
                    // Reading and removing the head under the class lock keeps adds and removes
                    // out between the two steps; the length is rechecked because removeAllJobs may
                    // have cleared the queue since the earlier check.
                    synchronized (WorkerDeamon.class) {
                        currentJob = runnables.length > 0 ? runnables[0] : null;
                        removeFirstRunnable();
                    }
                    try {
                        if (currentJob != null)
                            currentJob.run();
                        // Only jobs that return normally are counted, since a throw skips this
                        // increment.
                        if (++jobsDone == 10) {
                            System.gc();
                            jobsDone = 0;
                        }

                    } catch (Throwable t) {
                        if (verbose)
                            Log.e("WorkerDeamon", "Exception while executing Runnable!");
                        t.printStackTrace();
                    }
                    // Cleared after every job, including failed ones, so the next pass takes the
                    // new head.
                    currentJob = null;

                } else {
                    //Achievement unlocked:

                    if (ToastActivity != null && postZeroTasks > 0) {
                        // Reached only after a threshold toast was shown, i.e. while postZeroTasks
                        // is above 0.
                        postZeroTasks = 0;
                        ToastActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(ToastActivity, "Achievement unlocked: 'Chilled again' - 0 background tasks", 35000).show();
                            }
                        });
                    }

                    try {
                        // The flag tells finishedAddingJobs an interrupt is needed; an interrupt
                        // ends the sleep early and the loop rechecks the queue.
                        isPaused = true;
                        Thread.sleep(30000);//keine Tasks(mehr) zu erledigen...
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                try {
                    isPaused = true;
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                }
            }

            // Cleared after every pass, whether the worker slept or ran a job.
            isPaused = false;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        if (verbose)
            Log.e("WorkerDeamon", "unhandled Exception");
        ex.printStackTrace();
    }


    /**
     * Interrupts the worker if it is sleeping or exactly one job is queued, starting the thread
     * through instance() if needed; without this call a new job can wait up to 30 seconds.
     */
    public static void finishedAddingJobs() {

        // wake the worker so that it will see all added tasks
        if (isPaused || runnables.length == 1) {
            try {
                instance().interrupt();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Reads the length without the lock; the running job was already removed and isn't counted.
     */
    public static int countOfJobs()
    {
        return runnables.length;
    }

    /**
     * kills all currently not running jobs
     */
    public synchronized static void removeAllJobs()
    {
        // The job being run was already taken off the queue, so it runs to completion.
        if (runnables.length > 0) {
            runnables = new Runnable[0];
            System.gc();
        }
    }
}
