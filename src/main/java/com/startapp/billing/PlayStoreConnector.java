/*
 * Tracks whether the full-version product has been bought, using a marker file b.bin in the app's
 * files directory as the local record. isPurchased returns true at once when the marker exists.
 * Otherwise, if a network is up, it sets up a fresh IabHelper and queries inventory
 * asynchronously, creating the marker when the purchase is found, but it still returns false for
 * that call. initiatePurchase likewise sets up a new helper and launches the purchase flow,
 * writing the marker on success. Each call disposes any helper already held in mHelper before
 * replacing it.
 */
package com.startapp.billing;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayStoreConnector {

	IabHelper mHelper;
	
	String base64EncodedPublicKey="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	 
	String fullVersion="scan2dms_full_version";
	
	/**
	 * The result reflects only the marker file at call time; the inventory query below finishes
	 * later, so a purchase found there shows up only on a later call.
	 */
	public boolean isPurchased(final Context context)
	{
		String path=context.getFilesDir().getAbsolutePath()+"/b.bin";
		File fbin=new File(path);
		if(fbin.exists())
			return true;
		
		// With no marker and no network the answer is not purchased, and billing is never touched.
		if(!isConnectedToInternet(context))
		{
			return false;
		}
		else
		{
			//if premium version purchased, create b.bin file in the files directory
			//so that later checks succeed
			if(mHelper!=null)
				mHelper.dispose();
			mHelper=new IabHelper(context, base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				
				@Override
				public void onIabSetupFinished(IabResult result) {
					if(!result.isSuccess())
					{
						Log.d("IO","Problem setting up In-app Billing: "+result);
					}
					else
					{
						Log.d("IO","Hooray, IAB is fully set up! "+result);
						List<String> invList=new ArrayList<String>();
						invList.add(fullVersion);
						Inventory inv;
						try{
							// Only the single SKU in invList is queried; the purchase check below
							// looks for that same SKU.
							inv=mHelper.queryInventory(true, invList);
							if(inv.hasPurchase(fullVersion))
							{
								File f=new File(context.getFilesDir().getAbsolutePath()+"/b.bin");
								try
								{
									f.createNewFile();
								}
								catch(IOException e)
								{
									e.printStackTrace();
								}
							}
							
						}catch(IabException ex){}
					}
					// Runs on both the failure and success paths, so the helper is released after
					// this one query either way.
					mHelper.dispose();
				}
			});
		}
		return false;
	}

	
	public void initiatePurchase(final Context context)
	{
		if(!isConnectedToInternet(context))
		{
			Toast.makeText(context, "You must be connected to the Internet in order to purchase full version.", Toast.LENGTH_LONG).show();
			return;
		}
		if(mHelper!=null)
			mHelper.dispose();
		mHelper=new IabHelper(context, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(!result.isSuccess())
				{
					Log.d("IO","Problem setting up In-app Billing: "+result);
				}
				else
				{
					Log.d("IO","Hooray, IAB is fully set up! "+result);
					
					IabHelper.OnIabPurchaseFinishedListener temp=new IabHelper.OnIabPurchaseFinishedListener() {
						
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase info) {
							if(result.isSuccess())
							{
								File f=new File(context.getFilesDir().getAbsolutePath()+"/b.bin");
								try
								{
									f.createNewFile();
								}
								catch(IOException e)
								{
									e.printStackTrace();
								}
							}
						}
					};
					// The cast requires the caller to pass an Activity as the context.
					mHelper.launchPurchaseFlow((Activity)context, fullVersion, 1001, temp);	
				}
			}
		});
	}

	private boolean isConnectedToInternet(Context context)
	{
		// Reports a connection if any network is in the CONNECTED state; a missing service or a
		// null network list counts as offline.
		ConnectivityManager connectivity=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
		}
		return false;
	}
}
