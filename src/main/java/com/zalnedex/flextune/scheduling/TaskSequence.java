/*
 * Runs a list of Runnables, one per timer tick, in list order. After the last one has run, the
 * next tick reports completion to the optional listener and cancels this task.
 */
package com.zalnedex.flextune.scheduling;

import java.util.List;
import java.util.TimerTask;

public class TaskSequence extends TimerTask {
    private static final String TAG = TaskSequence.class.getSimpleName();
    private int index = 0;
    private final List<Runnable> tasks;
    private CompletionListener listener;

    public interface CompletionListener {
        public void onComplete(boolean status);
    }

    public TaskSequence(List<Runnable> tasks){
        this.tasks = tasks;
    }

    public TaskSequence(List<Runnable> tasks, CompletionListener listener){
        this.tasks = tasks;
        this.listener = listener;
    }

    @Override
    public void run(){
        // index only grows, so each runnable runs once. An empty list completes on the first tick.
        if(index < tasks.size()) {
            tasks.get(index).run();
            index++;
        }
        else {
            if(listener != null)
                listener.onComplete(true);
            cancel();
        }
    }
}
