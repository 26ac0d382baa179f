// Stand-in for the Play Store's billing service: a store where nothing was bought. Its purchase screen
// ends unpaid; only a test's own call to own() marks an item as bought.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final ArrayList<String> ownedSkus = new ArrayList<>();

    public UnpaidBillingService(Context context) {
        this.context = context;
    }

    public void own(String sku) {
        ownedSkus.add(sku);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent(PURCHASE_SCREEN).setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : ownedSkus) {
            // Purchase JSON holds only package, product id and state, and each signature is empty,
            // while the real store adds order id, time and token and signs each purchase.
            data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}");
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE", signatures);
        return bundle;
    }
}
