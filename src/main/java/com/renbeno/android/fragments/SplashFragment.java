/*
 * Runs the splash screen's device check and routes the app to its next screen from the result.
 * checkDevice sends the checkDevice request, delaying only the first request, and shows a refresh
 * button for retry when offline or on failure. LoginResultTask records the Facebook flag, then
 * uses the stored preferences and the returned accounts, suggestions, device and token to pick the
 * host's wizard, celebrities or login-result callback. onAttach requires the host to implement
 * SplashFragmentAction.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.util.StringUtil;

public class SplashFragment extends AbstractMcdFragment {
	
	private ProgressBar progressBar;
	private ImageButton refreshButton;
	/**
	 * True until the first call to checkDevice that finds a connection; only that request is
	 * delayed.
	 */
	private boolean isFirstCheck = true;

	@Override
	public void onAttach(Activity activity) {
		Log.i(McdApp.LOG, "SPLASH FRAGMENT - on attach");
		super.onAttach(activity);
		if (!(activity instanceof SplashFragmentAction)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a SplashFragmentAction.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View myView = inflater.inflate(R.layout.splash_screen, container, false);

		if (myView != null) {
			progressBar = (ProgressBar) myView.findViewById(R.id.splashProgressBar);
			// The spinner shows and the refresh button is hidden at start; checkDevice and the
			// failure handler switch them.
			progressBar.setVisibility(View.VISIBLE);

			refreshButton = (ImageButton) myView.findViewById(R.id.splashRefreshButton);
			refreshButton.setVisibility(View.INVISIBLE);

			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retries go through checkDevice, so if the first call found no connection the
					// retry still gets the 3-second delay.
					checkDevice();
				}
			});
		}

		return myView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Hands this fragment to the host before the superclass call.
		if ((SplashFragmentAction) getActivity() != null) {
			((SplashFragmentAction) getActivity()).onAttachFragment(this);
		}

		super.onActivityCreated(savedInstanceState);
	}

	public void checkDevice() {
		if (hasConnection()) {
			progressBar.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.INVISIBLE);
			// the first check is delayed
			if (isFirstCheck) {
				// Cleared before the post, so a second call during the wait sends its request at
				// once.
				isFirstCheck = false;
				Runnable r = new Runnable() {
					@Override
					public void run() {

						ApiGateway.getInstance().checkDevice(createDeviceHandler());
					}
				};
				// Handler() binds to the current thread's Looper and runs the request after 3000
				// ms.
				new Handler().postDelayed(r, 3000);
			} else {
				ApiGateway.getInstance().checkDevice(createDeviceHandler());
			}
		} else {
			// Offline: the spinner is hidden and the refresh button shown so the user can retry,
			// and isFirstCheck stays unchanged.
			progressBar.setVisibility(View.INVISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A new handler is built per request. On failure the spinner is hidden and the refresh button
	 * is shown so the user can retry, as when offline.
	 */
	private AsyncHttpResponseHandler createDeviceHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				new LoginResultTask().execute(response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				Log.e("MCD - Splash fragment", LogHelper.stackTraceToString(e));
				progressBar.setVisibility(View.INVISIBLE);
				refreshButton.setVisibility(View.VISIBLE);
			}
		};
	}

	/**
	 * Routes the deserialized login. For example, suppose device and token are already in
	 * preferences and the login has no accounts, one suggestion, a non-empty device and token, and
	 * is not a guest. Then device, token and login data are stored and onWizardAction is called;
	 * the same login marked as guest goes to onCelebritiesAction instead.
	 */
	final class LoginResultTask extends LoginDeserializerTask {

		@Override
		protected void onPostExecute(Login object) {
			Login login = object;

			SharedPreferences preferences = ApiGateway.getInstance().getPreferences();

			// A missing Facebook value, or a null login, records false.
			if (login != null && login.getFacebook() != null) {
				ApplicationModel.getInstance().setFacebookLogin(login.getFacebook());
			} else {
				ApplicationModel.getInstance().setFacebookLogin(false);
			}

			// Without a stored device and token, the login is passed on unchanged, possibly null.
			// With them but with neither accounts nor suggestions, the host gets null. With them
			// but with an empty device or token in the response, the login is passed on as is.
			if (preferences.contains("device") && preferences.contains("token")) {
				if (login != null && ((login.getAccounts() != null && !login.getAccounts().isEmpty())
						|| (login.getSuggestions() != null && !login.getSuggestions().isEmpty()))) {
					if (!StringUtil.isNullOrEmpty(login.getDevice())
							&& !StringUtil.isNullOrEmpty(login.getToken())) {

						ApiGateway.getInstance().setDevice(login.getDevice());
						ApiGateway.getInstance().setToken(login.getToken());

						// save login
						ApplicationModel.getInstance().setLoginData(login);

						// Reached only with accounts or suggestions present; only a non-guest with
						// no accounts goes to the wizard.
						if (((login != null && login.getAccounts() == null)
								|| (login != null && login.getAccounts() != null && login.getAccounts().size() == 0))
								&& !login.isStatusGuest()) {
							// no celebrities so we go to wizard
							((SplashFragmentAction) getActivity()).onWizardAction(login);
						} else {
							((SplashFragmentAction) getActivity()).onCelebritiesAction(login);
						}

					} else {
						((SplashFragmentAction) getActivity()).onLoginResultAction(login);
					}
				} else {
					((SplashFragmentAction) getActivity()).onLoginResultAction(null);
				}
			} else {
				((SplashFragmentAction) getActivity()).onLoginResultAction(login);
			}
		}
	}

	/**
	 * Host contract checked in onAttach; onLoginResultAction receives the login or null, as chosen
	 * in LoginResultTask.
	 */
	public interface SplashFragmentAction extends BaseLoginAction {

		public void onLoginResultAction(Login loginData);

	}
}
