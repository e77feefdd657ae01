/*
 * Plain holder that pairs a Station with a double distance value.
 */
package com.talrivo.models;

public final class StationDistance {
    public Station station;
    public double distance;

}
