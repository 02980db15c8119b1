/*
 * Holds the parsed envelope; with getters only, instances come from the JSON converter, and
 * callers check getStatus before reading getData.
 */
package com.norrezo.network.data;

/**
 * The backend's envelope: status 1000 is success, message tells the error, data is the answer.
 */
public class ApiResult<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
