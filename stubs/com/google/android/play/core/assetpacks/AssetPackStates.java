// Stand-in for Play's asset-pack API: the states of the packs asked for, by name, and their total
// size in bytes.
package com.google.android.play.core.assetpacks;

import java.util.Map;

public class AssetPackStates {
    private final long totalBytes;
    private final Map<String, AssetPackState> states;

    AssetPackStates(long totalBytes, Map<String, AssetPackState> states) {
        this.totalBytes = totalBytes;
        this.states = states;
    }

    public Map<String, AssetPackState> packStates() {
        return states;
    }

    public long totalBytes() {
        return totalBytes;
    }
}
