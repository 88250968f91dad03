/*
 * Home screen that shows how much work is pending and routes to the scan, document and history
 * screens. Preferences are initialised once in onCreate. The three button labels are recomputed
 * from DataAdapter both then and on every resume, so counts changed in other screens show up on
 * return.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.startappocr.CameraPreviewActivity;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;

import java.util.List;

public class HomescreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homescreen);
		initApplication(this);
		
	}
	
	private void initApplication(Context context) {
		Preferences.Init(context);
		refreshInterface();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshInterface();
	}
	/**
	 * Each label shows a count in parentheses only when the count is non-zero, and the Scan and
	 * Documents labels also turn bold then. Example: 3 pages in the working document gives "Scan
	 * (3)" in bold.
	 */
	private void refreshInterface() {
		TextView tvScan = (TextView)findViewById(R.id.btn_scan_text);
		int scanCount = DataAdapter.getWorkingDocument().size(); 
		if(scanCount==0){
			tvScan.setText("Scan");
			tvScan.setTypeface(null, Typeface.NORMAL);
		}
		else{
			tvScan.setText("Scan ("+scanCount+")");
			tvScan.setTypeface(null, Typeface.BOLD);
		}

		TextView tvOutbox = (TextView)findViewById(R.id.btnOutboxText);
		// The Documents label counts only unassigned documents that have not yet been sent.
		List<Document> documents = DataAdapter.getUnasignedDocuments();
		int unasignedCount = 0;
		for(int i =0 ; i < documents.size();i++){
			if(!documents.get(i).isSent())
				unasignedCount++;
		}
		if(unasignedCount==0){
			tvOutbox.setText("Documents");
			tvOutbox.setTypeface(null, Typeface.NORMAL);
			
		}
		else{
			tvOutbox.setText("Documents ("+ unasignedCount +")");
			tvOutbox.setTypeface(null, Typeface.BOLD);
		}

		TextView tvSentbox = (TextView)findViewById(R.id.main_btnSentboxText);
		int sentCount = DataAdapter.readSent().size(); 
		if(sentCount==0){
			tvSentbox.setText("Sent");
			tvSentbox.setTypeface(null, Typeface.NORMAL);
		}else{
			tvSentbox.setText("Sent ("+sentCount+")");
			tvSentbox.setTypeface(null, Typeface.NORMAL);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	public void btnHistory_click(View v){
		Intent intent = new Intent(this, DocumentHistoryActivity.class);
		startActivity(intent);
	}
	
	public void btnSettings_click(View v){
		Toast.makeText(this,"No settings available yet",Toast.LENGTH_LONG).show();
	}
	
	public void btnOutbox_click(View v){
		Intent intent = new Intent(this, OutboxActivity.class);
		startActivity(intent);	
	}
	
	/**
	 * If the working document already has pages, the user goes to the album to continue it; an
	 * empty one opens the camera directly.
	 */
	public void btnScan_click(View v) {
		if(DataAdapter.getWorkingDocument().size()>0){
			Intent intent = new Intent(this, AlbumActivity.class);
			startActivity(intent);
			
		}else{
			Intent intent = new Intent(this, CameraPreviewActivity.class); 
			startActivity(intent);	
		}
	}
}
