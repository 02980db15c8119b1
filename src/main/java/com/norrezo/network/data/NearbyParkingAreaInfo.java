/*
 * A parking area from nearestParking and getParkingPointByCity: AreaInfo's marker and outline plus
 * a name, a vehicle type string matching the calls' vehicleType argument, and a bike count.
 */
package com.norrezo.network.data;

/**
 * A parking area with its vehicle type and the count of bikes near it.
 */
public class NearbyParkingAreaInfo extends AreaInfo {
    private String name;
    private String vehicleType;
    private int nearbyBikeCount;

    public String getName() {
        return name;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public int getNearbyBikeCount() {
        return nearbyBikeCount;
    }
}
