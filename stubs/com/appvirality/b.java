// Stand-in for an AppVirality campaign: a small local stand-in, not the real service's campaign.
package com.appvirality;

import java.io.Serializable;

/**
 * One referral campaign; Serializable so a list of them travels in an Intent.
 */
public class b implements Serializable {

    public final String name;

    public b(String name) {
        this.name = name;
    }
}
