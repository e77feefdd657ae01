/*
 * Receives the option number, 1 to 7, that StationFragment sends when a row is tapped.
 */
package com.talrivo.listeners;

public interface OnOptionSelectedListener {
    public void onOptionSelected(int id);
}
