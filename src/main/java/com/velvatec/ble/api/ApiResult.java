/*
 * Untyped reply holder: data is an Object, so its runtime type is whatever the JSON converter
 * produced, and users must check it.
 */
package com.velvatec.ble.api;

/**
 * Body of the backend's reply; data holds the ack that is written back to the lock.
 */
public class ApiResult {

    private Object data;

    public Object getData() {
        return data;
    }
}
