package com.talrivo.models;

import java.io.Serializable;

/**
 * Serializable so it can be stored in an Intent under "place".
 */
public final class Place implements Serializable {
    public String id;
    public String name;
    public String imageFile;
    public String nearestMetro;
    public String categoryType;

    public double latitude;
    public double longitude;

    public String content;
    public String distanceText;
    public String address;

    public double distance;
}
