/*
 * A FrameLayout that inflates the control_document_item layout into itself when it is built, so
 * its children can be looked up by id right after construction.
 */
package com.startapp.scan2dms2.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.startapp.scan2dms2.R;

public class DocumentListItem extends FrameLayout{
	
	public DocumentListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		
		setValues(attrs, context);
		
	}

	public DocumentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		setValues(attrs, context);
	}
	
	private void setValues(AttributeSet attrs, Context context){

		// Uses default style values (0, 0); the constructor taking only a Context skips this step.
		TypedArray a = context.obtainStyledAttributes(
		        attrs,
		        R.styleable.DocumentListItem,
		        0, 0);
		
		a.recycle();
	}

	public DocumentListItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Passing this as the root attaches the inflated views as children of this frame.
		inflater.inflate(R.layout.control_document_item, this);
	}

}
