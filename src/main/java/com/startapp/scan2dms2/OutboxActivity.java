/*
 * Lists unassigned documents grouped into one shelf per calendar day, with the newest day first.
 * The adapter does the grouping once when constructed, so onActivityResult builds a new adapter to
 * pick up changes made by a started activity. Each row is a DocumentShelf whose delete callback
 * removes the document from storage and from the in-memory grouping.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.startapp.scan2dms2.ui.DocumentShelf;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OutboxActivity extends Activity {
	DocumentHistoryAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_outbox);

		adapter = new DocumentHistoryAdapter();
		ListView list = (ListView) findViewById(R.id.activity_document_history_list);
		list.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.document_history, menu);
		return true;
	}

	public void btnHome_click(View v) {
		Intent intent = new Intent(this,HomescreenActivity.class );
		startActivity(intent);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		adapter = new DocumentHistoryAdapter();
		ListView list = (ListView) findViewById(R.id.activity_document_history_list);
		list.setAdapter(adapter);
	}
	class DocumentHistoryAdapter extends BaseAdapter{
		List<Long> shelfLabels = new ArrayList<Long>();
		List<List<Document>> shelfDocuments = new ArrayList<List<Document>>();

		public DocumentHistoryAdapter() {

			List<Document> documents = DataAdapter.getUnasignedDocuments();

			// group documents by day
			HashMap<Long,List<Document>> indexedList = new HashMap<Long,List<Document>>();
			for(Document document : documents) {
				// Dividing a millisecond timestamp by 86,400,000 gives whole days since the epoch
				// in UTC; for example, 172,900,000 ms gives day 2. Documents from the same day
				// share a key.
				long day = document.date / (1000 * 24 * 3600);
				if(!indexedList.containsKey(day))
					indexedList.put(day,new ArrayList<Document>());
				List<Document> ds = indexedList.get(day);
				ds.add(document);

			}

			Long[] days = indexedList.keySet().toArray(new Long[0]);

			// Sorting ascending and then inserting each day at index 0 reverses the order. For
			// example, days 3, 9, 5 sort to 3, 5, 9 and end up as 9, 5, 3.
			Arrays.sort(days);


			// newest day first
			for(long day : days){
				shelfLabels.add(0, day);
				shelfDocuments.add(0, indexedList.get(day));
			}

		}
		@Override
		public int getCount() {
			return shelfLabels.size();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// A new shelf is built on every call. The row's index is captured so that a deletion
			// edits the group shown in this row.
			DocumentShelf ds = new DocumentShelf(OutboxActivity.this) {
				@Override
				public void deleteDocument(Document document){
					DataStorage.deleteDocument(document);
					shelfDocuments.get(index).remove(document);
					// Inside the anonymous class, adapter resolves to the shelf's own inherited
					// adapter field, not to OutboxActivity.adapter.
					adapter.docList.remove(document);
					DocumentHistoryAdapter.this.notifyDataSetChanged();
				}
				
			};
			// The day number is multiplied back to milliseconds, giving midnight UTC of that day
			// for the relative-date label.
			ds.setLabel(DataAdapter.getRelativeDate(shelfLabels.get(index)*24*60*60*1000));
			ds.adapter.docList = shelfDocuments.get(index);
			return ds;
		}

	}
}
