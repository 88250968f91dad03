/*
 * Row view for a paper size: it inflates control_paper_item into itself, shows a Paper's name and
 * millimetre dimensions when setPaper is called, and marks selection by swapping an icon.
 */
package com.startapp.scan2dms2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.Paper;

public class PaperListItem extends FrameLayout{
	
	private Paper paper;

	public PaperListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		
		setValues(attrs, context);
		
	}
	
	/**
	 * Needs the layout inflated by the constructor; the label reads "(" width "mm X " height
	 * "mm)", with both values taken in millimetres.
	 */
	public void setPaper(Paper paper){
		this.paper = paper;
		
		((TextView)this.findViewById(R.id.control_paper_item_name)).setText(paper.name);
		((TextView)this.findViewById(R.id.control_paper_item_dimensions)).setText("(" + paper.getWidth(Paper.Unit.mm) + "mm X " + paper.getHeight(Paper.Unit.mm) + "mm)");
	}
	
	public Paper getPaper(){
		return this.paper;
	}
	
	/**
	 * Only the check icon changes; super is not called, so the view's own selected state stays as
	 * it was.
	 */
	@Override
	public void setSelected(boolean select){

		((ImageView)this.findViewById(R.id.control_paper_item_select)).setImageResource(select ? R.drawable.select_activ : R.drawable.select);
	}

	public PaperListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setValues(attrs, context);
	}
	
	private void setValues(AttributeSet attrs, Context context){

		// Reads the DocumentListItem attribute set with default styles and recycles it at once.
		TypedArray a = context.obtainStyledAttributes(
		        attrs,
		        R.styleable.DocumentListItem,
		        0, 0);
		
		a.recycle();
	}

	public PaperListItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.control_paper_item, this);
	}

}
