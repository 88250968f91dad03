/*
 * Shows the details of one sent document, rebuilt from the string passed in the "sent" extra:
 * title, page count, full sent and creation dates, and destination. If a plain-text sharing app's
 * label equals the destination, that app's icon is shown as the logo.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Sent;
import com.startapp.startappocr.ocrdb.SystemInformation;

public class DocumentSentInfoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_sent_info);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		ResolveInfo[] senders = SystemInformation.getPackages(this, intent); 

		// The intent must carry extras; only a missing "sent" value is handled, and then the
		// fields are left unset.
		String sentString = getIntent().getExtras().getString("sent");
		if(sentString != null)
		{
			Sent sent = Sent.parseSent(sentString);
			TextView tv = (TextView)findViewById(R.id.document_sent_info_title);
			tv.setText(sent.title);
			
			tv = (TextView)findViewById(R.id.document_sent_info_pages);
			tv.setText(Integer.toString(sent.pages));
			
			tv = (TextView)findViewById(R.id.document_sent_info_sent_date);
			tv.setText(DataAdapter.getFormatDateFull(sent.sentDate));
			
			tv = (TextView)findViewById(R.id.document_sent_info_create_date);
			tv.setText(DataAdapter.getFormatDateFull(sent.creationDate));
			
			tv = (TextView)findViewById(R.id.document_sent_info_destination);
			tv.setText(sent.destination);
			
			ResolveInfo sender = null;
			// Stops at the first sender whose label equals the destination.
			for (int i=0;i<senders.length && sender == null; ++i)
			{
				if(sent.destination.equals(senders[i].activityInfo.applicationInfo.loadLabel(getPackageManager())))
					sender = senders[i];
			}
			if(sender != null)
			{
				ImageView iv = (ImageView)findViewById(R.id.document_sent_info_logo);
				iv.setImageDrawable(sender.activityInfo.applicationInfo.loadIcon(getPackageManager()));
			}
			
		}		
		
	}
	
}
