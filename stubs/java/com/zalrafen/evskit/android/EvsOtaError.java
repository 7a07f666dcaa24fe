// Stand-in for the EVS SDK's firmware update errors, by the codes the update broadcast carries
// (errCode; 11 when it carries none).
package com.zalrafen.evskit.android;

public enum EvsOtaError {
    NONE,
    NOT_CONNECTED,
    LOW_BATTERY,
    DOWNLOAD_FAILED,
    INVALID_FILE,
    UPLOAD_FAILED,
    UPLOAD_TIMEOUT,
    INSTALL_FAILED,
    INSTALL_TIMEOUT,
    CANCELLED,
    NO_SPACE,
    UNKNOWN
}
