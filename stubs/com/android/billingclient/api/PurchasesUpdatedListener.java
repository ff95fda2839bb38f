// Stand-in for the billing library, which is not served here; written from FlashActivityIAP's calls only.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
