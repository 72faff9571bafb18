// Stand-in for Play's asset-pack API: where an installed pack lies; path() is its folder's path.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String path;

    AssetPackLocation(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
