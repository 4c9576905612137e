package com.zalnedex.flextune.model;

import java.util.List;

/**
 * One saved preset, a row of the `Save` table keyed by name: five band frequencies (f0..f4) and
 * gains (db0..db4), the bandwidth q, the centre distance and the bass (sub).
 */
public class EqSettings {
    public String name;
    public float f0, f1, f2, f3, f4;
    public float db0, db1, db2, db3, db4;
    public float q;
    public float distance;
    public float sub;

    /**
     * Starts unnamed, at the device defaults.
     */
    public EqSettings() {
        reset();
    }

    public EqSettings(EqSettings other) {
        name = other.name;
        f0 = other.f0;
        f1 = other.f1;
        f2 = other.f2;
        f3 = other.f3;
        f4 = other.f4;
        db0 = other.db0;
        db1 = other.db1;
        db2 = other.db2;
        db3 = other.db3;
        db4 = other.db4;
        q = other.q;
        distance = other.distance;
        sub = other.sub;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBass(float bass) {
        sub = bass;
    }

    public void setCenterDistance(float centerDistance) {
        distance = centerDistance;
    }

    public void setBandwidth(float bandwidth) {
        q = bandwidth;
    }

    public void setFrequencies(List<Float> frequencies) {
        f0 = frequencies.get(0);
        f1 = frequencies.get(1);
        f2 = frequencies.get(2);
        f3 = frequencies.get(3);
        f4 = frequencies.get(4);
    }

    public void setGains(List<Float> gains) {
        db0 = gains.get(0);
        db1 = gains.get(1);
        db2 = gains.get(2);
        db3 = gains.get(3);
        db4 = gains.get(4);
    }

    /**
     * Device defaults: bands at 50, 200, 700, 3000 and 10000 Hz, gains 0, bandwidth 1.5, bass 11
     * and centre distance 0. The name is kept.
     */
    public void reset() {
        f0 = 50f;
        f1 = 200f;
        f2 = 700f;
        f3 = 3000f;
        f4 = 10000f;
        db0 = db1 = db2 = db3 = db4 = 0f;
        q = 1.5f;
        distance = 0f;
        sub = 11f;
    }
}
