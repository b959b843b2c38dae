// Stand-in for the GDT ad SDK's error, handed to onNoAD.
package com.qq.e.comm.util;

/**
 * Unlike the GDT SDK's AdError, this stub has no getErrorCode or getErrorMsg.
 */
public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMsg;
    }
}
