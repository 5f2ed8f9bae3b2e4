/*
 * Checks the buffer size rule for every sample format at 44100 Hz.
 */
package com.lordavia.panotron.audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioBufferCalculatorTest {
    @Test
    public void holdsATenthOfASecondInWholeBlocksOf160Samples() {
        for (AudioBufferCalculator.SampleFormat format : AudioBufferCalculator.SampleFormat.values()) {
            int size = AudioBufferCalculator.computeBufferSize(44100, format);
            assertEquals(0, size / format.getBytesPerSample() % 160);
            // At two bytes per sample, the floor is 8820 bytes, or 4410 samples, so the smallest
            // size that fits is 28 blocks of 160 samples.
            assertTrue(size >= 44100 * format.getBytesPerSample() / 10);
        }
    }
}
