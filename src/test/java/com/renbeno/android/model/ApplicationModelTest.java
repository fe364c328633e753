/*
 * Checks what ApplicationModel keeps across a restart. Each test saves or changes data on the
 * shared singleton, calls init(context) as a new process would, and reads the result back, partly
 * through HistoryAdapter. The singleton outlives each test, so every test prepares the state it
 * checks.
 */
package com.renbeno.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.renbeno.android.R;
import com.renbeno.android.adapter.HistoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationModelTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ApplicationModel model = ApplicationModel.getInstance();

	@Test
	public void uploadHistoryOutlivesTheProcessUntilCleared() {
		MediaItem photo = new MediaItem();
		photo.setPath("/sdcard/DCIM/a.jpg");
		photo.setType("image/jpeg");
		List<MediaItem> media = new ArrayList<MediaItem>();
		media.add(photo);
		FileItem item = new FileItem("twitter", "New single out", media, "popstar", "mcd");
		item.setStatus(UploadStatus.COMPLETED);
		// This is a fixed time in milliseconds, compared exactly after the reload below.
		item.setPublishDate(new Date(1404208800000L));
		// as McdUploadService does after a successful upload
		model.getUploadHistory().add(0, item);
		model.saveHistory();

		model.init(context); // what McdApp.onCreate does in a new process

		HistoryAdapter adapter = new HistoryAdapter(context);
		assertEquals(1, adapter.getCount());
		FileItem kept = (FileItem) adapter.getItem(0);
		assertEquals(FileItemType.MESSAGE_WITH_IMAGES, kept.getType());
		assertEquals(UploadStatus.COMPLETED, kept.getStatus());
		assertEquals("New single out", kept.getMessage());
		assertEquals("twitter", kept.getPublishTo());
		assertEquals(1404208800000L, kept.getPublishDate().getTime());
		assertEquals("/sdcard/DCIM/a.jpg", kept.getMediaItems().get(0).getPath());

		// Clearing through the adapter must also clear what is saved, because the reload after it
		// has to find an empty history.
		adapter.clearCurrentHistory();
		model.init(context);
		assertEquals(0, model.getUploadHistory().size());
	}

	@Test
	public void aRecycledHistoryRowWithoutAPreviewShowsNone() {
		model.getUploadHistory().clear();
		model.getUploadHistory().add(new FileItem("twitter", "Words only", null, "popstar", "mcd"));
		HistoryAdapter adapter = new HistoryAdapter(context);
		// A null convertView makes the adapter build a new row. The second call hands that row
		// back, as a ListView does when it recycles one.
		View row = adapter.getView(0, null, null);
		ImageView preview = (ImageView) row.findViewById(R.id.historyPreviewImage);
		// the thumbnail of the item the row showed before
		preview.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		adapter.getView(0, row, null);
		// This passes only if the adapter puts a BitmapDrawable without a bitmap into the view. A
		// stale thumbnail would fail the check, and a null drawable would throw on getBitmap.
		assertNull(((BitmapDrawable) preview.getDrawable()).getBitmap());
	}

	@Test
	public void galleryPromptTurnedOffStaysOffAfterRestart() {
		model.setShowPickFromGalleryDialog(false);

		model.init(context);

		// The value is read back after init, so turning the prompt off has to be stored, not only
		// held in memory.
		assertFalse(model.isShowPickFromGalleryDialog());
	}
}
