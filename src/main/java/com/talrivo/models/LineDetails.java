/*
 * Plain holder for a line's code, name and colour strings.
 */
package com.talrivo.models;

public final class LineDetails {
    public String code;
    public String name;

    public String colour;
}
