/*
 * Tests call mark before an action and since after it. rms then tells whether anything sounded,
 * and pitch estimates which note.
 */
package com.bravodor.myguitarphone;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads what the audio stream wrote to target/speaker.wav since a mark. */
class Speaker {
    static final int RATE = 44100;

    static long mark() throws IOException {
        try (RandomAccessFile f = new RandomAccessFile("target/speaker.wav", "r")) {
            return f.length();
        }
    }

    static float[] since(long mark) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile("target/speaker.wav", "r")) {
            byte[] data = new byte[(int) (f.length() - mark)];
            f.seek(mark);
            f.readFully(data);
            float[] samples = new float[data.length / 2];
            for (int i = 0; i < samples.length; i++)
                samples[i] = (short) ((data[i * 2] & 0xFF) | (data[i * 2 + 1] << 8)) / 32768f;
            return samples;
        }
    }

    static double rms(float[] samples) {
        double sum = 0;
        for (float s : samples) sum += s * s;
        // Math.max keeps an empty buffer at 0 instead of dividing by zero.
        return Math.sqrt(sum / Math.max(1, samples.length));
    }

    /** The fundamental in Hz, by autocorrelation over the loudest 4096 samples. */
    static double pitch(float[] samples) {
        int n = 4096, start = 0;
        double best = 0;
        // Windows start every 512 samples. With fewer than 4096 samples none is tried and start
        // stays 0, and the inner bound below then stops at the buffer's end.
        for (int i = 0; i + n <= samples.length; i += 512) {
            double e = 0;
            for (int j = 0; j < n; j++) e += samples[i + j] * samples[i + j];
            if (e > best) {
                best = e;
                start = i;
            }
        }
        // Lags run from 44100 / 1200 = 36 to 734 samples, so pitches from about 60 to 1225 Hz. For
        // F#4 at 370 Hz the peak lies near lag 119, giving 370.6 Hz.
        double[] r = new double[RATE / 60];
        for (int lag = RATE / 1200; lag < r.length; lag++)
            for (int j = 0; j + lag < n && start + j + lag < samples.length; j++) r[lag] += samples[start + j] * samples[start + j + lag];
        int lag = RATE / 1200;
        double max = 0;
        for (int l = RATE / 1200; l < r.length; l++) max = Math.max(max, r[l]);
        // The first lag that comes near the strongest peak: the period, not a multiple of it.
        for (int l = RATE / 1200 + 1; l < r.length - 1; l++)
            if (r[l] >= 0.9 * max && r[l] >= r[l - 1] && r[l] >= r[l + 1]) {
                lag = l;
                break;
            }
        // With no qualifying peak, lag stays 36 and the answer is 1225 Hz.
        return (double) RATE / lag;
    }
}
