/*
 * Shows a labelled horizontal shelf of documents and handles the actions on each one. Each
 * constructor creates the DocumentListAdapter before inflating the shelf layout and binding the
 * adapter to the HorizontalListView. The adapter's public docList is what the list shows. Each row
 * shows the document's first page thumbnail; a tap opens the document editor, and a long press
 * opens a menu to edit, upload or delete. Deletion is left to subclasses through deleteDocument.
 */
package com.startapp.scan2dms2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.scan2dms2.DocumentInfo;
import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;

import java.util.ArrayList;
import java.util.List;

public abstract class DocumentShelf extends FrameLayout{
	
	public class DocumentListAdapter extends BaseAdapter{

		/**
		 * Filled by the owner of the shelf; as with any BaseAdapter, the list refreshes after
		 * notifyDataSetChanged.
		 */
		public List<Document> docList = new ArrayList<Document>();
		
		public int getCount() {
			return docList.size();
		}
		public Object getItem(int position) {
			return docList.get(position); 
		}
		public long getItemId(int position) {
			// Row ids are the positions, so they change when documents are inserted or removed
			// ahead of them.
			return position;
		}
		public View getView(final int index, View convertView, ViewGroup arg2) {

		    // Recycled rows are reused as they are; only a fresh row is inflated.
		    if (convertView == null) {

		    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		    	convertView = inflater.inflate(R.layout.control_document_item, null);
		    }

		    final Document document = docList.get(index);

		    // Each document needs at least one page, since the thumbnail comes from page 0.
		    Bitmap bmp = DataAdapter.getPageThumbnail(document.get(0));
		    
		    ImageView imageView = (ImageView)convertView.findViewById(R.id.album_item_image); 

		    imageView.setImageBitmap(bmp);
		    
		    // Set both ways, because a recycled row may have shown a sent document.
		    convertView.findViewById(R.id.control_document_shelf_mail).setVisibility(document.isSent() ? View.GONE : View.VISIBLE);

			// Listeners are set again on every bind so a recycled row acts on the document it now
			// shows, not the one it was created for.
			convertView.findViewById(R.id.album_item_image).setClickable(true);

			convertView.findViewById(R.id.album_item_image).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					editDocument(document);
				}
			});

			convertView.findViewById(R.id.album_item_image).setOnLongClickListener(new OnLongClickListener() {
				
				public boolean onLongClick(View v) {

					show_document_menu(document);
					
					// Returning true consumes the long press, so the click listener does not also
					// fire.
					return true;
				}
			});

		    return convertView;
		}
		
	}
	
	private void editDocument(final Document document){
		
    	new LongTask(getContext(), "Please wait...") {

			public void toDo() {

				// Counts all unassigned and sent documents and their pages; e.g. unassigned
				// documents with 3 and 1 pages plus one sent document with 2 give docs_count 3 and
				// pages_count 6.
				List<Document> docs = DataAdapter.getUnasignedDocuments();
				int pagCount = 0;
				int docCount = docs.size();
				for (Document doc : docs)
					pagCount += doc.size();
				
				docs = DataAdapter.getSentDocuments();
				docCount += docs.size();
				for (Document doc : docs)
					pagCount += doc.size();

				// The context must be an Activity, since the editor is started for a result with
				// request code 1.
				Context context = DocumentShelf.this.getContext();
				Intent intent = new Intent(context, DocumentInfo.class);
				Bundle bundle = new Bundle();
				bundle.putString("doc_path", document.path);
				
				bundle.putInt("docs_count", docCount);
				bundle.putInt("pages_count", pagCount);
				
				intent.putExtras(bundle);
				((Activity)context).startActivityForResult(intent, 1);
			
			}
		}.execute();
	}
	
	public abstract void deleteDocument(Document document);

    /**
     * Set in each constructor before init, which hands it to the list.
     */
    public DocumentListAdapter adapter = null;
    
    public DocumentShelf(Context context) {
        super(context);
        adapter = new DocumentListAdapter();
        init(context, null);
    }

    public DocumentShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new DocumentListAdapter();
        init(context, attrs);
    }

    public DocumentShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        adapter = new DocumentListAdapter();
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
    	
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.control_document_shelf, this);
		
		HorizontalListView list = (HorizontalListView)findViewById(R.id.control_document_shelf_list);
		
		list.setAdapter(adapter);
    }
    
    public void setLabel(String label){
    	((TextView)findViewById(R.id.control_document_shelf_label)).setText(label);
    }
    
    private void show_document_menu(final Document document){
    	
		View dialogLayout = (LayoutInflater.from(getContext())).inflate(R.layout.dialog_document_menu, null);
		
		TextView title = (TextView)dialogLayout.findViewById(R.id.document_menu_title);
		View  edit = dialogLayout.findViewById(R.id.document_menu_edit);
		View  upload = dialogLayout.findViewById(R.id.document_menu_upload);
		View  delete = dialogLayout.findViewById(R.id.document_menu_delete);

		title.setText(document.title);
		
		// One dialog is built per long press; each menu action runs and then dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setView(dialogLayout);

		edit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// The edit entry takes the same path as a tap on the thumbnail.
				editDocument(document);
				dialog.dismiss();
			}
		});

		upload.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				DocumentInfo.checkPurchaseAndUpload(getContext(), document);
				dialog.dismiss();
			}
		});
		
		delete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				deleteDocument(document);
				dialog.dismiss();
			}
		});

		dialog.show();
    }
}
