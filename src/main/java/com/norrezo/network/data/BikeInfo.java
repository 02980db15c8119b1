/*
 * One vehicle from the nearby and nearestBike calls: bikeNo identifies it, lat and lon place it,
 * and the nested battery status, estimated range in kilometres and child-seat flag describe it.
 * All fields are read-only once deserialised.
 */
package com.norrezo.network.data;

/**
 * A vehicle on the map; bikeType is the model code that picks its icon.
 */
public class BikeInfo {
    private String bikeNo;
    private String bikeType;
    private double lat;
    private double lon;
    private BikePowerBatteryStatus bikePowerBatteryStatus;
    private double estimatedTravelDistanceInKM;
    private boolean childSeatPresent;

    public String getBikeNo() {
        return bikeNo;
    }

    public String getBikeType() {
        return bikeType;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public BikePowerBatteryStatus getBikePowerBatteryStatus() {
        return bikePowerBatteryStatus;
    }

    public double getEstimatedTravelDistanceInKM() {
        return estimatedTravelDistanceInKM;
    }

    public boolean getChildSeatPresent() {
        return childSeatPresent;
    }
}
