/*
 * Holds a track's start time and point count, with -1 as the unset start time.
 */
package com.norritec.data;

public class TrackStats {
    public long startTime;
    public int pointCount;

    public TrackStats() {
        startTime = -1;     // record invalid time
        pointCount = 0;
    }
}
