/*
 * Connects in-app billing through IabHelper to native code, which learns of results only as
 * platform events queued with DirectorJNI.enqueuePlatformEvent. setup creates the helper and
 * starts its asynchronous setup, after which a background thread loads the inventory and reports
 * owned purchases as PROC_IAB_ORDER. A purchase finished through purchaseProduct is stored by SKU
 * and also reported as PROC_IAB_ORDER. consumePurchase then consumes SKUs one at a time from a
 * queue, reporting BUY_CASH_SUCCESS or BUY_CASH_FAIL. setup must run before onResume,
 * requestProductData or any purchase call, since they use iabHelper and productIds.
 */
package com.calrelin.android.engine;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class IABManager {
	private Activity activity;
	private PlatformContextBase platformContext;
	/**
	 * Set true only by a successful setup callback. Purchase launches and activity results reach
	 * the helper only after that.
	 */
	private boolean iabSetupDone;
	/**
	 * Stays null until a background query succeeds. Until then, price and product lookups return
	 * "" and consumePurchase returns early.
	 */
	private Inventory inventory;
	/**
	 * The head is the SKU being consumed now. It stays queued until its consume callback runs,
	 * which is how consumePurchase tells whether a consume is already in progress.
	 */
	private Queue<String> pendingConsumes = new LinkedList<String>();
	private String[] productIds;
	/**
	 * Purchases finished in this session, keyed by SKU, used when the inventory snapshot does not
	 * hold them.
	 */
	private HashMap<String, Purchase> purchasesBySku;
	private IabHelper iabHelper;
	
	public IABManager(PlatformContextBase platformContext, Activity activity) {
		this.platformContext = platformContext;
		this.activity = activity;
		this.iabSetupDone = false;
		this.purchasesBySku = new HashMap<String, Purchase>();
	}
	
	public void setup(String publicKey, int requestCode, String[] productIDs) {
		this.productIds = productIDs;
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure()) {
					// Handle error
					Log.d("MainActivity", "Error purchasing: " + result);
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("errMsg", result.getMessage());
						// The store's cancel code and the helper's own cancel code both set
						// cancelled, and billing-unavailable sets billNotAvail, so these failures
						// can be told apart by flag.
						if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED || result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
							jsonObject.put("cancelled", true);
						else if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
							jsonObject.put("billNotAvail", true);
					} catch (JSONException e) {		
						e.printStackTrace();
					}
					DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "BUY_CASH_FAIL", jsonObject);
					return;
				}
				else {
					Log.i("MainActivity", "Purchase Finished: " + result);
					purchasesBySku.put(purchase.getSku(), purchase);
					processOrder(purchase);
				}
			}
		};

		iabHelper = new IabHelper(activity, publicKey, mPurchaseFinishedListener, requestCode, "inapp");
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
		           if (!result.isSuccess()) {
		               Log.e("MainActivity", "Problem setting up In-app Billing: " + result);
		           } else {
		        	   iabSetupDone = true;
		           }
		           // Runs even when setup failed; the query thread then sees iabSetupDone false
		           // and leaves inventory null.
		           requestProductData();				
		           // In dev-test builds, consume the static test purchase so it can be bought again
		           if(DirectorJNI.getBuildTarget() == DirectorJNI.BUILD_T_DEVTEST)
		           {
		        	   try {
		        		   Purchase purchase = new Purchase("inapp", "{\"packageName\":\"com.your.package\",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"android.test.purchased\",\"developerPayload\":\"123\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:com.your.package:android.test.purchased\"}", "");
		        		   iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
							
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult result) {
		        			   Log.d("TAG", "Result: " + result);
								
							}
		        		   	});
		        	   } catch (JSONException e) {
		        		   e.printStackTrace();
		        	   }
		           }
				
			}
		});		
	}
	
	public IabHelper getIabHelper() {
		return iabHelper;
	}
	
	String[] getProductIds() {
		return productIds;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("onActivityResult", "IabDebug - onActivityResult - requestCode = " + requestCode + ", iabSetupDone " + iabSetupDone);
		if(this.iabSetupDone) {
			// Results the helper does not claim, and results that arrive before setup finished,
			// are ignored.
			boolean handledByIabHelper = iabHelper.handleActivityResult(requestCode, resultCode, data);
			if(handledByIabHelper) {
				Log.d("onActivityResult", "IabDebug - handleActivityResult done");
				return;
			}
		}
	}
	
	public void onDestroy() {
		// Nulling the helper leaves nothing for later calls to use, so this must be the last call.
		if (this.iabHelper != null) this.iabHelper.dispose();
		this.iabHelper = null;
	}
	
	public void onResume() {
		// Retries setup if it failed earlier. This relies on setup having created iabHelper.
		if(!iabSetupDone) {
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						iabSetupDone = true;
					}
				}
			});			
		}
	}
	
	/**
	 * While inventory is null, each call starts a new query thread, and once it is loaded the call
	 * does nothing. The thread is needed because queryInventory blocks.
	 */
	public void requestProductData()
	{
		if(inventory == null)
		{			
			Thread iabSetupThread = new Thread() {
				@Override
				public void run() {
					List<String> products = new ArrayList<String>();
					for(int i = 0; i < getProductIds().length; i++) {
						products.add(getProductIds()[i]);
					}

					if(iabSetupDone) {
						try {
							// Asking for details fetches SKU details for productIds along with
							// owned purchases. inventory is assigned only if the query returns
							// without throwing.
							Inventory iabProducts = iabHelper.queryInventory(true, products);
							inventory = iabProducts;
							// Each owned product is reported as PROC_IAB_ORDER, so purchases left
							// unconsumed, for example after a crash between buying and consuming,
							// are delivered again.
							for(int i = 0; i < getProductIds().length; i++)
								if (iabProducts.hasPurchase(getProductIds()[i]))
								{
									Purchase purchase = iabProducts.getPurchase(getProductIds()[i]);
									Log.i("IAB", "Purchase exists " + getProductIds()[i]);
									processOrder(purchase);
								}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			};
			iabSetupThread.start();
		}
	}

	public boolean isProductReady() {
		return (inventory != null);
	}

	/**
	 * Returns the SKU at this index of productIds, or "" when the index is past the end, the
	 * inventory is not loaded, or the store sent no details for it.
	 */
	public String getProductID(int iabProductIndex) {
		String retVal = ""; // Empty string means nothing

		if(iabProductIndex < getProductIds().length && inventory != null && inventory.hasDetails(getProductIds()[iabProductIndex])) {
			SkuDetails prod = inventory.getSkuDetails(getProductIds()[iabProductIndex]);
			retVal = prod.getSku();
		}
		return retVal;
	}

	public String getPriceTag(String productID){
		String retStr = "";
		if(inventory != null)
		{
			if(inventory.hasDetails(productID))
			retStr = inventory.getSkuDetails(productID).getPrice();
		}
		return retStr;
	}
	
	/**
	 * The ticket travels as the developer payload {"iabTicket": ticket} and comes back in
	 * processOrder as jsonPayload.
	 */
	public void purchaseProduct(String productId, String iabTicket) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("iabTicket", iabTicket);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(iabSetupDone) {
			iabHelper.launchPurchaseFlow(activity, productId, obj.toString());
		}
		else {
			// Without finished setup, no purchase flow starts, and the failure event carries
			// billNotAvail.
			JSONObject resultObj = new JSONObject();
			try {
				resultObj.put("errMsg", "Purchase Failed");
				resultObj.put("billNotAvail", true);
			} catch (JSONException e) {
			}
			DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "BUY_CASH_FAIL", resultObj);
		}
	}

	/**
	 * Looks in the inventory snapshot first, then among this session's finished purchases.
	 */
	private void consumeProduct(String productID)
	{
		 Purchase pPurchase = inventory.getPurchase(productID);
		// Fall back to a purchase finished during this session
		if(pPurchase == null)
		{
			pPurchase = purchasesBySku.get(productID);
		}
		 

		 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
		    new IabHelper.OnConsumeFinishedListener() {
		   public void onConsumeFinished(Purchase purchase, IabResult result) {

		      if (result.isSuccess()) {
		    	  Log.i("MainActivity", "Purchase Consumed " + purchase.getOrderId() + " - " + purchase.getSku());
		    	  if(inventory.hasPurchase(purchase.getSku()))
		    		  inventory.erasePurchase(purchase.getSku());
		    	  else if(purchasesBySku.containsKey(purchase.getSku())) {
		    		  purchasesBySku.remove(purchase.getSku());
		    	  }
		    	  
		    	  JSONObject jsonObject = new JSONObject();
		    	  try {
					jsonObject.put("productID", purchase.getSku());
					jsonObject.put("orderID", purchase.getOrderId());
					jsonObject.put("orgJson", purchase.getOriginalJson());
					jsonObject.put("signature", purchase.getSignature());
				  } catch (JSONException e) {		
					e.printStackTrace();
				  }

				  // Success carries the receipt fields, the original JSON and its signature.
				  DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "BUY_CASH_SUCCESS", jsonObject);
		      }
		      else {
		         // Handle error
		    	  Log.e("MainActivity", "Consumed Failed" + purchase.getOrderId() + " - " + purchase.getSku());
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("errMsg", result.getMessage());
					} catch (JSONException e) {		
						e.printStackTrace();
					}
					DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "BUY_CASH_FAIL", jsonObject);
		    	  
		      }
		      // Drops the finished SKU, then starts the next one. For example, with queue [A, B],
		      // A finishes, poll leaves [B], and B starts.
		      pendingConsumes.poll();
		      if(!pendingConsumes.isEmpty())
		    	  consumeProduct(pendingConsumes.peek());
		   }
		};

		iabHelper.consumeAsync(pPurchase, mConsumeFinishedListener);	
	}
	
	public void consumePurchase(String productID)
	{
		// Without an inventory the request is dropped, not queued.
		if(inventory == null) {
			Log.e("MainActivity", "consumePurchase - iabProductsOrNull is null");
			return;
		}

		// Only the call that makes the queue non-empty starts consuming. Later SKUs wait for the
		// callback chain in consumeProduct.
		pendingConsumes.add(productID);
		if(pendingConsumes.size() == 1)
			consumeProduct(productID);
	}
	
	/**
	 * Reports a purchase without consuming it; consuming is a separate step through
	 * consumePurchase.
	 */
	public void processOrder(Purchase purchase)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("orderID", purchase.getOrderId());
			data.put("productID", purchase.getSku());
			data.put("jsonPayload", purchase.getDeveloperPayload());
			data.put("orgJson", purchase.getOriginalJson());
			data.put("signature", purchase.getSignature());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "PROC_IAB_ORDER", data);
	}

}
