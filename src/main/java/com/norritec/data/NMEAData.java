/*
 * A plain pair of receive time and sentence text; the no-argument form starts at time 0 with an
 * empty sentence.
 */
package com.norritec.data;

/**
 * One NMEA sentence with the time it was received (milliseconds since 1970), as stored in table nmea.
 */
public class NMEAData {
    public long timestamp;
    public String sentence;

    public NMEAData() {
        timestamp = 0;
        sentence = "";
    }

    public NMEAData(long timestamp, String sentence) {
        this.timestamp = timestamp;
        this.sentence = sentence;
    }
}
