/*
 * Error callback that delivers one typed result value on success.
 */
package h.i.a.callback;

public interface ResultCallback<T> extends ErrorCallback {
    void onSuccess(T t);

}
