/*
 * Wraps the single soc value nested inside BikeInfo.
 */
package com.norrezo.network.data;

public class BikePowerBatteryStatus {
    private int soc;

    /**
     * State of charge in percent.
     */
    public int getSoc() {
        return soc;
    }
}
