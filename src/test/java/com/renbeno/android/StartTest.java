/*
 * Checks both routes out of the splash. With no stored session the app lands on the login screen;
 * with the seeded follower's device and token stored it lands on the celebrity list.
 */
package com.renbeno.android;

import com.renbeno.android.fragments.CelebritiesFragment;
import com.renbeno.android.fragments.LoginFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void freshInstallReachesTheLoginScreen() throws Exception {
		launch();
		waitForScreen(LoginFragment.class);
	}

	@Test
	public void storedDeviceOfAFollowerReachesTheCelebrityList() throws Exception {
		signedInAsJane();
		launch();
		waitForScreen(CelebritiesFragment.class);
	}
}
