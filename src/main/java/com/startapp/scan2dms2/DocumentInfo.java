/*
 * Shows a saved document read from the path in the launch intent: its title, its relative scan
 * date and its pages in an album list. Page format results with request code 1 reload the document
 * from that path, update the matching page and save it. Upload first asks PlayStoreConnector
 * whether the full version is owned. If it is, the document goes out through ApplicationConnector;
 * otherwise a dialog offers a purchase, or continuing to upload through the continue button stored
 * on RegisterCounter.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.startapp.billing.PlayStoreConnector;
import com.startapp.scan2dms2.connectivity.ApplicationConnector;
import com.startapp.scan2dms2.ui.AlbumListViewV2;
import com.startapp.scan2dms2.ui.RegisterCounter;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;

public class DocumentInfo extends Activity
{
	String doc_path = null;
    int docs_count = 0;
    int pages_count = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_info);
		Bundle extras = getIntent().getExtras();
		// Without extras the empty layout stays on screen and doc_path stays null.
		if(getIntent() == null || extras == null)
		{
			return;
		}
		
		// Get document path and counts passed in the intent
		doc_path = extras.getString("doc_path");
		docs_count = extras.getInt("docs_count");
		pages_count = extras.getInt("pages_count");

		Document doc = DataStorage.readDocument(doc_path);
		((TextView)findViewById(R.id.document_info_name)).setText(doc.title);
		String date_string = DataAdapter.getRelativeDate(doc.date);
		((TextView)findViewById(R.id.document_info_scanned)).setText(date_string);
		AlbumListViewV2 lst = (AlbumListViewV2) findViewById(R.id.album_list);
		lst.setDocument(doc);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1)
		{
			if(data != null && data.getExtras() != null) // Page format settings were returned
			{
				// Reread from disk instead of reusing the copy from onCreate, so the edit applies
				// to the saved state.
				Document document = DataStorage.readDocument(doc_path);
				int pageId = data.getExtras().getInt("page_id");
				Page page = null;
				for (Page p : document)
				{
					if (p.id == pageId)
						page = p;
				}
				page.fitType = data.getExtras().getInt("fit_type");
				page.format = data.getExtras().getInt("paper_type");
				page.orientation = data.getExtras().getInt("layout_type");
				page.option = data.getExtras().getInt("option");
				DataStorage.saveDocument(document, document.path);
			}
		}
		AlbumListViewV2 lst = (AlbumListViewV2) findViewById(R.id.album_list);
		lst.update();
	}

	public void document_info_onUpload_click(View v)
	{
		Document doc = DataStorage.readDocument(doc_path);
		checkPurchaseAndUpload(this, doc);
	}

	public void document_info_onCancel_click(View v)
	{
	    finish();
	}
	
	/**
	 * isPurchased is true only once the marker file exists, so the first check on a device leads
	 * to the dialog even when a purchase exists.
	 */
	public static void checkPurchaseAndUpload(Context context, Document doc)
	{
		PlayStoreConnector playStoreConnector = new PlayStoreConnector();
		if (playStoreConnector.isPurchased(context))
			upload(context, doc);
		else
			showGoToRegisterDialogDialog(context, doc);
	}
	
	private static void upload(final Context context, Document doc)
	{
		ApplicationConnector.sendToApplication(context, doc);
	}


	private static void showGoToRegisterDialogDialog(final Context context, final Document document)
	{
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_go_to_register, null);

		TextView purchaseTextView = (TextView) dialogView
				.findViewById(R.id.register_purchase);
		purchaseTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PlayStoreConnector playStoreConnector = new PlayStoreConnector();
				// initiatePurchase casts the context to Activity, so this dialog has to be shown
				// from an activity.
				playStoreConnector.initiatePurchase(context);
			}
		});

		RegisterCounter counter = (RegisterCounter) dialogView
				.findViewById(R.id.register_counter);
		// Stored in a static field, so it is shared, and each new dialog replaces it.
		RegisterCounter.continueButton = (TextView) dialogView
				.findViewById(R.id.register_continue);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(dialogView);
		RegisterCounter.continueButton
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						// The dialog is dismissed, then the document is uploaded by the same path
						// used for owners of the full version.
						upload(context, document);
					}
				});

		dialog.show();
	}


}
