/*
 * Starts a category refresh, waits until the HTTP pool from AppTestBase has completed a task and
 * is idle, and forces a garbage collection. It then checks that all six categories still arrive.
 */
package com.renbeno.android.model;

import com.renbeno.android.AppTestBase;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;

public class CategoryModelTest extends AppTestBase {

	@Test
	public void categoriesArriveWhenAGarbageCollectionRunsBeforeTheirReplyIsHandled() throws Exception {
		CategoryModel.getInstance().refreshCategories();
		// The backend has answered; the reply waits for the main looper.
		ThreadPoolExecutor http = httpThreads();
		long end = System.currentTimeMillis() + 10000;
		// The 10-second limit ends the loop even if the pool never goes idle.
		while ((http.getCompletedTaskCount() == 0 || http.getActiveCount() > 0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		System.gc();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CategoryModel.getInstance().getCategories() != null;
			}
		});
		assertEquals(6, CategoryModel.getInstance().getCategories().size());
	}
}
