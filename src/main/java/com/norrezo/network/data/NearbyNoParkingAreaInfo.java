package com.norrezo.network.data;

/**
 * A no-parking area.
 */
public class NearbyNoParkingAreaInfo extends AreaInfo {
}
