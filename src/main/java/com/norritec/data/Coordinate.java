package com.norritec.data;

/**
 * Representing a 2d coordinate
 *
 */
public class Coordinate {
    public double latitude;
    public double longitude;

    // default constructor
    public Coordinate() {
        latitude = 0;
        longitude = 0;
    }
}
