/*
 * Limits how many BackgroundTasks run at once. enqueue places each task in pending and starts the
 * oldest one if a slot is free. Each finished task either hands its slot straight to the next
 * pending task or returns it to freeSlots. Both paths hold lock, so the lists and the counter
 * change together.
 */
package lotus.studio.task;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Queues tasks so that only a limited number of them
 * are executed concurrently.
 */
public class GifExecutor
{
    ArrayList<BackgroundTask> pending = new ArrayList<>();
    ArrayList<BackgroundTask> active = new ArrayList<>();
    Object lock = new Object();
    int maxThreads;
    int freeSlots;

    public GifExecutor(int maxThreads)
    {
        this.maxThreads = maxThreads;
        this.freeSlots = maxThreads;
    }

    public void enqueue(BackgroundTask task)
    {
        synchronized (lock)
        {
            task.setQueue(this);
            pending.add(task);
            if (freeSlots > 0)
            {
                BackgroundTask t = pending.get(0);
                active.add(t);
                pending.remove(0);
                --freeSlots;

                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
            }
        }
    }

    void onTaskFinished(BackgroundTask task)
    {
        synchronized (lock)
        {
             active.remove(task);
             // The finished task's slot passes directly to the next pending task, so freeSlots is
             // incremented only when nothing is waiting.
             if (pending.size() > 0)
             {
                BackgroundTask t = pending.get(0);
                active.add(t);
                pending.remove(0);

                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
             }
             else ++freeSlots;
        }
    }
}
