package com.android.billingclient.api;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * For tests only: the store owns one subscription purchase, not yet acknowledged (a test's own paid
 * state; the stand-in client itself owns none).
 */
@Implements(BillingClient.class)
public class OwnedSubscription {
    public static final String TOKEN = "owned-subscription-token";

    @Implementation
    protected void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener callback) throws JSONException {
        List<Purchase> owned = new ArrayList<>();
        owned.add(new Purchase("{\"productId\":\"ai_subscription\",\"purchaseToken\":\"" + TOKEN
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":1,\"acknowledged\":false}", "signature"));
        callback.onQueryPurchasesResponse(new BillingResult(BillingClient.BillingResponseCode.OK), owned);
    }
}
