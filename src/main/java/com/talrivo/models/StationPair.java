/*
 * Plain holder for two Station references, one "from" and one "to".
 */
package com.talrivo.models;

public final class StationPair {
    public Station from;
    public Station to;
}
