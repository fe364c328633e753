/*
 * Checks FileItem's three constructors and its two notification paths. Each constructed item goes
 * through Java serialization first, so every asserted field must survive being written and read
 * back.
 */
package com.renbeno.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileItemTest {

	/** The trip an item makes as the "fileItem" intent extra to McdUploadService. */
	private static FileItem throughIntent(FileItem item) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(item);
		out.close();
		// Writing fails with NotSerializableException if any object the item holds cannot be
		// serialized, so this also checks that the item can travel as an intent extra.
		return (FileItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	@Test
	public void eachConstructorGivesTheKindTheUploadServiceSwitchesOn() throws Exception {
		MediaItem video = new MediaItem();
		video.setPath("/sdcard/DCIM/v.mp4");
		video.setType("video/mp4");
		List<MediaItem> media = new ArrayList<MediaItem>();
		media.add(video);

		// The path-and-type constructor gives the IMAGE kind, keeps the file type and leaves the
		// media path null.
		FileItem image = throughIntent(new FileItem("/sdcard/DCIM/a.jpg", "image/jpeg", "chef", "mcd"));
		assertEquals(FileItemType.IMAGE, image.getType());
		assertEquals(UploadStatus.PENDING, image.getStatus());
		assertEquals("image/jpeg", image.getFileType());
		assertNull(image.getMediaPath());

		FileItem described = throughIntent(new FileItem(media, "chef", "mcd"));
		assertEquals(FileItemType.IMAGE_WITH_DESCRIPTION, described.getType());
		assertEquals(UploadStatus.PENDING, described.getStatus());
		// The media path comes from the single item in the list, and the list-only constructor
		// gives IMAGE_WITH_DESCRIPTION.
		assertEquals("/sdcard/DCIM/v.mp4", described.getMediaPath());

		// BaseFeedActionActivity hands over (networks, message) as the first two arguments
		FileItem message = throughIntent(new FileItem("twitter,facebook", "Hello", media, "chef", "mcd"));
		assertEquals(FileItemType.MESSAGE_WITH_IMAGES, message.getType());
		assertEquals(UploadStatus.PENDING, message.getStatus());
		assertEquals("twitter,facebook", message.getPublishTo());
		assertEquals("Hello", message.getMessage());
		assertEquals("chef", message.getAccountName());
	}

	@Test
	public void listenersHearOnlyOfCompletionWhileObserversHearEveryChange() {
		FileItem item = new FileItem("/sdcard/DCIM/a.jpg", "image/jpeg", "chef", "mcd");
		final List<String> heard = new ArrayList<String>();
		item.addObserver(new FileItem.Observer() {
			public void itemChanged(FileItem changed) {
				heard.add("changed " + changed.getProgress());
			}
		});
		item.addListener(new FileItemListener() {
			public void itemUploadCompleted(FileItem completed) {
				heard.add("completed");
			}
		});

		// 512 of 2048 is 25 percent, which both observer calls report. The listener fires only on
		// the second notify, after the status became COMPLETED, and after the observer on that
		// same call.
		item.setProgress(512, 2048);
		item.notifyObservers();
		item.setStatus(UploadStatus.COMPLETED);
		item.notifyObservers();

		assertEquals("[changed 25, changed 25, completed]", heard.toString());
	}
}
