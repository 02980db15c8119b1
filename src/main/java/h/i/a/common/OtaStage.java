/*
 * Stages of an OTA update, reported with each progress value through ProgressCallback.
 */
package h.i.a.common;

public enum OtaStage {
    NORMAL,
    OTA_PRE_SEND_RESTART,
    OTA_SEND_INPROGRESS,
    OTA_SEND_COMPLETE,
    OTA_POST_SEND_RESTART;
}
