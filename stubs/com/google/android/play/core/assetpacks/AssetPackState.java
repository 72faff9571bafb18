// Stand-in for Play's asset-pack API: one pack's state. g() name, h() status, e() error code,
// i() total size, d() bytes downloaded, j() transfer progress in percent.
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

    public String g() {
        return name;
    }

    public int h() {
        return status;
    }

    public int e() {
        return errorCode;
    }

    public long i() {
        return totalBytes;
    }

    public long d() {
        return bytesDownloaded;
    }

    public int j() {
        return status == 4 ? 100 : 0;
    }
}
