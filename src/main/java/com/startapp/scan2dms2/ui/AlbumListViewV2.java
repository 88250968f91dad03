/*
 * Swipeable pager of page previews for one document, with a caption showing paper name and
 * orientation, a page counter and an edit control. The view and its adapter share only the
 * document path. The document is reread from storage whenever it is set or updated, and again when
 * a page is selected. The pager is measured once after its first layout, less 50 px, and each page
 * view is sized to its paper's aspect ratio within that box. Because getItemPosition returns
 * POSITION_NONE, each notifyDataSetChanged rebuilds every page.
 */
package com.startapp.scan2dms2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.scan2dms2.EditPageActivity;
import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.DataStorage;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Page;
import com.startapp.startappocr.ocrdb.Paper;

import java.util.List;

public class AlbumListViewV2 extends FrameLayout {

    AlbumListViewV2Adapter adapter = null;

    private ViewPager pager;
    /**
     * Preview box from the first layout; -1 until then.
     */
    private int measuredWidth = -1;
    private int measuredHeight = -1;
    /**
     * Path passed to DataStorage.readDocument; null until setDocument.
     */
    public String doc_path = null;
    /**
     * -1 until a page is instantiated, then the shown page index.
     */
    public int currentPage = -1;
    /**
     * Indexed by page.format for the caption.
     */
    List<Paper> paperList;

    public AlbumListViewV2(Context context) {
        super(context);
        init(context, null);
    }

    public AlbumListViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AlbumListViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * The layout must be inflated before the pager can be found. The adapter is attached before
     * updateUI so the notify after measuring reaches it.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.control_album_list_view_v2, this);

        paperList  = DataAdapter.getPapers();

        adapter = new AlbumListViewV2Adapter();

        pager = (ViewPager) findViewById(R.id.control_album_list_pager);
        pager.setAdapter(adapter);

        updateUI();

        setEvents();
    }


    private void setEvents(){

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            // The document is reread on each selection so the caption reflects stored state.
            // Orientation 0 shows Portrait and any other value shows Landscape; the counter is
            // 1-based, e.g. "3/5" for the third of five pages.
            @Override
            public void onPageSelected(int i) {
                currentPage = pager.getCurrentItem();
                Document doc = DataStorage.readDocument(doc_path);
                Page page = doc.get(currentPage);
                TextView tv = (TextView)findViewById(R.id.control_album_list_page_info);
                tv.setText(String.format("%s %s",paperList.get(page.format).name,page.orientation == 0 ? "Portrait" : "Landscape" ));

                TextView tv1 = (TextView)findViewById(R.id.control_album_list_page_index);
                tv1.setText(String.format("%d/%d",currentPage + 1, doc.size()));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        findViewById(R.id.control_album_list_edit).setClickable(true);
        findViewById(R.id.control_album_list_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity context = (Activity) AlbumListViewV2.this.getContext();
                Intent i = new Intent(context, EditPageActivity.class);
                Bundle bundle = new Bundle();
                // currentPage is -1 if no page view has been created yet.
                bundle.putInt("page", currentPage);
                bundle.putInt("preview_type",1);
                bundle.putString("doc_path",doc_path);
                i.putExtras(bundle);
                context.startActivityForResult(i, 1);
            }
        });
    }

    /**
     * Only the path is kept; the adapter rereads the document. The counter starts at 1/N for the
     * first page.
     */
    public void setDocument(Document document){
        doc_path = document.path;
        Document doc = adapter.setDocumentPath(doc_path);
        if (doc != null){
            TextView tv = (TextView)findViewById(R.id.control_album_list_page_index);
            tv.setText(String.format("%d/%d",1, doc.size()));
        }
        adapter.notifyDataSetChanged();
        updateUI();

    }

    public void setCurrentItem(int index){
        pager.setCurrentItem(index);
    }
    /**
     * Counts the pages of the document the adapter last read, or 0 if none.
     */
    public int getSize(){
        return adapter.getCount();
    }
    public int getCurrentItem(){
        return currentPage;
    }



    // measure the pager once it has been laid out
    private void updateUI() {
        // Once measured, notifying the adapter rebuilds the pages that were created with the -1
        // box, now using the real size.
        if (measuredWidth <=0){
            ViewTreeObserver viewTreeObserver = pager.getViewTreeObserver();

            viewTreeObserver.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override

                public void onGlobalLayout() {
                    pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    measuredWidth = pager.getWidth() - 50;
                    measuredHeight = pager.getHeight() - 50;
                    adapter.notifyDataSetChanged();

                }});
        }

    }

    /**
     * Rereads the document from doc_path so the pages show its stored state.
     */
    public void update(){
        if (adapter != null){
            adapter.setDocumentPath(doc_path);
            adapter.notifyDataSetChanged();
        }

    }


    public class AlbumListViewV2Adapter extends PagerAdapter {


        String document_path;
        Document document = null;

        /**
         * A null result is treated as empty by getCount.
         */
        public Document setDocumentPath(String path){
            document_path = path;
            document = DataStorage.readDocument(path);
            notifyDataSetChanged();
            return document;
        }

        /**
         * Delegates to the View overload, which does the actual work.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return instantiateItem((View)container, position);

        }

        /**
         * POSITION_NONE makes the pager treat every existing page as removed, so all views are
         * destroyed and recreated on each notify.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The first page created sets currentPage to 0, since the pager reports no selection for
         * its initial page. A new view is built for every position, with no recycling.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            if (currentPage == -1) currentPage = 0;
            CustomShadowedImageView iv = new CustomShadowedImageView(collection.getContext());


            Page page = document.get(position);
            Point size = updateAspect(measuredWidth,measuredHeight,page);


            iv.setImageBitmap(createThumbForPage(page));
            iv.setDesiredImageWidth(size.x);
            iv.setDesiredImageHeight(size.y);
            iv.setFitType(page.fitType);


            ((ViewPager) collection).addView(iv);
            // Centering uses the measured box rather than the view's own size, so it works before
            // the view is laid out.
            center(iv);
            return iv;

        }

        private Bitmap createThumbForPage(Page page)
        {
            return DataAdapter.getPageThumbnail(page);
        }




        /**
         * The existing matrix is copied and the centering translation is added to it; the 1.0
         * scale leaves the size unchanged.
         */
        public void center(CustomShadowedImageView imageView){
            int x = (measuredWidth - imageView.getDesiredImageWidth()) /2;
            int y = (measuredHeight - imageView.getDesiredImageHeight()) /2;
            Matrix storedMatrix = imageView.getImageMatrix();
            Matrix matrix = new Matrix();
            matrix.set(storedMatrix);
            matrix.postTranslate(x, y);
            matrix.postScale(1.0f,1.0f);
            imageView.setImageMatrix(matrix);
            imageView.invalidate();
        }

        /**
         * Example: landscape paper 210x297 becomes 297x210 with ratio 1.414. In a 650x850 box, h =
         * 459 ≤ 850, giving 650x459, which center offsets by (0,195).
         */
        private Point updateAspect(int desiredWidth,int desiredHeight,Page page)
        {
            List<Paper> paperList = DataAdapter.getPapers();

            Paper paper = paperList.get(page.format);
            float wPaper = paper.width;
            float hPaper = paper.height;


            // landscape: swap paper dimensions
            if (page.orientation == 1){
                wPaper = paper.height;
                hPaper = paper.width;
            }


            float ratio = wPaper / hPaper;

            int w = measuredWidth;
            int h = (int)((float)w /ratio);

            if (h > measuredHeight){
                h = measuredHeight;
                w = (int)((float)h * ratio);
            }


            return new Point(w,h);
        }


        @Override
        public int getCount() {
            return document != null  ? document.size() : 0;
        }

        /**
         * Removes the view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View)object;
            container.removeView(v);
        }

        /**
         * instantiateItem returns the view itself as the page key, so identity comparison
         * suffices.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }



    }

}
