/*
 * Stand-in for Google Play's in-app billing helper, which is not rebuilt here. It answers unpaid:
 * setup succeeds, the inventory holds no purchase and every purchase flow fails. Only a test's
 * own call to markOwnedForTest makes the inventory hold an item.
 */
package com.startapp.billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final Set<String> owned = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Tests only: the store reports this item as bought; null forgets every item. */
	public static void markOwnedForTest(String sku) {
		if (sku == null)
			owned.clear();
		else
			owned.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		for (String sku : moreSkus)
			if (owned.contains(sku))
				inventory.purchases.add(sku);
		return inventory;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing is not available."), null);
	}

	public void dispose() {
	}
}
