/*
 * Holds the numerator and the denominator's power of two as stored; getRealDenominator turns the
 * power back into the denominator.
 */
package com.bravodor.myguitarphone.event.meta;

import com.bravodor.myguitarphone.event.MidiEvent;

/**
 * Time Signature meta event; the file stores the denominator as a power of two.
 */
public class TimeSignature extends MidiEvent {
    private final int numerator, denominatorPower;

    public TimeSignature(long tick, int numerator, int denominatorPower) {
        super(tick);
        this.numerator = numerator;
        this.denominatorPower = denominatorPower;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getRealDenominator() {
        // 2 to the stored power: 2 gives 4 and 3 gives 8, so a stored 3/3 reads as 3/8.
        return 1 << denominatorPower;
    }
}
