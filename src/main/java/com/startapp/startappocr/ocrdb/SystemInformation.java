/*
 * Lists the activities that can handle an intent by asking the package manager with no flags and
 * copying the results into an array, which is empty when nothing matches.
 */
package com.startapp.startappocr.ocrdb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class SystemInformation
{
	public static ResolveInfo[] getPackages(Context context, Intent intent)
	{
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> resolved = manager.queryIntentActivities(intent, 0);
		
		ResolveInfo[] ret = new ResolveInfo[resolved.size()];
				
		for(int i = 0; i < ret.length; i++)
			ret[i] = resolved.get(i);
			
		return ret;
	}
}
