package com.melvilia.gamesdk.openapi;

/**
 * Receives the outcome of an exit request as one boolean.
 */
public interface OnExitCallback {
    void onExitCallback(boolean exit);
}
