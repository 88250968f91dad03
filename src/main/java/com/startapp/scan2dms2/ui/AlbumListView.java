/*
 * Vertical list of page thumbnails, one AlbumItem per page, bound at construction to DataAdapter's
 * working document and scrolled to its last page. The first tile laid out is measured once, and
 * its image view size less 50 px becomes myWidth and myHeight. That box is shared by every tile
 * bound afterwards. Tapping a tile or its edit control opens EditPageActivity for that page and
 * expects a result with request code 1.
 */
package com.startapp.scan2dms2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.startapp.scan2dms2.EditPageActivity;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;

public class AlbumListView extends ListView {

    Context context = null;
    /**
     * Replaced by a new adapter on every setDocument call.
     */
    public AlbumListAdapter adapter = null;
    Button addMoreButton = null;
    /**
     * Image box shared by all tiles; -1 until the first layout is measured.
     */
    int myWidth = -1;
    int myHeight = -1;
    public AlbumListView(Context context) {
        super(context);
        initView(context);
    }
    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public AlbumListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }



    private void initView(Context context) {
        this.context = context;

        setDocument(DataAdapter.getWorkingDocument());

    }

    /**
     * A fresh adapter is created per document rather than swapping the document inside the old
     * one.
     */
    public void setDocument(Document doc){
        adapter = new AlbumListAdapter(doc);
        setAdapter(adapter);
        showLast();
    }

    /**
     * Gives the measured box to the tile that triggered measuring, then notifies the list so the
     * other rows are rebound with the new box.
     */
    private void updateChildSize(AlbumItem ai){

            ai.imageViewWidth = myWidth;
            ai.imageViewHeight = myHeight;
            ai.updateRatioAndSize();
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
    }
    public void update(){
        adapter.notifyDataSetChanged();
    }

    /**
     * Scrolls to the last page; nothing happens when the adapter has no document.
     */
    public void showLast(){
        if (adapter.document != null) {
            setSelection(adapter.document.size()-1);
            adapter.notifyDataSetInvalidated();
        }
    }


    /**
     * getItem and getItemId return placeholders, so rows are identified only by position.
     */
    public class AlbumListAdapter extends BaseAdapter {

        Document document;

        public AlbumListAdapter(Document doc){
            document = doc;
        }

        @Override
        public int getCount() {
            return document == null ? 0 : document.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            // The recycled view is cast to AlbumItem because this adapter only ever returns
            // AlbumItems.
            final Page page = document.get(pos);
            AlbumItem ai = (AlbumItem)view;
            if (ai == null) {
                ai = new AlbumItem(getContext());

            }
                // reset runs before rebinding so no state from the row's previous page survives.
                ai.reset();

                ai.setLayoutType(page.orientation);
                ai.setPaperType(page.format);
                ai.setFitType(page.fitType);


                // The box is assigned after the setters, which sized against the reset values; the
                // size is recomputed below once the bitmap is set.
                ai.imageViewWidth = myWidth;
                ai.imageViewHeight = myHeight;


            // Final copy so the layout listener can reach this tile.
            final AlbumItem tempAI = ai;
            if (pos == 2)Log.i("buhuhu","rrrr");



            // measure the image area once it has been laid out
            if ( myWidth <=0)
            {
                // Each tile bound before the first measurement registers its own listener. The
                // myWidth < 0 check inside makes only the first one to fire set the box.
                ViewTreeObserver viewTreeObserver = ai.imageView.getViewTreeObserver();

                // The listener removes itself, so it runs on the first layout pass of this item.
                viewTreeObserver.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override

                    public void onGlobalLayout() {
                        tempAI.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (pos == 2)Log.i("buhuhu","rrrr");
                        if (myWidth < 0){
                            // Example: a 700x900 image view yields a 650x850 box.
                            myWidth = tempAI.imageView.getWidth() - 50;
                            myHeight = tempAI.imageView.getHeight() - 50;
                            updateChildSize(tempAI);
                        }

                    }});
            }

                // center uses the current desired size, and updateRatioAndSize then recomputes the
                // size for the new bitmap and box and centers again.
                ai.setImageBitmap(DataAdapter.getPageThumbnail(page));
                ai.center();

                ai.updateRatioAndSize();
                ai.invalidate();




            // A new listener is attached on each bind, replacing the one reset cleared; pos is the
            // row position at bind time.
            ai.setAlbumItemActionListener(new AlbumItem.AlbumItemActionListener() {
                @Override
                public void onEditClicked(View view) {
                    // The hosting context must be an Activity, or this cast fails.
                    Activity context = (Activity) AlbumListView.this.getContext();
                    Intent i = new Intent(context, EditPageActivity.class);
                    Bundle bundle = new Bundle();
                    // The page index, preview type 1 and document path tell EditPageActivity what
                    // to open; request code 1 returns to the host's onActivityResult.
                    bundle.putInt("page", pos);
                    bundle.putInt("preview_type",1);
                    bundle.putString("doc_path",document.path);
                    i.putExtras(bundle);
                    context.startActivityForResult(i, 1);
                }

                @Override
                public void onDeleteClicked(View view) {


                }

                @Override
                public void onClicked(View view) {
                    Activity context = (Activity) AlbumListView.this.getContext();
                    Intent i = new Intent(context, EditPageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", pos);
                    bundle.putInt("preview_type",1);
                    bundle.putString("doc_path",document.path);
                    i.putExtras(bundle);
                    context.startActivityForResult(i, 1);
                }
            });
            return ai;

        }
    }


}
