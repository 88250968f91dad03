/*
 * Shows the pages of the current working document in an album list and lets the user add pages,
 * adjust a page's format, or finish the document. Page format results come back through
 * onActivityResult with request code 1; they are written into the matching page, and the document
 * is saved before the list refreshes. Finishing opens a naming dialog whose OK button stamps the
 * title and date, saves the document, moves it to the outbox and returns to the home screen.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.startapp.scan2dms2.ui.AlbumListViewV2;
import com.startapp.startappocr.CameraPreviewActivity;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;

import java.util.Date;

public class AlbumActivity extends Activity
{	
	Button okView = null;
	AlbumListViewV2 listView = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Full screen with the display kept on; requestWindowFeature has to run before
		// setContentView, or the window rejects the request.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		
		listView = (AlbumListViewV2)findViewById(R.id.album_list);
		listView.setDocument(DataAdapter.getWorkingDocument());
		// For a three-page document getSize() is 3, so item 2, the last page, is selected.
		listView.setCurrentItem(listView.getSize()-1); // Scroll to last item.
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on each return to this screen, including after the camera screen opened by the
		// add-page button.
		listView.update(); // Call update to change textView texts.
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
				Document document = DataAdapter.getWorkingDocument();
				int pageId = data.getExtras().getInt("page_id");
				Page page = null;
				// Linear scan over the document's pages; if ids repeat, the last matching page
				// wins.
				for (Page p : document)
				{
					if (p.id == pageId)
						page = p;
				}
				page.fitType = data.getExtras().getInt("fit_type");
				page.format = data.getExtras().getInt("paper_type");
				page.orientation = data.getExtras().getInt("layout_type");
				page.option = data.getExtras().getInt("option");
				// Saved to document.path right away, so the new format settings persist before any
				// upload.
				DataStorage.saveDocument(document, document.path);
			}
		}
		// Refreshes even when the result was cancelled or carried no extras.
		listView.update();
	}
	
	private void showCreateDocumentDialog()
	{
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_document, null);
		final EditText nameEditText = (EditText)dialogView.findViewById(R.id.dialog_create_document_name);
		Date d = new Date();
		nameEditText.setText("scanned-"+DataAdapter.getFormatDateFull(d.getTime()));
		
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Clearing these two flags lets the dialog's EditText take focus and receive the soft
		// keyboard.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		
		dialog.setView(dialogView);

		dialogView.findViewById(R.id.dialog_create_document_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Document document = DataAdapter.getWorkingDocument();
				// Line breaks become spaces and pairs of spaces are merged, e.g. "a\n\nb" becomes
				// "a  b" and then "a b".
				document.title = nameEditText.getText().toString().replace("\n", " ").replace("\r", " ").replace("  ", " ");
				document.date = new Date().getTime();
				DataAdapter.saveDocument(document);
				// The document is saved with its new title and date before it is handed to
				// moveToOutbox.
				DataAdapter.moveToOutbox(document);
				dialog.dismiss();
				
				Intent intent = new Intent(AlbumActivity.this, HomescreenActivity.class);
				startActivity(intent);
			}
		});
		dialogView.findViewById(R.id.dialog_create_document_cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				nameEditText.selectAll();
		        nameEditText.requestFocus();
		        // perform delayed action, to allow time for focus to transfer
		        nameEditText.postDelayed(new Runnable()
		        {
					
					@Override
					public void run()
					{
					    InputMethodManager keyboard = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					    keyboard.showSoftInput(nameEditText, 0);
					}
				}, 200);
			}
		});

		dialog.show();		
	}
	

	public void activity_album_upload_click(View v)
	{
		showCreateDocumentDialog();
	}

	public void activity_album_add_page_click(View v)
	{
		Intent intent = new Intent(this, CameraPreviewActivity.class);
		startActivity(intent);
	}
}
