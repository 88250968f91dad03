package com.startapp.billing;

public class Functions {

	static final String SKU_GAS           = "gas";
	static final String SKU_PREMIUM       = "premium";
	static final String SKU_INFINITE_GAS  = "infinite_gas";
	
	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	// Does the user have an active subscription to the infinite gas plan?
	boolean mSubscribedToInfiniteGas = false;

	// (For the gas plan.) How much gas do we have?
	int mTank;

	// The helper object
	IabHelper mHelper;

	static final int RC_REQUEST = 10001; // request code for the purchase flow

	// We max out at 4 gallons (4 units of gas) -- can't hold any more than that.
	static final int TANK_MAX = 4;
			
}
