/*
 * Maps between positions in a fixed list of 18 GPS logging intervals and their lengths in seconds.
 * Index 3, which is 4 seconds, serves as the fallback in both directions.
 */
package app.interval;

//  @brief convert between table index and actual value
public class IntervalTable {
    /**
     * @param index : index posn
     * returns 1,2,3,4,5,10,15,20,30,60,120,180,300,600,900,1200,1800,3600
     */

    public static int getIntervalSeconds(int index) {
        final int gps_interval[] = {1, 2, 3, 4, 5, 10, 15, 20, 30, 60, 120, 180, 300, 600, 900, 1200, 1800, 3600};
        // An index outside 0..17 returns 4 seconds, the value index 3 holds, so both methods share
        // the same fallback.
        if (index >= 0 && index < gps_interval.length) {
            return gps_interval[index];
        }
        return 4;
    }

    public static int getIntervalIndex(int sec) {
        // Only exact matches are mapped. Any other value, such as 7 or 45 seconds, reaches default
        // together with case 4 and gives 3, which getIntervalSeconds turns back into 4.
        switch (sec) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
            default:
                return 3;
            case 5:
                return 4;
            case 10:
                return 5;
            case 15:
                return 6;
            case 20:
                return 7;
            case 30:
                return 8;
            case 60:
                return 9;
            case 120:
                return 10;
            case 180:
                return 11;
            case 300:
                return 12;
            case 600:
                return 13;
            case 900:
                return 14;
            case 1200:
                return 15;
            case 1800:
                return 16;
            case 3600:
                return 17;

        }
    }
}
