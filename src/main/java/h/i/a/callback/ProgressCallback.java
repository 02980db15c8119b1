/*
 * Success callback that also reports progress as a percentage, together with the OTA stage.
 */
package h.i.a.callback;

import h.i.a.common.OtaStage;

public interface ProgressCallback extends SuccessCallback {
    void onProgress(double percent, OtaStage stage);
}
