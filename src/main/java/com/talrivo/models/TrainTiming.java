/*
 * One timing row: a destination value resolved through findStation, plus time text shown as given.
 */
package com.talrivo.models;

public final class TrainTiming {
    public String destination;
    public String time;

}
