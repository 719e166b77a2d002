/*
 * Stand-in for Orientation of the ytpa library (com.thefinestartist.ytpa), which has no build that
 * can be had here. Only the value the app sends.
 */
package com.thefinestartist.ytpa.enums;

/**
 * How the player screen turns.
 */
public enum Orientation {
    AUTO
}
