/*
 * Adds an in-app "coffee" donation to the flashlight activity through the Play Billing client.
 * Creating the activity opens a billing connection. Once setup succeeds, earlier coffee purchases
 * are looked up and consumed, and the coffee SKU's details are fetched so the monetize button can
 * be shown. Tapping the button starts the purchase flow with those stored details. New purchases
 * arrive through BillingListener, which consumes them and shows a thank-you. The callbacks share
 * two flags that control the periodic donation hint and whether the rating prompt is skipped.
 */
package mobi.nortalia.flashlight_iap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import mobi.nortalia.flashlight.FlashActivity;

public class FlashActivityIAP extends FlashActivity {

    private BillingClient billingClient;
    private SkuDetails skuDetails;

    private boolean donationEnabled = false;
    private boolean donationExists = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBilling();
    }

    @Override
    protected void count() {
        super.count();

        // The hint shows only after the button has been enabled and while no coffee purchase is
        // known. With count > 12 and count % 12 == 6 it fires at counts 18, 30, 42 and so on, but
        // not at 6.
        if (donationEnabled && !donationExists) {
            // info every 12 counts, after the first 12
            if (count > 12 && ((count % 12) == 6)) {
                // show coffee info
                showInfo(getString(R.string.iap_coffee), getString(R.string.iap_coffee_description), 6000, true);
            }
        }
    }

    @Override
    protected void rate() {
        // Skips the rating prompt once a coffee purchase has been seen, whether it came from the
        // history or from a new purchase.
        if (donationExists) return;

        super.rate();
    }

    @Override
    public void monetizeBtnClick() {
        super.monetizeBtnClick();

        // skuDetails is assigned only in queryBilling's callback, the same place that calls
        // enableButton to show this button.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(this, flowParams);
    }

    private void initBilling() {
        billingClient = BillingClient.newBuilder(this).setListener(new BillingListener()).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Both the history lookup and the SKU query run only after a successful setup. For
                // any other response code, neither one runs.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // Billing setup successful, query the purchase history and the available products
                    historyBilling();
                    queryBilling();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void historyBilling() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
                // An in-app purchase is of type SkuType.INAPP
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    // we got the history of the purchases
                    for (Purchase purchase : purchases) {
                        // A matching purchase from the history sets donationExists and is consumed
                        // without a thank-you message. Consuming an in-app purchase lets it be
                        // bought again.
                        if (purchase.getSku().equals(getString(R.string.iap_coffee_sku))) {
                            // purchase exist
                            consume(purchase, false);
                        }
                    }
                }
            }
        });
    }

    private void enableButton() {
        monetizeBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_coffee));
        monetizeBtn.setVisibility(View.VISIBLE);

        // Setting this flag is what allows count() to start showing the donation hint.
        donationEnabled = true;
    }


    private void queryBilling() {
        // create query list
        List<String> skuList = new ArrayList<>();
        skuList.add(getString(R.string.iap_coffee_sku));

        // query the purchases
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Process the result.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    // we got the details for the purchases
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Only the coffee SKU is kept. If several entries matched, the last one
                        // would overwrite the earlier ones.
                        if (skuDetails.getSku().equals(getString(R.string.iap_coffee_sku))) {
                            // the purchase is available
                            FlashActivityIAP.this.skuDetails = skuDetails;
                            // Enable button
                            enableButton();
                        }
                    }
                }
            }
        });
    }

    public void consume(final Purchase purchase, final boolean info) {
        // The flag is set before the asynchronous consume finishes, so the rating prompt and the
        // hint stop even if consumption fails.
        donationExists = true;

        // consume the purchase
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String outToken) {
                // info is true only for purchases reported by BillingListener, so new purchases
                // get the thank-you and ones found in the history do not. It is shown whatever the
                // responseCode is.
                if (info) showInfo(getString(R.string.thanks), getString(R.string.iap_thanks), 3000, false);
            }
        });
    }

    /**
     * initBilling registers this class as the client's listener, so it receives the results of
     * purchase flows started by monetizeBtnClick.
     */
    public class BillingListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                // we got new the purchase
                for (Purchase purchase : purchases) {
                    if (purchase.getSku().equals(getString(R.string.iap_coffee_sku))) {
                        // purchase exist
                        consume(purchase, true);
                    }
                }
            }
        }
    }

}
