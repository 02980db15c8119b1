/*
 * Declaration order sets the ordinals: RIDINGSTOP is 0 and RIDINGSTART is 1.
 */
package com.norrezo.jetsbike;

/**
 * The riding status that setRidingStatus receives as its ordinal.
 */
public enum RidingStatus {
    RIDINGSTOP,
    RIDINGSTART
}
