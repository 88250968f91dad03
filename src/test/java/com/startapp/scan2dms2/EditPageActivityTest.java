package com.startapp.scan2dms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.startapp.scan2dms2.ui.CustomImageViewTouch;
import com.startapp.scan2dms2.ui.PaperListItem;
import com.startapp.startappocr.ocrdb.DataAdapter;
import com.startapp.startappocr.ocrdb.Document;
import com.startapp.startappocr.ocrdb.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

public class EditPageActivityTest extends AppTest {

	static String shownFile(EditPageActivity edit) {
		CustomImageViewTouch view = (CustomImageViewTouch) edit.findViewById(R.id.edit_page_image);
		return shadowOf(((BitmapDrawable) view.imageView.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void variantsLayoutResultSaveAndCancel() {
		Document working = DataAdapter.getWorkingDocument();
		addPage(working, 0, 0, 0, 0);
		Intent intent = new Intent().putExtra("page", 0).putExtra("preview_type", 0);
		EditPageActivity edit = Robolectric.buildActivity(EditPageActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		TextView size = (TextView) edit.findViewById(R.id.activity_edit_page_current_page_size);
		assertEquals("A4 Portrait", size.getText().toString());
		assertTrue(shownFile(edit).endsWith("thumb_color_00001.jpg"));
		CustomImageViewTouch view = (CustomImageViewTouch) edit.findViewById(R.id.edit_page_image);
		assertEquals(210f / 297f, (float) view.imageView.getDesiredImageWidth() / view.imageView.getDesiredImageHeight(), 0.01);

		edit.btnShowColors_click(null);
		LinearLayout menu = (LinearLayout) edit.findViewById(R.id.activity_edit_page_contextual_menu);
		assertEquals(1, menu.getChildCount());
		edit.btnPictureMonochrome_click(null);
		assertTrue(shownFile(edit).endsWith("thumb_monochrome_00001.jpg"));
		edit.btnPictureGrayscale_click(null);
		assertTrue(shownFile(edit).endsWith("thumb_gray_00001.jpg"));

		edit.btnChangeLayout_click(null);
		ShadowActivity.IntentForResult layout = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(PageLayoutActivity.class.getName(), layout.intent.getComponent().getClassName());
		shadowOf(edit).receiveResult(layout.intent, Activity.RESULT_CANCELED, null);
		assertEquals("A4 Portrait", size.getText().toString());
		shadowOf(edit).receiveResult(layout.intent, Activity.RESULT_OK,
				new Intent().putExtra("fit_type", 1).putExtra("paper_type", 1).putExtra("layout_type", 1));
		assertEquals("A5 Landscape", size.getText().toString());
		assertEquals(1, view.imageView.getFitType());

		edit.btnSave_click(null);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent saved = shadowOf(edit).getResultIntent();
		assertEquals(1, saved.getIntExtra("option", -1));
		assertEquals(1, saved.getIntExtra("fit_type", -1));
		assertEquals(1, saved.getIntExtra("layout_type", -1));
		assertEquals(1, saved.getIntExtra("paper_type", -1));
		assertEquals(1, saved.getIntExtra("page_id", -1));
		assertEquals("1 1 1 1", Preferences.defaultPageOption + " " + Preferences.defaultPageFitType + " "
				+ Preferences.defaultPageOrientation + " " + Preferences.defaultPageFormat);
		assertTrue(edit.isFinishing());

		EditPageActivity cancel = Robolectric.buildActivity(EditPageActivity.class, intent).setup().get();
		cancel.btnCancel_click(null);
		assertTrue(cancel.isFinishing());
		assertNull(shadowOf(cancel).getResultIntent());

		EditPageActivity bare = Robolectric.buildActivity(EditPageActivity.class).setup().get(); // no page to edit
		assertTrue(bare.isFinishing());
	}

	static boolean selected(PaperListItem item) {
		ImageView select = (ImageView) item.findViewById(R.id.control_paper_item_select);
		return shadowOf(select.getDrawable()).getCreatedFromResId() == R.drawable.select_activ;
	}

	@Test
	public void pageLayoutPresetsFromExtrasAndReturnsTheChoice() {
		Intent intent = new Intent().putExtra("fit_type", 1).putExtra("layout_type", 1).putExtra("paper_type", 2);
		PageLayoutActivity layout = Robolectric.buildActivity(PageLayoutActivity.class, intent).setup().get();
		assertTrue(((RadioButton) layout.findViewById(R.id.activity_page_layout_radio_best_fit)).isChecked());
		assertTrue(((RadioButton) layout.findViewById(R.id.activity_page_layout_radio_landscape)).isChecked());
		assertEquals(5, layout.paperList.size());
		assertEquals("Letter", layout.paperList.get(3).getPaper().name);
		assertTrue(selected(layout.paperList.get(2)));
		assertFalse(selected(layout.paperList.get(0)));

		layout.paperList.get(3).performClick();
		assertTrue(selected(layout.paperList.get(3)));
		assertFalse(selected(layout.paperList.get(2)));
		((RadioButton) layout.findViewById(R.id.activity_page_layout_radio_stretch)).setChecked(true);
		layout.btnSave_click(null);
		Intent result = shadowOf(layout).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(layout).getResultCode());
		assertEquals(0, result.getIntExtra("fit_type", -1));
		assertEquals(1, result.getIntExtra("layout_type", -1));
		assertEquals(3, result.getIntExtra("paper_type", -1));

		PageLayoutActivity cancel = Robolectric.buildActivity(PageLayoutActivity.class).setup().get();
		assertTrue(((RadioButton) cancel.findViewById(R.id.activity_page_layout_radio_stretch)).isChecked());
		assertTrue(selected(cancel.paperList.get(0)));
		cancel.btnCancel_click(null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
	}
}
