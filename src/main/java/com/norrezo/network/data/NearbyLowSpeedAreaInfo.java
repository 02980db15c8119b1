package com.norrezo.network.data;

/**
 * A low-speed area.
 */
public class NearbyLowSpeedAreaInfo extends AreaInfo {
}
