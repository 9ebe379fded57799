/*
 * Steps through a fixed loop of waypoints held in parallel latitude and longitude arrays, where
 * index picks the current one. Callers place or advance index, then read its position and speed.
 * Any index outside the arrays reads as 0 and counts as finished.
 */
package com.norritec.Service;

public class RouteSimulator {



    /**
     * Waypoints of the simulated route and the profile cycled through for the third value
     */
    double longitudes[] = {-0.1910162,	 -0.1831841,	-0.1584434,	 -0.1564693,	-0.1518989,	 -0.1508689,	-0.151062,	 -0.1521349,	-0.1532507,	 -0.1665115,	-0.1746011,	 -0.1745152,	-0.1814461,	 -0.1874757,	-0.1891278,	 -0.1894069,	-0.1910377};
    double latitudes[] = {51.5099444, 51.5105187, 51.5133097, 51.510118, 	51.5063652, 51.5050563, 51.5039344, 51.504108, 	51.5032665, 51.5021846, 51.5021579, 51.5017037, 51.5013565, 51.5022647, 51.5055638, 51.5065522, 51.5097174};
    /**
     * Shorter than the 17 waypoints, so getSpeed reads it with index modulo 10 and the profile
     * repeats along the route.
     */
    double speeds[] = {0, 5, 8, 10, 12, 14, 8, 4, 2, 1};
    int index = 0;

    public double getSpeed()
    {
        if( index < 0) return 0;
        if( index >= longitudes.length) return 0;
        // Index 12, for example, reads speeds[2], which is 8.
        return speeds[(index % 10 )];
    }

    public double getLatitude()
    {
        if( index < 0) return 0;
        if( index >= longitudes.length) return 0;
        return latitudes[index];
    }

    /**
     * The value returned comes from the longitudes array.
     */
    public double getLongitude()
    {
        if( index < 0) return 0;
        if( index >= longitudes.length) return 0;
        return longitudes[index];
    }

    public boolean isFinished()
    {
        if( index < 0) return true;
        if( index >= longitudes.length) return true;
        else return false;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    public void advance()
    {
        index++;
        // Past the last waypoint this wraps to 0, so from an in-range index advancing never
        // reaches a finished state; only setIndex can make isFinished true.
        if( index >= longitudes.length ) index = 0;
    }


}
