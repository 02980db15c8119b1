/*
 * Base callback that receives a failure as an ErrorCode constant.
 */
package h.i.a.callback;

import h.i.a.common.ErrorCode;

public interface ErrorCallback {
    void onError(final ErrorCode errorCode);
}
