/*
 * Runs the app start once under Robolectric's native graphics and waits until a screen other than
 * the splash is resumed. It then renders the whole window into a bitmap and writes it as a PNG.
 * The system property decides whether stored credentials are written before launch, which changes
 * the screen that is reached.
 */
package com.renbeno.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.renbeno.android.fragments.SplashFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start (see README), not part of the test suite: the backend replacement, then the launcher
 * as the phone starts it. Prints the screen reached and saves a screenshot to target/start.png.
 * With -Dstart.signedIn=true the phone holds the stored device and token of a user who follows
 * accounts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
		// or different value starts signed out.
		if (Boolean.getBoolean("start.signedIn")) {
			signedInAsJane();
		}
		launch();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown() != null && !(shown() instanceof SplashFragment) && shown().isResumed();
			}
		});
		// No frames are drawn here, so the splash's exit animation never ends: its view would cover
		// the new screen in the picture.
		((ViewGroup) activity.findViewById(R.id.fragment_container)).clearDisappearingChildren();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws if the window has no size yet, since width or height would then be
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen reached: " + shown().getClass().getSimpleName() + "; screenshot: " + png.getPath());
	}
}
