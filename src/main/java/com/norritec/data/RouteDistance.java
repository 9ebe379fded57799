package com.norritec.data;

import java.util.ArrayList;

/**
 * Sums distance along a route one point at a time, remembering only the previous latitude and
 * longitude.
 */
public class RouteDistance {

    ArrayList<CGPSPoint> points;
    double distance = 0;

    double lastLatitude = 0;
    double lastLongitude = 0;


    public RouteDistance() {
        distance = 0;
        lastLatitude = 0;
        lastLongitude = 0;
    }

    /**
     * @return accumulated distance
     */
    public double getDistance() {
        return distance;
    }

    /**
     * accumulate distance from lat/lng data
     *
     * @param currentPoint    GPS point to be accumulated
     * @param currentPointPos 0 = first point, nothing is added
     */
    public void addPoint(CGPSPoint currentPoint, int currentPointPos) {
        double deltaDistance = 0;
        if (currentPointPos == 0) {
            deltaDistance = 0;
        } else {

            deltaDistance = currentPoint.distanceTo(lastLatitude, lastLongitude, currentPoint.latitude, currentPoint.longitude);
        }

        distance += deltaDistance;
        // The current point becomes the start of the next step, including the first point, which
        // adds nothing.
        lastLatitude = currentPoint.latitude;
        lastLongitude = currentPoint.longitude;
    }

}
