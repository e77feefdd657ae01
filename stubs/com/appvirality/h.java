// Stand-in for AppVirality's user details: a small local stand-in, not the real service.
package com.appvirality;

/**
 * The user's details given at registration.
 */
public class h {

    String email;

    /** Sets the email used for referral rewards. */
    public void a(String email) {
        this.email = email;
    }
}
