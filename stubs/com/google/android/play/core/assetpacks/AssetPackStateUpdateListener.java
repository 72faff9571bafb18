// Stand-in for Play's asset-pack API: hears each AssetPackState change.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
