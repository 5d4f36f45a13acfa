/*
 * Stand-in for the JarBull game framework's ScreenRequest (the framework itself can't be had):
 * only what this game calls.
 */
package com.jarbull.jbf;

/**
 * A request for a screen, written "SCREEN:PARAM"; the screen's name is the part before the colon.
 */
public final class ScreenRequest {

    public final String screen;

    public ScreenRequest(Object from, String request) {
        int colon = request.indexOf(':');
        screen = colon < 0 ? request : request.substring(0, colon);
    }
}
