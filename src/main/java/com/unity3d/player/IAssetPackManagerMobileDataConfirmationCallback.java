/*
 * AssetPackMobileDataConfirmationListener calls it once the dialog is answered.
 */
package com.unity3d.player;

/**
 * Handed in by the engine; hears whether the user agreed to download over mobile data.
 */
interface IAssetPackManagerMobileDataConfirmationCallback {

    void onMobileDataConfirmationResult(boolean accepted);
}
