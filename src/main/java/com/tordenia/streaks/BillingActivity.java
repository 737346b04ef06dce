/*
 * Runs one in-app purchase as a chain of callbacks. A click connects the billing client, a good
 * connection leads to a lookup of the unlock product, and its details start the store's purchase
 * flow. The store reports the outcome to onPurchasesUpdated, because onCreate registers this
 * activity as the listener, and a bought unlock is recorded in TaskLimitPrefs. Any step that fails
 * ends in showPurchaseFailed. The client built in onCreate is shared by every step, and onDestroy
 * ends its connection.
 */
package com.tordenia.streaks;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.tordenia.streaks.settings.TaskLimitPrefs;

import java.util.Collections;
import java.util.List;

/**
 * The upgrade screen the add button opens at the task limit. Buying the unlock through the Play
 * store lifts the limit; any other answer leaves it and says so.
 */
public class BillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * The product id used both to query the store and to match each purchase's skus, so the two
     * always agree.
     */
    static final String SKU_UNLOCK_ALL = "unlock_all";

    private BillingClient billingClient;
    private TextView messageView;

    void onBuyClicked(View view) {
        // Each click opens a new connection, and the product query runs only once setup reports
        // OK, so it always runs on a connected client.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                } else {
                    showPurchaseFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next click connects again.
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_UNLOCK_ALL))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The reply arrives later, in onSkuDetailsResponse, not as a return value.
        billingClient.querySkuDetailsAsync(params, this::onSkuDetailsResponse);
    }

    private void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        // A null or empty list, as when the store knows no such product, counts as a failure just
        // like an error code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                || skuDetailsList == null || skuDetailsList.isEmpty()) {
            showPurchaseFailed();
            return;
        }
        // Only the first entry is used; the query asked for the single unlock product, so that
        // entry is it.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList.get(0))
                .build();
        // The answer of the flow itself arrives in onPurchasesUpdated.
        if (billingClient.launchBillingFlow(this, flowParams).getResponseCode()
                != BillingClient.BillingResponseCode.OK) {
            showPurchaseFailed();
        }
    }

    /**
     * Only a purchased (not pending) unlock lifts the limit; it is then acknowledged so the store
     * keeps it.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A user cancel comes back as a non-OK code and ends here too, as does an OK result with a
        // null list.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            showPurchaseFailed();
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getSkus().contains(SKU_UNLOCK_ALL)) {
                new TaskLimitPrefs(this).unlockAll();
                messageView.setText(R.string.purchase_successful);
                // A purchase that is already acknowledged is not acknowledged again; the
                // acknowledgement's own result is ignored by the empty callback.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), ackResult -> { });
                }
            }
        }
    }

    private void showPurchaseFailed() {
        // runOnUiThread lets any thread update the view; when called on the main thread it runs
        // the update at once.
        runOnUiThread(() -> messageView.setText(R.string.purchase_failed));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        messageView = (TextView) findViewById(R.id.billing_message);
        findViewById(R.id.buy_button).setOnClickListener(BillingClickListener.create(this));

        // With pending purchases enabled, a purchase can arrive in PENDING state, and
        // onPurchasesUpdated skips it.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection that onBuyClicked opened. The client is set in onCreate, so it is
        // never null here.
        billingClient.endConnection();
    }
}
