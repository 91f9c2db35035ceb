/*
 * Stand-in for Google Play in-app billing (the IabHelper utility), written for this project. The
 * store lives in memory: the catalog (sku -> price) and the purchases the player owns. It answers
 * unpaid: a purchase succeeds only when the store screen returns one, which only a test's own call
 * does. Each purchase the store returns is checked as Play's is: its signature (base64 SHA1withRSA
 * over the purchase JSON) must verify against the app's public key (base64 X.509); one that does
 * not is refused, and with a key that is not a valid key every purchase is.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** The store's products: sku -> price tag. */
    public static final Map<String, String> catalog = new LinkedHashMap<String, String>();
    /** Purchases the player owns and has not consumed. */
    public static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    /** Whether the device can reach the billing service. */
    public static boolean serviceAvailable = true;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String publicKey;
    private final OnIabPurchaseFinishedListener purchaseListener;
    private final int requestCode;
    private final String itemType;
    private boolean setupDone;

    public IabHelper(Activity activity, String publicKey, OnIabPurchaseFinishedListener purchaseListener, int requestCode, String itemType) {
        this.publicKey = publicKey;
        this.purchaseListener = purchaseListener;
        this.requestCode = requestCode;
        this.itemType = itemType;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                setupDone = serviceAvailable;
                listener.onIabSetupFinished(setupDone
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    /** Opens the store's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, String developerPayload) {
        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", developerPayload);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            purchaseListener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (purchaseData == null || signature == null) {
            purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data or signature in IAB result"), null);
            return true;
        }
        if (!verified(purchaseData, signature)) {
            purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(itemType, purchaseData, signature);
            owned.put(purchase.getSku(), purchase);
            purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /** Blocking: the owned purchases, and the details of the asked skus that the store sells. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        Inventory inventory = new Inventory();
        for (Purchase purchase : owned.values()) {
            if (verified(purchase.getOriginalJson(), purchase.getSignature())) {
                inventory.addPurchase(purchase);
            }
        }
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                if (catalog.containsKey(sku)) {
                    inventory.addSkuDetails(new SkuDetails(sku, catalog.get(sku)));
                }
            }
        }
        return inventory;
    }

    /** Whether the signature verifies against the public key; false for a key or signature that is not valid base64 or not a key. */
    private boolean verified(String purchaseData, String signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                boolean consumed = owned.remove(purchase.getSku()) != null;
                listener.onConsumeFinished(purchase, consumed
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        setupDone = false;
    }
}
