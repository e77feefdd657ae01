/*
 * Callback interface that receives a boolean checked state when something is toggled.
 */
package com.talrivo.listeners;

public interface OnToggleListener {
    public void onToggle(boolean checked);
}
