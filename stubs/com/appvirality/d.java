// Stand-in for AppVirality's campaign types: a small local stand-in, not the real service.
package com.appvirality;

public class d {

    /** Campaign types. */
    public enum a {
        Word_of_Mouth
    }
}
