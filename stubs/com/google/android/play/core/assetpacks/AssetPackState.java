// Stand-in for Play's asset-pack API: one pack's state, its transfer progress in percent
// being 100 once the pack is installed (status 4).
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    private final String name;
    private final int status;
    private final int errorCode;
    private final long totalBytes;
    private final long bytesDownloaded;

    AssetPackState(String name, int status, int errorCode, long totalBytes, long bytesDownloaded) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.totalBytes = totalBytes;
        this.bytesDownloaded = bytesDownloaded;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return errorCode;
    }

    public long totalBytesToDownload() {
        return totalBytes;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public int transferProgressPercentage() {
        // Play reports the real transfer percentage, but this stub gives only 100 for status 4,
        // else 0.
        return status == 4 ? 100 : 0;
    }
}
