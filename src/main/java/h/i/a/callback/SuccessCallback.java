/*
 * Error callback with a no-argument success notification; ProgressCallback builds on it.
 */
package h.i.a.callback;

public interface SuccessCallback extends ErrorCallback {
    void onSuccess();
}
