// Stand-in for the billing library, which is not served here; written from FlashActivityIAP's calls only.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    /**
     * Only the SKU is kept; the library's SkuDetails parses price, title and more from JSON.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
