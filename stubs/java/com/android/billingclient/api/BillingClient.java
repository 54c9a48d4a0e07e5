// Stand-in for the Play Billing client: no store can be reached here, so it lists the products and
// prices of assets/billing/products.json, owns no purchases, and ends every purchase unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub ignores the call, while the library uses it to turn on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Sets ready and answers OK at once, on the caller's thread, unlike the library, which first
     * binds to the Play Store service and answers later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    /** The flow opens, and the user leaves it without paying: the listener hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener callback) {
        if (!ready) {
            callback.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = context.getAssets().open("billing/products.json")) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                for (int i = 0; i < all.length(); i++) {
                    JSONObject product = all.getJSONObject(i);
                    if (wanted.productId.equals(product.optString("productId"))
                            && wanted.productType.equals(product.optString("type"))) {
                        found.add(new ProductDetails(product.toString()));
                    }
                }
            }
        } catch (Exception e) {
            callback.onProductDetailsResponse(new BillingResult(BillingResponseCode.ERROR), found);
            return;
        }
        callback.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    /** Nothing was ever bought through this stand-in. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener callback) {
        callback.onQueryPurchasesResponse(
                new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_UNAVAILABLE),
                new ArrayList<>());
    }
}
