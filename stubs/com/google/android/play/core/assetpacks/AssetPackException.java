// Stand-in for Play's asset-pack API: a failed request; getErrorCode() is its error code.
package com.google.android.play.core.assetpacks;

public class AssetPackException extends RuntimeException {
    private final int errorCode;

    public AssetPackException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
