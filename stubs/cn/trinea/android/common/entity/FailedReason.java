/*
 * Stand-in for Trinea android-common's FailedReason (cn.trinea.android.common.entity), which no registry here
 * serves. Why an image could not be had: the error met while fetching or decoding it.
 */
package cn.trinea.android.common.entity;

public class FailedReason {

    private final Throwable cause;

    public FailedReason(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return String.valueOf(cause);
    }
}
