/*
 * Builds the album list over a working document of two pages. It checks the rows, and that both
 * the edit control and the image of a row start EditPageActivity for result with the row's page
 * index and the document path. It also checks the borders CustomShadowedImageView adds to its
 * measured width, and that DocumentListItem inflates its layout from either constructor.
 */
package com.startapp.scan2dms2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.startapp.scan2dms2.AlbumActivity;
import com.startapp.scan2dms2.AppTest;
import com.startapp.scan2dms2.EditPageActivity;
import com.startapp.scan2dms2.R;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OlderViewsTest extends AppTest {

	@Test
	public void albumListViewListsTheWorkingPagesAndOpensTheEditor() {
		Document working = DataAdapter.getWorkingDocument();
		addPage(working, 0, 0, 0, 0);
		addPage(working, 0, 0, 1, 0);
		AlbumActivity activity = Robolectric.setupActivity(AlbumActivity.class);
		AlbumListView list = new AlbumListView(activity, Robolectric.buildAttributeSet().build());
		// The adapter has one row for each page added to the working document.
		assertEquals(2, list.adapter.getCount());
		AlbumItem item = (AlbumItem) list.adapter.getView(1, null, list);
		assertNotNull(item.imageView.getDrawable());
		CustomShadowedImageView page = new CustomShadowedImageView(activity);
		for (int pass = 0; pass < 2; pass++) // as wrap_content measures it
			page.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(page.getDesiredImageWidth() + 8, page.getMeasuredWidth()); // its two 4 px borders

		item.findViewById(R.id.album_item_edit).performClick();
		// Both clicks start for result. Row 1 must pass its position as the page, along with the
		// working document's path.
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(EditPageActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("page", -1));
		assertEquals(Preferences.path, edit.getStringExtra("doc_path"));
		item.imageView.performClick();
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("page", -1));

		// Each constructor is checked against a view its layout must contain: the album image when
		// built from attributes, and the shelf mail control when built in code.
		DocumentListItem fromLayout = new DocumentListItem(activity, Robolectric.buildAttributeSet().build());
		DocumentListItem fromCode = new DocumentListItem(activity);
		assertNotNull(fromLayout.findViewById(R.id.album_item_image));
		assertNotNull(fromCode.findViewById(R.id.control_document_shelf_mail));
	}
}
