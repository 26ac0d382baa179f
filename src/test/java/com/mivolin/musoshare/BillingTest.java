/*
 * Checks ad removal against the fake store: an owned "noads" is restored on launch, a purchase
 * counts only on RESULT_OK, a missing store ends in an error dialog, and the banner loads only
 * while ads are not removed.
 */
package com.mivolin.musoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BillingTest extends AppCase {

    @Test
    public void anOwnedNoAdsIsRestored() {
        bindStore().own("noads");
        launch();
        // Runs queued main-looper work so the restore that follows the store connection has
        // finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storage().hasRemovedAds());
        assertEquals("Restored Purchase", dialogTitle());
    }

    @Test
    public void removeAdsBuysThroughTheStoreAndOnlyAPaidResultRemovesAds() {
        bindStore();
        launch();
        pickMenuItem("Remove Ads");
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, purchase.requestCode);

        // Feeds the store's answer back under the request code the app used: a cancel must leave
        // ads in place, then an OK removes them.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertFalse(storage().hasRemovedAds());
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, null);
        assertTrue(storage().hasRemovedAds());
        assertEquals("Purchase successful", dialogTitle());
    }

    @Test
    public void removeAdsWithoutTheStoreSaysOops() {
        launch();
        pickMenuItem("Remove Ads");
        assertEquals("Oops!", dialogTitle());
        assertFalse(storage().hasRemovedAds());
    }

    @Test
    public void adsLoadOnlyUntilRemoved() {
        launch();
        assertEquals("Advertisement", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        storage().setRemovedAds(true);
        launch();
        assertEquals("", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        // The count staying at one shows the relaunch opened no further dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
