/*
 * Holds the common response envelope (code, message, server time) that the response converter
 * parses before any payload, and judges success from the code.
 */
package com.bratatro.citygroup.business.request;

public class Result {

    public static int REQUEST_SUCCESS = 200;

    public static int USER_TOKEN_ERROR = 400;

    public static int FUTILITY_DATA_ERROR = 399;

    public int resultCode;

    public String resultMessage;

    public long systemTime;

    /**
     * 200 is always a success, and callers may add codes: isSuccess(399) is true when resultCode
     * is 399.
     */
    public boolean isSuccess(int... otherSuccessCodes) {
        if (resultCode == REQUEST_SUCCESS) {
            return true;
        }

        return isContains(otherSuccessCodes);
    }

    public boolean isContains(int... codes) {
        if (codes == null) {
            return false;
        }

        for (int i = 0; i < codes.length; i++) {
            if (resultCode == codes[i]) {
                return true;
            }
        }
        return false;
    }

    public Result getResult() {
        return this;
    }
}
