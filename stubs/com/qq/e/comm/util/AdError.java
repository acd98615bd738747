/*
 * Stand-in for the ad SDK's error: the code and message a listener's onNoAD receives.
 */
package com.qq.e.comm.util;

public class AdError {
    /** The only answer the stand-ins give. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
