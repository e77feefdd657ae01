package com.talrivo.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so it can travel in an Intent and a Bundle under "result".
 */
public final class RouteResult implements Serializable {
    public int duration;
    public String fare;
    public String fareText;
    public float distance;

    public ArrayList<Station> stations;
    public ArrayList<Station> interchanges;
    public ArrayList<String> towards;
    public ArrayList<String> lineChanges;
    public ArrayList<String> lines;

    public boolean fareBased;
}
