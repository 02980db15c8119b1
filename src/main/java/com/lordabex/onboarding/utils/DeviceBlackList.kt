package com.lordabex.onboarding.utils

import android.os.Build

/**
 * Check if the device is in a black list for known issues
 */

private fun deviceIsInBlackList(): Boolean {
    // A device counts as listed if its model matches or the platform is too old.
    var result: Boolean
    val deviceName: String = DeviceInfo.deviceModel
    val sdkVersion: Int = DeviceInfo.SDKVersion

    //Devices with known issues
    result = deviceName == "HUAWEI ALE-L21"
            || deviceName == "HUAWEI CAM-L21"
            || deviceName == "Samsung SM-J330F"
            || deviceName == "Samsung SM-J320FN"
            || deviceName == "Samsung SM-J330FN"
    // The version check applies only when the model did not match.
    if (!result) {
        //Android versions less or equal than 6.0 (API 23)
        result = sdkVersion <= Build.VERSION_CODES.M
    }
    return result
}
