/*
 * Tile showing one page thumbnail, with edit and delete controls. Taps on the image or on either
 * control are forwarded to an optional listener together with the tile itself. Each setter for
 * fit, layout or paper type recomputes the image's desired size from the paper's aspect ratio.
 * That size must fit inside the box given by imageViewWidth and imageViewHeight, and the image is
 * then centered with a translation matrix. The box fields are filled in by the owning list, not
 * here.
 */
package com.startapp.scan2dms2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Paper;

import java.util.List;

public class AlbumItem  extends FrameLayout {

    CustomShadowedImageView imageView;
    /**
     * 1 means landscape, in which case the paper's width and height are swapped.
     */
    int layoutType;
    /**
     * Index into DataAdapter.getPapers().
     */
    int paperType;
    /**
     * Width of the box the image must fit in; -1 after reset until the owning list assigns a
     * measured value.
     */
    int imageViewWidth;
    int imageViewHeight;
    int fitType;
    AlbumItemActionListener actionListener;

    /**
     * Clears per-page state so a recycled tile neither shows the previous bitmap nor fires the
     * previous page's listener.
     */
    public void reset(){
        imageViewWidth = -1;
        imageViewHeight = -1;
        imageView.setImageBitmap(null);
        actionListener = null;
    }

    public void setFitType(int ft){
        fitType = ft;
        imageView.fitType = ft;
        updateRatioAndSize();
    }
    public void setAlbumItemActionListener(AlbumItemActionListener al){
        actionListener = al;
    }
    public void setLayoutType(int lt){ layoutType = lt;updateRatioAndSize(); }
    public void setPaperType(int pt){ paperType = pt;updateRatioAndSize(); }


    public AlbumItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);

    }

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AlbumItem(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The desired size is recomputed after each new bitmap so the matrix offset matches it.
     */
    public void setImageBitmap(Bitmap bmp){
        imageView.setImageBitmap(bmp);
        updateRatioAndSize();
    }

    /**
     * The layout is inflated into this frame itself. Clicks that arrive while no listener is set
     * are ignored.
     */
    private void init(Context context, AttributeSet attrs){
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        inflater.inflate(R.layout.album_item, this);

        imageView = (CustomShadowedImageView) findViewById(R.id.album_item_image);
        findViewById(R.id.album_item_edit).setClickable(true);
        findViewById(R.id.album_item_delete).setClickable(true);
        imageView.setClickable(true);

        // MATRIX scale type is what makes the translation set by center() take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) actionListener.onClicked(AlbumItem.this);
            }
        });
        findViewById(R.id.album_item_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) actionListener.onEditClicked(AlbumItem.this);
            }
        });
        findViewById(R.id.album_item_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) actionListener.onDeleteClicked(AlbumItem.this);
            }
        });

    }


    void updateRatioAndSize(){
        setWidthAndHeight();
    }

    /**
     * Fits width first, then falls back to height. Example: portrait paper 210x297 gives ratio
     * 0.707, and a 500x600 box gives h = 707 > 600. So h = 600 and w = 424.
     */
    void setWidthAndHeight(){
        List<Paper> paperList = DataAdapter.getPapers();

        Paper paper = paperList.get(paperType);
        float wPaper = paper.width;
        float hPaper = paper.height;


        // landscape: swap paper dimensions
        if (layoutType == 1){
            wPaper = paper.height;
            hPaper = paper.width;
        }


        float ratio = wPaper / hPaper;

        int w = imageViewWidth;
        int h = (int)((float)w /ratio);

        if (h > imageViewHeight){
            h = imageViewHeight;
            w = (int)((float)h * ratio);
        }



        imageView.setDesiredImageWidth(w);
        imageView.setDesiredImageHeight(h);
        center();
    }

    /**
     * Offsets the image by half the gap between the view's current size and the desired size;
     * before layout, getWidth() returns 0.
     */
    public void center(){
       int x = (imageView.getWidth() - imageView.getDesiredImageWidth()) /2;
       int y = (imageView.getHeight() - imageView.getDesiredImageHeight()) /2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(x,y);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Each callback receives the AlbumItem that was tapped.
     */
    public static interface AlbumItemActionListener{
        void onEditClicked(View view);
        void onDeleteClicked(View view);
        void onClicked(View view);

    }
}
