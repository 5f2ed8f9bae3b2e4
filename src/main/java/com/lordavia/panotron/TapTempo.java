/*
 * Estimates a tempo from taps. Each tap records the current time in ms. getBpm takes the gaps
 * between neighbouring taps, averages them and divides one minute by that average. reset clears
 * the taps.
 */
package com.lordavia.panotron;

import java.util.ArrayList;

public class TapTempo {
    public ArrayList<Long> taps = new ArrayList<Long>();
    private static final Long MS_PER_MINUTE = 60000l;
    private boolean tapping = false;

    public void tap() {
        Long timestamp = Long.valueOf(System.currentTimeMillis());
        taps.add(timestamp);
        tapping = true;
    }

    public int getBpm(){
        ArrayList<Long> intervals = computeIntervals();
        int bpm = bpmFromIntervals(intervals);
        return bpm;
    }

    public void reset() {
        taps.clear();
        tapping = false;
    }


    private ArrayList<Long> computeIntervals() {
        ArrayList<Long> intervals = new ArrayList<>();
        for (int i = 0; i < taps.size() - 1; i++) {
            intervals.add(taps.get(i + 1) - taps.get(i));
        }

        return intervals;
    }

    /**
     * Needs at least two taps, so that the interval list is not empty. For taps at 0, 500 and 1000
     * ms, the gaps are 500 and 500, the average is 500, and 60000 / 500 gives 120 bpm. Both
     * divisions truncate.
     */
    private int bpmFromIntervals(ArrayList<Long> taps) {
        Long sum = 0l;
        for (Long ts : taps) {
            sum += ts;
        }

        Long averageInMs = sum / taps.size();
        int estimatedBpm = (int) (MS_PER_MINUTE / averageInMs);
        return estimatedBpm;
    }

}
