/*
 * Lets the user pick a paper format, orientation and fit mode, and returns them as integer extras
 * to the caller. updateUI reads the caller's current values from the intent, sets the radio
 * buttons and builds the paper list. Clicks on list items record the chosen index in
 * selectedIndex. btnSave_click encodes the controls back into the same keys, while btnCancel_click
 * returns no data.
 */
package com.startapp.scan2dms2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.startapp.scan2dms2.ui.PaperListItem;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class PageLayoutActivity extends Activity {
	LinearLayout list = null;
	List<PaperListItem> paperList = null;
	int selectedIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_page_layout);
		updateUI();

	}
	/**
	 * Missing extras or keys fall back to 0, which means stretch, portrait and the first paper.
	 */
	void updateUI(){
		Bundle extras = getIntent().getExtras();

		int fit_type = 0;
		int layout_type = 0;
		int paper_type = 0;
		if(extras != null){
			if(extras.containsKey("fit_type"))
				fit_type = extras.getInt("fit_type");
			if(extras.containsKey("layout_type"))
				layout_type = extras.getInt("layout_type");
			if(extras.containsKey("paper_type"))
				paper_type = extras.getInt("paper_type");
		}

		// Only fit_type 1 selects best fit; any other value selects stretch, and btnSave_click
		// writes back 1 or 0 to match.
		if(fit_type==1){
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_best_fit))).setChecked(true);
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_stretch))).setChecked(false);
		} else{
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_best_fit))).setChecked(false);
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_stretch))).setChecked(true);

		}
		
		// layout_type 0 is portrait; any other value shows landscape and is saved back as 1.
		if(layout_type==0){
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_portrait))).setChecked(true);
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_landscape))).setChecked(false);
		} else{
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_portrait))).setChecked(false);
			((RadioButton)(findViewById(R.id.activity_page_layout_radio_landscape))).setChecked(true);

		}

		list = (LinearLayout) findViewById(R.id.activity_page_layout_paper_list);
		populatePaperList(paper_type,this);
	}

	/**
	 * Builds one PaperListItem per entry of DataAdapter.getPapers, so a list position equals the
	 * paper_type index the caller passes in and receives back.
	 */
	private void populatePaperList(int selectedId, final Context c) {
		list.removeAllViews();
		paperList = new ArrayList<PaperListItem>();
		// This local list shadows the field of the same name. The field, reached through
		// this.paperList, holds the item views.
		List<Paper> paperList = DataAdapter.getPapers();
		for(int i =0; i < paperList.size(); i++){
			final int index = i;
			PaperListItem pli = new PaperListItem(c);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			pli.setPaper(paperList.get(i));
			pli.setSelected(false);
			pli.setClickable(true);
			// Selection is exclusive: a click clears every item before highlighting the clicked
			// one. index is a per-item copy of the loop counter, which the listener captures.
			pli.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = index ;
					for(PaperListItem item : PageLayoutActivity.this.paperList)
						item.setSelected(false);

					PageLayoutActivity.this.paperList.get(index).setSelected(true);
				}
			});
			list.addView(pli,lp);
			this.paperList.add(pli);
		}
		// selectedId must be a valid position in the paper list, otherwise get throws.
		this.paperList.get(selectedId).setSelected(true);
		// keep the preselected paper when saving without a click
		selectedIndex = selectedId;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	public void btnSave_click(View v){
		Intent returnIntent = new Intent();
		
		RadioButton cb = (RadioButton)(findViewById(R.id.activity_page_layout_radio_best_fit));
		if(cb.isChecked())
			returnIntent.putExtra("fit_type", 1);
		else
			returnIntent.putExtra("fit_type", 0);
		
		RadioButton cb1 = (RadioButton)(findViewById(R.id.activity_page_layout_radio_portrait));
		if(cb1.isChecked())
			returnIntent.putExtra("layout_type", 0);
		else
			returnIntent.putExtra("layout_type", 1);
		// This index is the paper_type value that EditPageActivity stores as page.format.
		returnIntent.putExtra("paper_type", selectedIndex);
		
		setResult(Activity.RESULT_OK,returnIntent);
		finish();
		
	}

	public void btnCancel_click(View v) {
		// No result intent is set, so the caller receives null data.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
