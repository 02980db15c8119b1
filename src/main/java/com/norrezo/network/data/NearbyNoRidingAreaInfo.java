package com.norrezo.network.data;

/**
 * A no-riding area.
 */
public class NearbyNoRidingAreaInfo extends AreaInfo {
}
