/*
 * Base class for a speaker product. It holds the SpeakerConnection its commands go through and a
 * fixed list of sixteen read requests. These query EQ gains and centre frequencies, a Q value, a
 * tone gain, a distance and three firmware values. attach swaps in a live connection, then
 * startTasks runs that list in order through a TaskSequence driven by a TaskTimer and passes the
 * sequence's result to the listener set by setListener. Subclasses supply the write side through
 * applyPreset, applyParametric and getName.
 */
package com.zalnedex.flextune.product;

import android.content.Context;

import com.zalnedex.flextune.net.Session;
import com.zalnedex.flextune.net.SessionStore;
import com.zalnedex.flextune.scheduling.TaskSequence;
import com.zalnedex.flextune.scheduling.TaskTimer;
import com.zalnedex.flextune.speaker.SpeakerConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Device {

    /**
     * Read inside the sequence's onComplete rather than captured at start, so whatever listener is
     * set when the sequence finishes gets the result; null drops it.
     */
    private TaskSequence.CompletionListener listener;

    protected Context context;

    /**
     * Placeholder until attach replaces it; the task lambdas read this field when they run, not
     * when they are built.
     */
    protected SpeakerConnection channel = new SpeakerConnection();
    private SessionStore settings = new SessionStore();
    private String name = "";
    /**
     * Double-brace initialisation makes an anonymous ArrayList subclass holding four types;
     * subclasses may reassign it, as OessDevice does.
     */
    public ArrayList<DeviceType> types = new ArrayList<DeviceType>() {
        {
            add(DeviceType.BLUETOOTH);
            add(DeviceType.AUXILIARY);
            add(DeviceType.FM);
            add(DeviceType.OFF);
        }
    };

    public Device(Context context) {
        this.context = context;
        this.settings.session = new Session() {};
    }

    public abstract void applyPreset(List<Float> frequencies, List<Float> gains, float q, float bass, float distance);

    public abstract void applyParametric(float value);

    public void setListener(TaskSequence.CompletionListener listener) {
        this.listener = listener;
    }

    public abstract String getName();

    public SpeakerConnection getChannel() {
        return channel;
    }

    /**
     * Each constant carries an int code; UNKNOWN uses -1, outside the 0 to 6 run.
     */
    public enum DeviceType {
        BLUETOOTH (0),
        IOS_DOCK (1),
        AUXILIARY (2),
        USB_DRIVE (3),
        WIFI (4),
        FM (5),
        OFF (6),
        UNKNOWN (-1)
        ;

        private int code;

        DeviceType(int code) {
            this.code = code;
        }
    }

    /**
     * task1 to task10 alternate requestGain and requestCenterFrequency on slots 0 to 4.
     */
    private void task1() {
        this.channel.eqHandler.commands.requestGain(0,0);
    }
    private void task2() {
        this.channel.eqHandler.commands.requestCenterFrequency(0,0);
    }
    private void task3() {
        this.channel.eqHandler.commands.requestGain(0, 1);
    }
    private void task4() {
        this.channel.eqHandler.commands.requestCenterFrequency(0, 1);
    }
    private void task5() {
        this.channel.eqHandler.commands.requestGain(0, 2);
    }
    private void task6() {
        this.channel.eqHandler.commands.requestCenterFrequency(0, 2);
    }
    private void task7() {
        this.channel.eqHandler.commands.requestGain(0, 3);
    }
    private void task8() {
        this.channel.eqHandler.commands.requestCenterFrequency(0, 3);
    }
    private void task9() {
        this.channel.eqHandler.commands.requestGain(0, 4);
    }
    private void task10() {
        this.channel.eqHandler.commands.requestCenterFrequency(0, 4);
    }
    private void task11() {
        this.channel.eqHandler.commands.requestParametricQ(0,0);
    }
    private void task12() {
        this.channel.toneHandler.commands.requestGain(0, 1);
    }
    private void task13() {
        this.channel.otherHandler.sender.requestDistance(0, 0);
    }
    private void task14() {
        this.channel.btHandler.commandSender.requestBtFirmwareVersion();
    }
    private void task15() {
        this.channel.systemHandler.commands.requestFirmwareBuild();
    }
    private void task16() {
        this.channel.systemHandler.commands.requestFirmwareVersion();
    }
    /**
     * Fixed-size list from Arrays.asList, so add or remove throws UnsupportedOperationException.
     * The order is the five gain and frequency pairs, Q for slot 0, tone gain, distance, Bluetooth
     * firmware, firmware build, then firmware version.
     */
    public List<Runnable> tasks = Arrays.asList(
            () -> task1(),
            () -> task2(),
            () -> task3(),
            () -> task4(),
            () -> task5(),
            () -> task6(),
            () -> task7(),
            () -> task8(),
            () -> task9(),
            () -> task10(),
            () -> task11(),
            () -> task12(),
            () -> task13(),
            () -> task14(),
            () -> task15(),
            () -> task16()
    );

    /**
     * Each call builds a new sequence and timer, so calling it twice runs the sixteen requests
     * twice.
     */
    public void startTasks() {
        TaskSequence sequence = new TaskSequence(tasks, new TaskSequence.CompletionListener() {
            @Override
            public void onComplete(boolean succeeded) {
                if (listener != null) {
                    listener.onComplete(succeeded);
                }
            }
        });
        TaskTimer timer = new TaskTimer("primarySettings", sequence);
        timer.start();

    }

    public void attach(SpeakerConnection channel, int index) {
        // Assigned before startTasks so the requests go over the new connection rather than the
        // placeholder.
        this.channel = channel;
        startTasks();
    }
}
