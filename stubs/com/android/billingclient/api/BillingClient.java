// Stand-in for the billing library, which is not served here; written from FlashActivityIAP's calls only.
// It answers unpaid: setup OK, the history is what it holds as owned, SKU details for each SKU
// asked, and a billing flow that buys nothing. Only test code sets paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    static boolean paid = false;
    static final List<Purchase> owned = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup is reported OK at once on the caller's thread; the library connects to the Play
        // service asynchronously and can report failure or disconnection.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Every SKU asked gets details here, even unknown ones; the library returns only products
        // set up in the store.
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        detailsListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.OK;
        }
        Purchase purchase = new Purchase(params.skuDetails.getSku(), "token" + owned.size());
        owned.add(purchase);
        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        boolean removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        consumeListener.onConsumeResponse(removed ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
