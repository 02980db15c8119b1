/*
 * Holds only string constants, and the private constructor below means no instance is ever made.
 */
package com.norrezo.jetsbike;

/**
 * The kinds of marker: what changeMarkerType shows and what onMarkerPress reports as markerType.
 */
public final class MarkerType {
    public static final String VEHICLE = "vehicle";
    public static final String PARK = "park";
    public static final String NOPARK = "nopark";
    public static final String NO_RIDING = "no_riding";
    public static final String LOW_SPEED = "low_speed";

    private MarkerType() {
    }
}
