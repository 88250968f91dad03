/*
 * Stand-in for Google Play billing's inventory: the items the store reports as bought (see IabHelper).
 */
package com.startapp.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
	final Set<String> purchases = new HashSet<String>();

	public boolean hasPurchase(String sku) {
		return purchases.contains(sku);
	}
}
