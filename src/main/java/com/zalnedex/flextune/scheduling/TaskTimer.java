/*
 * Timer that schedules one TaskSequence at a fixed rate, starting after delay ms and ticking every
 * period ms (0 and 100 by default).
 */
package com.zalnedex.flextune.scheduling;

import java.util.Timer;

public class TaskTimer extends Timer {
    protected int delay = 0;
    protected int period = 100;
    private final TaskSequence task;

    public TaskTimer(String name, TaskSequence task) {
        super(name);
        this.task = task;
    }

    public void start(){
        scheduleAtFixedRate(task, delay, period);
    }
}
