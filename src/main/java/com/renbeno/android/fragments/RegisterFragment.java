/*
 * Collects name, email and password from the registration form, validates them in a fixed order
 * and sends a register request. On success the returned token and device are stored in ApiGateway
 * and the login in ApplicationModel. The login is then handed to the host activity, which onAttach
 * requires to implement BaseLoginAction. showProgress and hideProgress swap the register button
 * for a progress bar while the request runs.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.helpers.FontHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.analytics.UserRegisterLabel;
import com.renbeno.android.util.StringUtil;
import com.renbeno.android.validators.EmailValidator;

/**
 * Fragment which handles the registration screen functionality
 */
public class RegisterFragment extends AbstractMcdFragment
		implements View.OnClickListener {
	
	private EditText firstNameText;
	private EditText lastNameText;
	private EditText emailText;
	private EditText emailConfirmText;
	private EditText passwordText;
	private EditText passwordConfirmText;
	
	private Button registerButton;
	private ProgressBar progressBar;

	@Override
	public void onAttach(Activity activity) {
		Log.i(McdApp.LOG, "LOGIN FRAGMENT - on attach");
		super.onAttach(activity);
		if (!(activity instanceof BaseLoginAction)) {
			throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a BaseLoginAction.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View myView = inflater.inflate(R.layout.mcd_register, container, false);

		if (myView != null) {

			
			firstNameText = (EditText) myView.findViewById(R.id.firstnameText);
			lastNameText = (EditText) myView.findViewById(R.id.lastnameText);
			emailText = (EditText) myView.findViewById(R.id.emailText);
			emailConfirmText = (EditText) myView.findViewById(R.id.emailConfirmText);
			passwordText = (EditText) myView.findViewById(R.id.passwordText);
			passwordConfirmText = (EditText) myView.findViewById(R.id.passwordConfirmText);
			progressBar=(ProgressBar) myView.findViewById(R.id.registerProgressBar);
			// The bar starts hidden; setProgressVisible later switches it with the register
			// button.
			progressBar.setVisibility(View.GONE);
			
			FontHelper.setTextFont(new TextView[]{
					firstNameText,
					lastNameText,
					emailText,
					emailConfirmText,
					passwordText,
					passwordConfirmText},
					ApplicationModel.regularFont);
			
			registerButton = (Button) myView.findViewById(R.id.registerButton);
			registerButton.setOnClickListener(this);
		}

		return myView;
	}

	@Override
	public void onClick(View view) {
		// Checks run in this order: first name, last name, email present, emails equal, password
		// present, passwords equal, email format. The first check that fails shows its message and
		// stops. Names are trimmed but email and password are not, so surrounding spaces count.
		if (view == registerButton) {
			String firstName = firstNameText.getText().toString().trim();
			String lastName = lastNameText.getText().toString().trim();
			String email = emailText.getText().toString();
			String confirmEmail = emailConfirmText.getText().toString();
			String password = passwordText.getText().toString();
			String confirmPassword = passwordConfirmText.getText().toString();
			
			EmailValidator emailValidator = new EmailValidator();
			
			if (!StringUtil.isNullOrEmpty(firstName)) {
				if (!StringUtil.isNullOrEmpty(lastName)) {
					// check if emails match and if they do execute the request
					if (!StringUtil.isNullOrEmpty(email)
							|| !StringUtil.isNullOrEmpty(confirmEmail)) {
						if (email.equals(confirmEmail)) {
							if (!StringUtil.isNullOrEmpty(password) || !StringUtil.isNullOrEmpty(confirmPassword)) {
								if (password.equals(confirmPassword)) {
									if (emailValidator.validate(email)) {
										// Progress is shown before the analytics event and the
										// request. The analytics label is GUEST in guest-login
										// mode and NEW otherwise.
										showProgress();
										
										//register with this user credentials
										//check if in a guest mode 
										if (ApplicationModel.getInstance().isGuestLogin()) {
											AnalyticsHelper.userRegister(getActivity(),UserRegisterLabel.GUEST);
										} else {
											AnalyticsHelper.userRegister(getActivity(), UserRegisterLabel.NEW);
										}
										ApiGateway.getInstance().register(email, firstName, lastName, password, new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(String content) {
												// hideProgress runs first, so the bar is gone even
												// if parsing throws; any exception is caught and
												// only logged.
												try {
													hideProgress();
													Login login = ApiGateway.getObjectFromJson(content, Login.class);
													// A login counts as successful only with a token and
													// no error field. The token and device are stored on
													// ApiGateway and the login on ApplicationModel
													// before the host's onWizardAction runs.
													if (login != null && login.getToken() != null && login.getError() == null) {
														ApiGateway.getInstance().setToken(login.getToken());
														ApiGateway.getInstance().setDevice(login.getDevice());
														ApplicationModel.getInstance().setLoginData(login);
														((BaseLoginAction) getActivity()).onWizardAction(login);
													} else {
														// The generic text is used unless the server sent a
														// non-empty error; for example, a null login or an
														// empty error string both show the generic message.
														String error = "Something went wrong. Please try again!";
														if (login != null && login.getError() != null && login.getError().length() > 0) {
															error = login.getError();
														}
														toaster(error);
													}
												} catch (Exception e) {
													Log.e(McdApp.LOG, "Registry error:", e);
												}
											}

											@Override
											public void onFailure(Throwable error, String content) {
												// Restores the button and reports a generic error
												// before the base class handles the failure.
												hideProgress();
												toaster("Error during registration process. Please try again.");
												super.onFailure(error, content);
											}
										});

									} else {
										toasterHigh(getString(R.string.registerErrorEmailValid));
									}
								} else {
									toasterHigh(getString(R.string.registerErrorPasswordMatch));
								}
							} else {
								toasterHigh(getString(R.string.registerErrorPassword));
							}
						} else {
							toasterHigh(getString(R.string.registerErrorEmailMatch));
						}
					} else {
						toasterHigh(getString(R.string.registerErrorEmail));
					}
				} else {
					toasterHigh(getString(R.string.registerErrorLastName));
				}
			} else {
				toasterHigh(getString(R.string.registerErrorFirstName));
			}
		}
	}
	
	@Override
	public void showProgress() {
		setProgressVisible(true);
	}

	@Override
	public void hideProgress() {
		setProgressVisible(false);
	}

	/**
	 * Does nothing before the views exist. INVISIBLE keeps the button's space while it is hidden,
	 * whereas the bar uses GONE when hidden.
	 */
	private void setProgressVisible(boolean visible) {
		if (registerButton != null && progressBar != null) {
			registerButton.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
