/*
 * Declaration order sets the ordinals: BIKE 0, ESCOOTER 1, EBIKE 2.
 */
package com.norrezo.jetsbike;

public enum VehicleType {
    BIKE,
    ESCOOTER,
    EBIKE
}
