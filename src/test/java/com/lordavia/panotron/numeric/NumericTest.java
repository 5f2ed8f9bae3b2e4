/*
 * Checks ApproxMath.approximate against the modified Bessel function I0 at points in several
 * ranges. Also checks ByteShortConverter's conversions between bytes and shorts.
 */
package com.lordavia.panotron.numeric;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class NumericTest {
    @Test
    public void approximateIsTheBesselI0InEachRangeAndEven() {
        assertEquals(1.0, ApproxMath.approximate(0), 1e-12);
        assertEquals(1.2660658777520082, ApproxMath.approximate(1), 1e-9);
        // Negative input must give the same value as positive input, because I0 is even. The
        // tolerances grow with the size of the result.
        assertEquals(2815.716628466254, ApproxMath.approximate(-10), 1e-6);
        assertEquals(4.355828255955353e7, ApproxMath.approximate(20), 1e-1);
    }

    @Test
    public void samplesSurviveBytesInBothOrdersAndPairsAverage() {
        // The samples include both extremes and 0x1234, whose two bytes differ, so a swapped byte
        // order would show up.
        short[] samples = {0, 1, -1, Short.MAX_VALUE, Short.MIN_VALUE, 0x1234};
        for (boolean big : new boolean[]{true, false}) {
            Short[] back = ByteShortConverter.bytesToShortArray(ByteShortConverter.shortArrayToBytes(samples, big), big);
            for (int i = 0; i < samples.length; i++) {
                assertEquals(samples[i], (short) back[i]);
            }
        }
        assertArrayEquals(new byte[]{0x34, 0x12}, ByteShortConverter.shortToBytes((short) 0x1234, false));
        byte[] a = ByteShortConverter.shortToBytes((short) -100, true);
        byte[] b = ByteShortConverter.shortToBytes((short) 300, true);
        // The average of -100 and 300 is 100, so the pair converts the same as a single 100.
        assertArrayEquals(ByteShortConverter.shortToBytes((short) 100, true),
                ByteShortConverter.averageShortPairToBytes(a[0], a[1], b[0], b[1], true));
    }
}
