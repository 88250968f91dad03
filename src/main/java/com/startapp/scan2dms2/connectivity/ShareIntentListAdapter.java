/*
 * Shows the apps resolved for a share intent in a list, each row giving the owning application's
 * label and icon in a control_action_sent_item layout.
 */
package com.startapp.scan2dms2.connectivity;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.scan2dms2.R;

public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> 
{
	Context context;
	/**
	 * The same array given to the superclass, kept so getView can index it directly by position.
	 */
	ResolveInfo[] items;
	
	public ShareIntentListAdapter(Context context, ResolveInfo[] items)
	{
		super(context, R.layout.control_action_sent_item, items);
		this.context=context;
		this.items=items;
	}

	@Override
	public View getView(int pos, View contentView, ViewGroup parent) 
	{
		View itemView;
		LayoutInflater li = LayoutInflater.from(this.context);
		// Reuses the recycled row when the list passes one and inflates a new row only otherwise;
		// with a null parent, the layout params of the row's XML root are not applied.
		if(contentView==null)
		{
			itemView=li.inflate(R.layout.control_action_sent_item, null);
		}
		else
		{
			itemView=contentView;
		}
		TextView text=(TextView)itemView.findViewById(R.id.control_action_sent_text);
		// Label and icon come from the application owning the resolved activity, loaded through
		// the PackageManager on every getView call, so two activities of one app show the same
		// text and icon.
		text.setText(items[pos].activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
		ImageView image=(ImageView) itemView.findViewById(R.id.control_action_sent_logo);
		image.setImageDrawable(items[pos].activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
		return itemView;
	}
}
