// Stand-in for the billing library, which is not served here; written from FlashActivityIAP's calls only.
package com.android.billingclient.api;

public class Purchase {

    private final String sku;
    private final String purchaseToken;

    /**
     * Built from a SKU and token here; the library's Purchase parses them from purchase JSON.
     */
    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
