/*
 * Plain holder that pairs a name string with a code string.
 */
package com.talrivo.models;

public final class NameCode {
    public String name;
    public String code;


}
