/*
 * Writes settings to the OESS model over the EQ, tone and distance handlers of its connection.
 * Numbered helpers each send one command, and three ordered Runnable lists combine them.
 * defaultTasks writes fixed values, presetTasks writes values taken from its arguments, and
 * parametricTasks writes one Q to all five EQ slots. applyPreset and applyParametric wrap their
 * list in a TaskSequence started on a new TaskTimer, with no completion listener. The constructor
 * narrows the inherited types list to UNKNOWN alone.
 */
package com.zalnedex.flextune.product;

import android.content.Context;

import com.zalnedex.flextune.scheduling.TaskSequence;
import com.zalnedex.flextune.scheduling.TaskTimer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OessDevice extends Device {
    public OessDevice(Context context) {
        super(context);
        // Replaces the four-entry list that the base class field initialiser built.
        this.types = new ArrayList<DeviceType>(){
            {
                add(DeviceType.UNKNOWN);
            }
        };
    }

    /**
     * Helper numbers do not follow slot order; only the lists below fix the order in which
     * commands are sent. Each helper reads this.channel when it runs, so it uses whatever
     * connection attach last set.
     */
    private void task1() {
        this.channel.eqHandler.commands.sendGain(0,0,0f);
    }
    private void task2(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,1,value);
    }
    private void task3() {
        this.channel.eqHandler.commands.sendGain(0,1,0f);
    }
    private void task4(List<Float> frequencies) {
        // Math.round gives an int that is then cast to short: 1234.6f becomes 1235, while 40000f
        // wraps to -25536.
        this.channel.eqHandler.commands.sendCenterFrequency(0,2,(short)Math.round(frequencies.get(2)));
    }
    private void task5() {
        this.channel.eqHandler.commands.sendGain(0,2,0f);
    }
    private void task6(List<Float> gains) {
        this.channel.eqHandler.commands.sendGain(0,2, gains.get(2));
    }
    private void task7() {
        this.channel.eqHandler.commands.sendGain(0,3,0f);
    }
    private void task8(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,2,value);
    }
    private void task9() {
        this.channel.eqHandler.commands.sendGain(0,4,0f);
    }
    private void task10(List<Float> frequencies) {
        this.channel.eqHandler.commands.sendCenterFrequency(0,3,(short) Math.round(frequencies.get(3)));
    }
    private void task11(List<Float> gains) {
        this.channel.eqHandler.commands.sendGain(0,3,gains.get(3));
    }
    private void task12(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,3,value);
    }
    private void task13(List<Float> frequencies) {
        this.channel.eqHandler.commands.sendCenterFrequency(0,4,(short) Math.round(frequencies.get(4)));
    }
    private void task14(List<Float> gains) {
        this.channel.eqHandler.commands.sendGain(0,4,gains.get(4));
    }
    private void task15(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,4,value);
    }
    private void task16(float value) {
        this.channel.toneHandler.commands.sendGain(0,1, value);
    }
    private void task17() {
        this.channel.otherHandler.sender.sendDistance(0,0, 0f);
    }
    private void task18(float value) {
        this.channel.otherHandler.sender.sendDistance(0, 0, value);
    }
    private void task19() {
        // Default centre frequencies are fixed per slot: 50, 200, 700, 3000 and 10000 for slots 0
        // to 4.
        this.channel.eqHandler.commands.sendCenterFrequency(0, 0, (short)50);
    }
    private void task20() {
        this.channel.eqHandler.commands.sendCenterFrequency(0,1, (short)200);
    }
    private void task21(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0, 0, value);
    }
    private void task22() {
        // 1.5f is the default Q that defaultTasks writes to every slot.
        this.channel.eqHandler.commands.sendParametricQ(0,0,1.5f);
    }
    private void task23(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,1,value);
    }
    private void task24() {
        this.channel.eqHandler.commands.sendParametricQ(0, 1, 1.5f);
    }
    private void task25(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,2,value);
    }
    private void task26() {
        this.channel.eqHandler.commands.sendParametricQ(0,2, 1.5f);
    }
    private void task27(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,3,value);
    }
    private void task28() {
        this.channel.eqHandler.commands.sendParametricQ(0,3,1.5f);
    }
    private void task29(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,4,value);
    }
    private void task30() {
        this.channel.eqHandler.commands.sendParametricQ(0,4,1.5f);
    }
    private void task31(List<Float> frequencies) {
        this.channel.eqHandler.commands.sendCenterFrequency(0,0, (short)Math.round(frequencies.get(0)));
    }
    private void task32() {
        // Default tone gain of 11f used by defaultTasks; task16 sends the caller's bass value
        // through the same command.
        this.channel.toneHandler.commands.sendGain(0,1,11f);
    }
    private void task33(List<Float> gains) {
        this.channel.eqHandler.commands.sendGain(0,0,gains.get(0));
    }
    private void task34() {
        this.channel.eqHandler.commands.sendCenterFrequency(0,2,(short) 700);
    }
    private void task35(float value) {
        this.channel.eqHandler.commands.sendParametricQ(0,0,value);
    }
    private void task36() {
        this.channel.eqHandler.commands.sendCenterFrequency(0,3,(short)3000);
    }
    private void task37(List<Float> frequencies) {
        this.channel.eqHandler.commands.sendCenterFrequency(0,1, (short)Math.round(frequencies.get(1)));
    }
    private void task38() {
        this.channel.eqHandler.commands.sendCenterFrequency(0,4, (short)10000);
    }
    private void task39(List<Float> gains) {
        this.channel.eqHandler.commands.sendGain(0,1,gains.get(1));
    }

    /**
     * Seventeen steps grouped by kind rather than by slot: all five centre frequencies, then five
     * zero gains, then Q 1.5 on slots 0 to 4, then tone gain 11 and distance 0.
     */
    public List<Runnable> defaultTasks = Arrays.asList(
            () -> task19(),
            () -> task20(),
            () -> task34(),
            () -> task36(),
            () -> task38(),
            () -> task1(),
            () -> task3(),
            () -> task5(),
            () -> task7(),
            () -> task9(),
            () -> task22(),
            () -> task24(),
            () -> task26(),
            () -> task28(),
            () -> task30(),
            () -> task32(),
            () -> task17()
    );

    @Override
    public void applyPreset(List<Float> frequencies, List<Float> gains, float q, float bass, float distance) {
        // The one-argument TaskSequence constructor is used, so completion is not reported to the
        // listener set by setListener.
        TaskSequence sequence = new TaskSequence(presetTasks(frequencies, gains, q, bass, distance));
        // Each call starts a separate timer named presetSettings; nothing here stops an earlier
        // one.
        TaskTimer timer = new TaskTimer("presetSettings", sequence);
        timer.start();
    }

    @Override
    public void applyParametric(float value) {
        // Five steps only; frequencies and gains stay as they are.
        TaskSequence sequence = new TaskSequence(parametricTasks(value));
        TaskTimer timer = new TaskTimer("parametricQSettings", sequence);
        timer.start();
    }

    /**
     * Each slot 0 to 4 in turn gets a rounded short frequency, a float gain and q as a float. Then
     * bass goes to the tone handler and distance to the other handler. frequencies and gains
     * need at least five entries, or the task reaching the missing one throws when it runs. The
     * lists are captured, not copied, so edits made before a task runs are seen.
     */
    public List<Runnable> presetTasks(List<Float> frequencies, List<Float> gains, float q, float bass, float distance) {
        // The single q reaches all five slots: with q 0.7, slots 0 to 4 each get
        // sendParametricQ(0, slot, 0.7). There are seventeen tasks, the last two being bass and
        // distance.
        return Arrays.asList(
                () -> task31(frequencies),
                () -> task33(gains),
                () -> task35(q),
                () -> task37(frequencies),
                () -> task39(gains),
                () -> task2(q),
                () -> task4(frequencies),
                () -> task6(gains),
                () -> task8(q),
                () -> task10(frequencies),
                () -> task11(gains),
                () -> task12(q),
                () -> task13(frequencies),
                () -> task14(gains),
                () -> task15(q),
                () -> task16(bass),
                () -> task18(distance)
        );
    }
    /**
     * Writes value as Q to slots 0 to 4 in ascending order, so 2.0 becomes five sendParametricQ
     * calls with 2.0.
     */
    public List<Runnable> parametricTasks(float value) {
        return Arrays.asList(
                () -> task21(value),
                () -> task23(value),
                () -> task25(value),
                () -> task27(value),
                () -> task29(value)
        );
    }

    @Override
    public String getName() {
        // Fixed display name, independent of the connection and of the product ID that chose this
        // class.
        return "OESS 4.0";
    }
}
