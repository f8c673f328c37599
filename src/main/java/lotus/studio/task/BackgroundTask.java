/*
 * Runs a job on an AsyncTask thread and turns its outcome into events. The Boolean from
 * runInBackground reaches deliverResult on completion, which records success, tells the owning
 * GifExecutor to free its slot and posts a ResultEvent to the listener given at construction.
 * Progress values become MakerProgress events on a separate dispatcher.
 */
package lotus.studio.task;

import android.os.AsyncTask;

import lotus.studio.events.Event;
import lotus.studio.events.EventDispatcher;
import lotus.studio.events.Listener;

public abstract class BackgroundTask extends AsyncTask
{
    public class MakerProgress extends Event
    {
        public int progress;
        MakerProgress(int progress)
        {
            this.progress = progress;
        }
    }

    public class ResultEvent extends Event { }
    
    EventDispatcher progressDispatcher;
    EventDispatcher resultDispatcher = new EventDispatcher(this);
    
    boolean succeeded = false;
    /**
     * running is cleared in deliverResult; released suppresses both the queue notification and the
     * result event.
     */
    boolean running;
    boolean released;
    GifExecutor queue;
    
    public EventDispatcher getProgressDispatcher()
    {
        return progressDispatcher;
    }
    
    public BackgroundTask(Listener listener)
    {
        progressDispatcher = new EventDispatcher(this);
        running = false;
        resultDispatcher.addListener(listener);
    }
    
    protected abstract Boolean runInBackground(String... params);

    /**
     * Unless released, the slot goes back to the queue before the listener is told; queue is set
     * only by GifExecutor.enqueue, so the task must be started that way.
     */
    protected void deliverResult(Boolean result)
    {
        running = false;
        succeeded = result;
        
        if (!released)
        {
            queue.onTaskFinished(this);
            resultDispatcher.post(new ResultEvent());
        }
    }

    void setQueue(GifExecutor queue)
    {
        this.queue = queue;
    }
    
    /**
     * Only the first progress value is sent on; any others are dropped.
     */
    protected void deliverProgress(Integer... values)
    {
        progressDispatcher.post(new MakerProgress(values[0]));
    }
    
    public boolean isSucceeded()
    {
        return this.succeeded;
    }
    
    @Override
    protected Object doInBackground(Object[] args)
    {
        return runInBackground((String[])args);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((Boolean)result);
    }
    
    @Override
    protected void onProgressUpdate(Object[] values)
    {
        deliverProgress((Integer[])values);
    }
    
    @Override
    protected void onCancelled()
    {
    }
}
