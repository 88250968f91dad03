/*
 * Lists previously sent documents newest first, grouped under day headers that show a relative
 * date and how many documents were sent that day. The adapter builds a flat list of Item rows
 * once, mixing header rows and document rows, and reports two view types so that recycled views
 * match the row kind. Tapping a document row opens its details, passing the Sent record as a
 * string. The senders array, filled from apps that handle plain-text ACTION_SEND, is used to find
 * a matching app icon by label.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Sent;
import com.startapp.startappocr.ocrdb.SystemInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentHistoryActivity extends Activity
{	
	/**
	 * Filled at the end of onCreate, before the list first lays out its rows and getView reads it.
	 */
	ResolveInfo[] senders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_document_history);
		
		ListView listView = (ListView)findViewById(R.id.activity_document_history_list);
		final DocumentHistoryAdapter adapter = new DocumentHistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Item item = adapter.items.get(position);
				if(!item.isGroupHead) // A sent row opens its details
				{
					Intent intent = new Intent(DocumentHistoryActivity.this, DocumentSentInfoActivity.class);
					// The record travels in its toString form; DocumentSentInfoActivity rebuilds
					// it with Sent.parseSent.
					intent.putExtra("sent", item.sent.toString());
					startActivity(intent);
				}
			}
		});
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		senders = SystemInformation.getPackages(this, intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}

	class DocumentHistoryAdapter extends BaseAdapter
	{
		List<Item> items;
		
		public DocumentHistoryAdapter()
		{
			List<Sent> sent = DataAdapter.readSent();
			// Sorted by Sent's natural order, then walked from the last element back, which
			// reverses that order.
			Collections.sort(sent);
			
			items = new ArrayList<Item>();
			// An empty history still yields one header row carrying the message.
			if(sent.size() == 0)
			{
				items.add(Item.createGroup("No documents sent"));
			}
			else
			{
				long lastDate = 0;
				Item group = null;
				for (int i=sent.size()-1; i>=0; --i)
				{
					long date = sent.get(i).sentDate;
					// Dates are split into UTC day numbers by integer division by 86,400,000 ms:
					// 90,000,000 is day 1 and 80,000,000 is day 0, so the two get separate
					// headers.
					if(date / (24L*60L*60L*1000L) != lastDate / (24L*60L*60L*1000L)) // Date is different
					{
						lastDate = date;
						String dateString = DataAdapter.getRelativeDate(date); 
						group = Item.createGroup(dateString);
						items.add(group);
					}
					
					items.add(Item.createItem(sent.get(i)));
					// Each document row increments the count of the header above it, which is
					// later shown as "n doc(s)".
					++group.count;
				}
			}
			
			
		}
		
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		 public int getViewTypeCount()
		 {
			 // Type 0 is used for headers and 1 for document rows, so a recycled convertView
			 // always has the layout of the row being bound.
			 return 2;
		 }
		@Override
		 public int getItemViewType(int position)
		 {
			return items.get(position).isGroupHead ? 0 : 1; 
		 }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			Item item = items.get(position);
			
			// Inflates only when no view is recycled; the view-type split ensures a recycled view
			// already has the right layout.
			if(view == null)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(item.isGroupHead)
					view = inflater.inflate(R.layout.control_history_document_group, null);
				else
					view = inflater.inflate(R.layout.control_history_document_item, null);
			}
			
			if(item.isGroupHead)
			{
				TextView tv = (TextView)view.findViewById(R.id.sent_group_date);
				tv.setText(item.stringDate);
				
				tv = (TextView)view.findViewById(R.id.sent_group_documents);
				tv.setText(Integer.toString(item.count)+" doc(s)");				
			}
			else
			{
				((TextView)view.findViewById(R.id.document_sent_info_title)).setText(item.sent.title);
				((TextView)view.findViewById(R.id.document_sent_info_destination)).setText(item.sent.destination);
				((TextView)view.findViewById(R.id.document_sent_info_pages)).setText(String.valueOf(item.sent.pages));
				((TextView)view.findViewById(R.id.document_sent_info_sent_date)).setText(DataAdapter.getRelativeDate(item.sent.sentDate));
				
				ResolveInfo sender = null;
				// Compares the stored destination with each sender app's visible label and stops
				// at the first match; with no match no icon is set.
				for (int i=0;i<senders.length && sender == null; ++i) // Search for actual package
					if(item.sent.destination.equals(senders[i].activityInfo.applicationInfo.loadLabel(getPackageManager())))
						sender = senders[i];
				if(sender != null)
				{
					ImageView iv = (ImageView)view.findViewById(R.id.document_sent_info_logo);
					iv.setImageDrawable(sender.activityInfo.applicationInfo.loadIcon(getPackageManager()));
				}
			}
			
			return view;
		}
	}
	
	/**
	 * Header rows use stringDate and count; document rows use sent.
	 */
	static class Item // Represents either a group header or a sent document item
	{
		public int count;
		public boolean isGroupHead;
		public String stringDate;
		public Sent sent;
		
		public static Item createItem(Sent sent)
		{
			Item item = new Item();
			item.sent = sent;
			item.isGroupHead = false;
			
			item.stringDate = null;
			
			return item;
		}

		public static Item createGroup(String date) // Create group header
		{
			Item item = new Item();
			item.sent = null;
			item.isGroupHead = true;
			
			item.stringDate = date;
			
			return item;
		}
		
		private Item()
		{
			count = 0;
		}
	}

    public void btnHome_click(View view)
    {
    	Intent intent = new Intent(this, HomescreenActivity.class);
    	startActivity(intent);
    }
}
