/*
 * Lets the user adjust how one page of a document is rendered and laid out, then returns the
 * chosen settings to the caller. onCreate loads the document and page from the intent extras.
 * Every change, whether from a colour option button or from a new layout returned by
 * PageLayoutActivity under request code 1, goes through updateImage. updateImage fetches a bitmap
 * and then sizes the view to the paper's aspect ratio. The edited page fields are shared state
 * read by all these paths, and btnSave_click reports them back and stores them as the new page
 * defaults.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.scan2dms2.ui.CustomImageViewTouch;
import com.startapp.scan2dms2.ui.LongTask;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;
import com.startapp.startappocr.ocrdb.Paper;
import com.startapp.startappocr.ocrdb.Preferences;

import java.util.List;

public class EditPageActivity extends Activity {
	Page page;
	Document document;
	
	int pageIndex;
	//0 thumbnail, 1 big preview
	int previewType = 0;
	
	/**
	 * Usable view size in pixels after subtracting a 50 px margin. It stays -1 until the first
	 * layout pass has measured the view, and updateRatioAndSize checks it before sizing.
	 */
	int imageViewWidth = -1;
	int imageViewHeight = -1;
	
	CustomImageViewTouch imageView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_page);
		if(extras == null){
			// Without extras there is no page to edit.
			finish();
		}
		else{
			// A saved document path takes precedence; otherwise the page comes from the
			// in-progress working document.
			if(extras.containsKey("doc_path"))
				document = DataStorage.readDocument(extras.getString("doc_path"));
			else
				document = DataAdapter.getWorkingDocument();

			// getInt returns 0 when the page extra is absent, so the first page is edited by
			// default.
			page = document.get(extras.getInt("page"));
			if(extras.containsKey("preview_type")) previewType=extras.getInt("preview_type");
			
			imageView = (CustomImageViewTouch)findViewById(R.id.edit_page_image);
			imageView.imageView.setFitType(page.fitType);
			imageView.setClickable(true);
			// Tapping the image clears the contextual menu area, closing anything
			// btnShowColors_click put there.
			imageView.setOnMyClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.i("teasd","dsadsadsa");
					LinearLayout cnt = (LinearLayout) findViewById(R.id.activity_edit_page_contextual_menu);
					cnt.removeAllViews();
					
				}
			});
			updateImage();
			
		}
		
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	/**
	 * Each colour button stores its option code (0, 1 or 2) on the page and re-requests the
	 * preview.
	 */
	public void btnPictureColor_click(View v){
		page.option = 0;
		updateImage();
	}
	
	public void btnPictureGrayscale_click(View v){
		page.option = 1;
		updateImage();
	}
	
	public void btnPictureMonochrome_click(View v){
		page.option = 2;
		updateImage();
	}

	/**
	 * Returns the edited settings under the same keys PageLayoutActivity uses, plus the page id so
	 * the caller can match the result to the page.
	 */
	public void btnSave_click(View v){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("option", page.option);
		returnIntent.putExtra("fit_type", page.fitType);
		returnIntent.putExtra("layout_type", page.orientation);
		returnIntent.putExtra("paper_type", page.format);
		returnIntent.putExtra("page_id",page.id);
		
		// Stored preferences are reloaded before the four page defaults are overridden, and then
		// written back.
		Preferences.read(this);
		Preferences.defaultPageOption = page.option;
		Preferences.defaultPageFitType = page.fitType;
		Preferences.defaultPageOrientation = page.orientation;
		Preferences.defaultPageFormat = page.format;
		Preferences.write(this);
		setResult(RESULT_OK,returnIntent);
		finish();
		
	}
	
	public void btnCancel_click(View v){
		finish();
	}

	private void updateImage(){
		new LongTask(this, "Converting image"){
			@Override
			public void toDo(){
				final Bitmap bitmap;
				// Any previewType other than 0 loads the full page image.
				if(previewType == 0)
					bitmap = DataAdapter.getPageThumbnail(page);
				else
					bitmap = DataAdapter.getPageImage(page);
				EditPageActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The old image memory is released before the new bitmap is set. Sizing
						// and centring are then redone because the format or orientation may have
						// changed.
						imageView.clearMemory();
						imageView.setImageBitmap(bitmap);
						updateRatioAndSize();
						updateDisplay();
						TextView tv = (TextView)findViewById(R.id.activity_edit_page_current_page_size);
						// page.format is an index into the paper list, so it must be within its
						// bounds.
						Paper format = DataAdapter.getPapers().get(page.format);
						
						tv.setText(format.name.concat(" ").concat(page.orientation==0?"Portrait":"Landscape"));
						LinearLayout cnt = (LinearLayout) findViewById(R.id.activity_edit_page_contextual_menu);
						cnt.removeAllViews();
					}
				});
				
			}
		}.execute();
	}
	
	/**
	 * The first call has no measured size yet, so it defers sizing to a one-shot global layout
	 * listener. Later calls reuse the cached size directly.
	 */
	void updateRatioAndSize(){
		if(imageViewWidth <= 0){
			ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// We now have the values we need to compute the width
						// remove registered listener.
						imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// A view 50 px or smaller in either dimension leaves a non-positive size,
						// so the next call would register a listener again.
						imageViewWidth = imageView.getWidth()-50;
						imageViewHeight = imageView.getHeight()-50;
						setWidthAndHeight();
					}
				});
			}
		}
		else
			setWidthAndHeight();
	}
	
	/**
	 * Fits the paper's aspect ratio into the cached view size, starting from the full width and
	 * fitting to height if the height overflows. Example: a 210 x 297 portrait paper has ratio
	 * 0.707. In a 1000 x 1200 view, h = 1414 exceeds 1200, so h becomes 1200 and w becomes 848.
	 */
	void setWidthAndHeight(){
		List<Paper> paperList = DataAdapter.getPapers();
		Paper paper = paperList.get(page.format);
		float wPaper = paper.width;
		float hPaper = paper.height;
		
        // Orientation 1 swaps width and height, so landscape uses the inverted ratio.
        if(page.orientation == 1) { wPaper = paper.height; hPaper = paper.width; }
		float ratio = wPaper  / hPaper;
		int w = imageViewWidth;
		int h = (int)(w / ratio);
		if( h > imageViewHeight){
			h = imageViewHeight;
			w = (int)(h*ratio);
		}
		
		imageView.imageView.setDesiredImageWidth(w);
		imageView.imageView.setDesiredImageHeight(h);
		imageView.center();
		}


	/**
	 * Opens PageLayoutActivity with the page's current values under the keys it reads. It uses
	 * request code 1, which onActivityResult checks.
	 */
	public void btnChangeLayout_click(View v){
		new LongTask(this, "Please wait"){
			@Override
			public void toDo(){
				Intent intent = new Intent(EditPageActivity.this, PageLayoutActivity.class);
				
				Bundle extras = new Bundle();
				extras.putInt("paper_type", page.format);
				extras.putInt("layout_type", page.orientation);
				extras.putInt("fit_type", page.fitType);
				intent.putExtras(extras);
				startActivityForResult(intent,1);
			}
		}.execute();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		
		// Only a saved layout carries fit_type; a cancel returns no data and leaves the page
		// unchanged. The three values are applied together before the preview is rebuilt.
		if(requestCode == 1 && data!=null && data.getExtras() != null){
			if(data.getExtras().containsKey("fit_type")){
				page.fitType = data.getExtras().getInt("fit_type");
				page.format = data.getExtras().getInt("paper_type");
				page.orientation = data.getExtras().getInt("layout_type");
				imageView.imageView.setFitType(page.fitType);
				updateImage();
			}
		}
		
	}

	private void updateDisplay() {
		Paper paper = DataAdapter.getPapers().get(page.format);
		String name = paper.name;

		if(page.orientation == 0)
			name.concat(" portrait");
		else
			name.concat(" landscape");
		
		imageView.center();
	}
		

	/**
	 * Replaces whatever is in the contextual menu area with the inflated colour menu. The image
	 * tap listener and updateImage clear it again.
	 */
	public void btnShowColors_click(View view) {
		LinearLayout cnt = (LinearLayout) findViewById(R.id.activity_edit_page_contextual_menu);
		cnt.setFocusable(true);
		cnt.removeAllViews();
		View v = getLayoutInflater().inflate(R.layout.menu_edit_page_colors, null);
		cnt.addView(v);

		cnt.setFocusable(true);
		cnt.setFocusableInTouchMode(true);
		
	}

}
