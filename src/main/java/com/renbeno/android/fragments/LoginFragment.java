/*
 * Signs a user in by email and password, by Facebook, or as a guest. Each path shows the busy
 * state and calls ApiGateway with a handler from createLoginHandler. A successful reply is parsed
 * by LoginResultTask, which stores the token and login data and routes the host activity to the
 * wizard or the celebrities screen. Facebook sign-in first opens a Facebook session, and
 * FacebookSessionCallback makes the server call once that session is open. Failures clear the busy
 * state and show a toast.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.helpers.FontHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class LoginFragment extends AbstractMcdFragment implements View.OnClickListener {
	
	private Button facebookButton;
	private Button mcdButton;
	private Button signUpButton;
	private Button guestButton;
	private EditText emailField;
	private EditText passwordField;
	private TextView haveAccountText;
	private ProgressBar progressBar;
	/**
	 * Both ways of opening the Facebook session in onClick use this one callback, so every state
	 * change reaches FacebookSessionCallback.
	 */
	private final Session.StatusCallback statusCallback = new FacebookSessionCallback();
		
	public interface LoginFragmentAction extends BaseLoginAction {
		public void onRegisterAction();
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.i(McdApp.LOG, "LOGIN FRAGMENT - on attach");
		super.onAttach(activity);
		// Every later cast of getActivity() to LoginFragmentAction depends on this check, so
		// attaching to any other activity fails at once.
		if(!(activity instanceof LoginFragmentAction))
		{
			throw new IllegalStateException(this.getClass().getSimpleName() + " must be attached to a LoginFragmentAction.");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = mInflater.inflate(R.layout.login, container, false);
		if(layout != null) {
			facebookButton = (Button) layout.findViewById(R.id.facebookButton);
			mcdButton = (Button) layout.findViewById(R.id.mcdButton);
			signUpButton = (Button) layout.findViewById(R.id.signUp);
			guestButton = (Button) layout.findViewById(R.id.guestLogin);
			emailField = (EditText) layout.findViewById(R.id.emailText);
			passwordField = (EditText) layout.findViewById(R.id.passwordText);
			haveAccountText = (TextView) layout.findViewById(R.id.haveAccount);
			progressBar = (ProgressBar) layout.findViewById(R.id.loginInProgress);
			progressBar.setVisibility(View.GONE);
			facebookButton.setOnClickListener(this);
			mcdButton.setOnClickListener(this);
			signUpButton.setOnClickListener(this);
			guestButton.setOnClickListener(this);
			
			FontHelper.setTextFont(new TextView[] {
					emailField,
					passwordField,
					haveAccountText,
					signUpButton,
					mcdButton,
					facebookButton,
					guestButton
			}, ApplicationModel.regularFont);
			
			final LoginFragment fragment = this;
			
			passwordField.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					if (event != null) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							// Enter comes as a key-down and a key-up; only the key-down submits.
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								fragment.submitLogin();
							}
							return true;
						}
					}

					if (keyCode == EditorInfo.IME_ACTION_DONE) {
						fragment.submitLogin();
						return true;
					}

					return false;
				}
			});
			
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
			        // Masking with IME_MASK_ACTION keeps only the action bits, so extra flag bits
			        // in the id do not stop the Done case from matching.
			        switch (id & EditorInfo.IME_MASK_ACTION) {
			            case EditorInfo.IME_ACTION_DONE:
			            	boolean result = false;
			            	InputMethodManager input = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							View view = fragment.getActivity().getCurrentFocus();
							
							// The keyboard is hidden and the login sent only when some view has
							// focus; otherwise false is returned and the system handles the
							// action.
							if(view != null) {
								input.hideSoftInputFromWindow(view.getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
								result = true;
								fragment.submitLogin();
							}
							
							return result;
			            default :
			                return false;
			        }
			    }
			});
		}
		
		return layout;
	}
	
	@Override
	public void onClick(View view) {
		if(view.equals(facebookButton)) {
			Session session = Session.getActiveSession();
			
			// An existing active session is reused, or a new one is created for this activity;
			// either way it becomes the active session before it is opened.
			if (session == null) {
				session = new Session(getActivity());
			}
			
			Session.setActiveSession(session);
			
			// A fresh session is opened for reading with the email and user_birthday permissions;
			// an opened or closed one goes through openActiveSession, which may show the login UI.
			// Results arrive in statusCallback.
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this)
						.setPermissions(Arrays.asList("email", "user_birthday"))
						.setCallback(statusCallback));
			} else {
				Session.openActiveSession(getActivity(), true, statusCallback);
			}
			
			// A session whose token was loaded from cache is opened again for reading with the
			// same permissions.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setPermissions(Arrays.asList("email", "user_birthday"))
						.setCallback(statusCallback));
			}
		} else if (view.equals(mcdButton)) {
			if(hideKeyboard()) {
				submitLogin();
			}
		} else if (view.equals(signUpButton)) {
			((LoginFragmentAction) getActivity()).onRegisterAction();
		} else if (view.equals(guestButton)) {
			// Guest login uses the same result handler as the other paths, so it shares their
			// routing and error handling.
			showProgress();
			ApiGateway.getInstance().guestLogin(createLoginHandler());
		}
	}

	private void submitLogin() {
		showProgress();
		// Email and password are sent exactly as typed; an empty field still makes the request,
		// and the server's reply decides the outcome.
		ApiGateway.getInstance().login(emailField.getText().toString(), passwordField.getText().toString(), createLoginHandler());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (getActivity() != null) {
			// Passes results from the Facebook login activity on to the active session so it can
			// finish opening and call statusCallback; this is skipped while the fragment is
			// detached.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	@Override
	public void showProgress() {
		this.setBusy(true);
	}
	
	@Override
	public void hideProgress() {
		this.setBusy(false);
	}
	
	/**
	 * True disables the three login buttons and shows the spinner. The sign-up button is never
	 * touched.
	 */
	private void setBusy(boolean busy) {
		mcdButton.setEnabled(!busy);
		facebookButton.setEnabled(!busy);
		guestButton.setEnabled(!busy);
		progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
	}
	
	protected void unsuccessfulLogin() {
		toaster(getString(R.string.wrongCredentials));
		hideProgress();
	}
	
	protected void timeoutError() {
		toaster("Timeout appeared, please try again");
		hideProgress();
	}
	
	/**
	 * Each call builds a new handler. On success the raw response text goes to a new
	 * LoginResultTask to become a Login; on failure of any kind the busy state is cleared and the
	 * timeout toast is shown.
	 */
	protected AsyncHttpResponseHandler createLoginHandler() {
		final LoginFragment fragment = this;
		AsyncHttpResponseHandler loginResultHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				(fragment.new LoginResultTask()).execute(response);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				fragment.hideProgress();
				if(progressBar != null) progressBar.setVisibility(View.GONE);
				Log.e(McdApp.LOG, StringUtil.isNullOrEmpty(response) ? "login error" : response);
				fragment.timeoutError();
			}
		};
		
		return loginResultHandler;
	}
	
	final class LoginResultTask extends LoginDeserializerTask {
		private LoginFragment loginFragment = LoginFragment.this;
		
		@Override
		protected final void onPostExecute(Login result) {
			Login user = result;
			try {
				
				// The busy state is cleared first, so the buttons come back even if a later step
				// throws.
				loginFragment.hideProgress();
				
				// A login counts only when it exists, carries no error and has a token; anything
				// else shows the wrong-credentials toast.
				if(user != null && user.getError() == null && user.getToken() != null) {
					// The token and device are stored on ApiGateway, and the login data and
					// Facebook flag on ApplicationModel, before the activity is told to move on.
					ApiGateway.getInstance().setToken(user.getToken());
					ApiGateway.getInstance().setDevice(user.getDevice());
					ApplicationModel.getInstance().setLoginData(user);
					ApplicationModel.getInstance().setFacebookLogin(user.getFacebook());
					AnalyticsHelper.userLogin(this.loginFragment.getActivity(), user);
					
					// A user with no accounts (a null or empty list) who is not a guest goes to
					// the wizard. For example, an empty list with isActionGuest() false picks
					// onWizardAction, while any account, or a guest, picks onCelebritiesAction.
					if(((user != null && user.getAccounts() == null) || (user != null && user.getAccounts() != null && user.getAccounts().size() == 0)) && !user.isActionGuest()) {
						((LoginFragmentAction) this.loginFragment.getActivity()).onWizardAction(user);
					} else {
						((LoginFragmentAction) this.loginFragment.getActivity()).onCelebritiesAction(user);
					}
				} else {
					loginFragment.unsuccessfulLogin();
				}
			} catch (Exception e) {
				Log.e(McdApp.LOG, "Error in login deserializer", e);
			}
		}
	}

	final class FacebookSessionCallback implements Session.StatusCallback {
		private LoginFragment loginFragment = LoginFragment.this;
		
		@Override
		public final void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				Session newSession = Session.getActiveSession();
				
				if (newSession.isOpened()) {
					if (loginFragment.hasConnection()) {
						Log.i(McdApp.LOG, newSession.getExpirationDate().toString());

						// The expiry is sent as text in the pattern yy.MM.dd HH.mm.ss, with a
						// two-digit year and dots as separators.
						SimpleDateFormat format = new SimpleDateFormat("yy.MM.dd HH.mm.ss");
						String expDate = format.format(newSession.getExpirationDate());
						
						// Disables the email and Facebook buttons and shows the spinner while the
						// server call runs; the handler's failure path or LoginResultTask clears
						// this.
						loginFragment.mcdButton.setEnabled(false);
						loginFragment.facebookButton.setEnabled(false);
						loginFragment.progressBar.setVisibility(View.VISIBLE);
						ApiGateway.getInstance().facebookLogin(newSession.getAccessToken(), expDate, loginFragment.createLoginHandler());
					}
				} else {
					Log.i(McdApp.LOG, "Facebook login not completed successfully");
				}
			}
		}
	}
}
