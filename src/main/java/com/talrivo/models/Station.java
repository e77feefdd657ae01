/*
 * Serializable station record passed to fragments as an argument. Equality and hashing use only
 * the code, ignoring case, and toString returns the name.
 */
package com.talrivo.models;

import java.io.Serializable;

public final class Station implements Serializable {
    public String code;
    public String name;
    public String mobileNumber;
    public String landlineNumber;

    public double latitude;
    public double longitude;

    public boolean underground;
    public boolean interchange;
    public boolean terminal;

    public boolean hasParking;
    public boolean hasFeederBus;
    public boolean hasDtcBus;

    @Override
    public boolean equals(Object o) {
        // Codes "ab" and "AB" compare equal, and all other fields are ignored.
        if (code.equalsIgnoreCase(((Station) o).code))
            return true;
        return false;
    }

    /**
     * Matches equals: the code ignoring case.
     */
    @Override
    public int hashCode() {
        return code.toLowerCase().hashCode();
    }

    public String toString() {
        return name;
    }

}
