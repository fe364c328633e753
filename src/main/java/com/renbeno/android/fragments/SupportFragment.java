/*
 * Shows a support form whose title, email, name and description fields must all be filled before
 * it sends a support email. Two optional spinners add concern and category lines to the
 * description. On submit the click handler builds the request and runs EmailSupportTask, which
 * calls ApiGateway.emailSupport. A non-empty response goes to SupportResponseTask, whose Login
 * result decides between a success toast plus going back and an error toast. The progress
 * indicator and the disabled submit button stay until one of these response paths resets them.
 * initFragment can refill the form from a Login after the views exist.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.exception.EmptyParamException;
import com.renbeno.android.helpers.AnalyticsHelper;
import com.renbeno.android.helpers.FontHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.analytics.ScreenName;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.util.StringUtil;

public class SupportFragment extends StandardMenuMcdFragment {

	/**
	 * Comes from the fragment arguments or from initFragment; its first name, last name and email
	 * prefill the form in initFragment.
	 */
	private Login login;

	EditText titleEdit, emailEdit, firstNameEdit, lastNameEdit, descriptionEdit;
	Button submitButton;

	private Spinner categorySpinner;
	private Spinner typeSpinner;
	
	/**
	 * Holds the five edit fields plus the submit button, for setting the font and for clearing in
	 * initFragment, which skips the button.
	 */
	private TextView[] textFields;
	
	/**
	 * Written only by the spinner listeners; null means no choice, and onStart resets both so each
	 * visit starts empty.
	 */
	String selectedCategory;
	String selectedConcern;
	
	private final static String LOGIN_KEY = "login";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Later lifecycle methods cast getActivity() to McdFragmentAction, so a host without it
		// fails here at once rather than later.
		if(!(activity instanceof McdFragmentAction)) {
			throw new IllegalStateException(this.getClass().getSimpleName()+" must be attached to a McdFragmentAction.");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			// Reads the Login stored as a Serializable under LOGIN_KEY; without arguments login
			// stays null.
			login = (Login) args.getSerializable(LOGIN_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.support_page, container, false);

		if(rootView != null) {
			
			titleEdit = (EditText)rootView.findViewById(R.id.titleEditText);
			emailEdit = (EditText)rootView.findViewById(R.id.emailEditText);
			firstNameEdit = (EditText)rootView.findViewById(R.id.firstNameEditText);
			lastNameEdit = (EditText)rootView.findViewById(R.id.lastNameEditText);
			descriptionEdit = (EditText)rootView.findViewById(R.id.descriptionEditText);
			categorySpinner = (Spinner)rootView.findViewById(R.id.categorySpinner);
			typeSpinner = (Spinner)rootView.findViewById(R.id.typeSpinner);

			submitButton = (Button)rootView.findViewById(R.id.submitButton);
			submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the five text fields are required; an empty spinner choice just leaves
					// its line out of the description.
					if(StringUtil.isNullOrEmpty(titleEdit.getText().toString()) ||
							StringUtil.isNullOrEmpty(emailEdit.getText().toString()) ||
							StringUtil.isNullOrEmpty(firstNameEdit.getText().toString()) ||
							StringUtil.isNullOrEmpty(lastNameEdit.getText().toString()) || 
							StringUtil.isNullOrEmpty(descriptionEdit.getText().toString())) {
						toasterHigh("All fields are required");
						return;
					}
					// Disabling the button before the request stops a second tap from sending a
					// duplicate email; the response paths enable it again.
					showProgress();
					submitButton.setEnabled(false);
                    hideSoftKeyboard(getActivity(), firstNameEdit);
                    // Concern goes before category, then the typed text: with concern "Bug",
                    // category "Login" and text "Crash", the result is the concern label, ": Bug",
                    // a newline, the category label, ": Login", a newline, then "Crash".
                    StringBuilder descr = new StringBuilder();
                    if (!StringUtil.isNullOrEmpty(selectedConcern)) {
                        descr.append(getResources().getString(R.string.accountSettingConcern)).append(": ").append(selectedConcern).append("\n");
                    }
                    if (!StringUtil.isNullOrEmpty(selectedCategory)) {
                        descr.append(getResources().getString(R.string.accountSettingCategory)).append(": ").append(selectedCategory).append("\n");
                    }
                    descr.append(descriptionEdit.getText().toString());
                    Log.i(McdApp.LOG, descr.toString());
					EmailSupportTask emailSupportTask = new EmailSupportTask();
					// EmailSupportTask reads these by position as title, description, "first last"
					// name and email, so the order must match emailSupport's parameters.
					emailSupportTask.execute(new String[] {titleEdit.getText().toString(), descr.toString(), firstNameEdit.getText().toString()+" "+lastNameEdit.getText().toString(), emailEdit.getText().toString()});
				}
			});
			textFields = new TextView[] {titleEdit,emailEdit,firstNameEdit,lastNameEdit,descriptionEdit,submitButton};

            FontHelper.setTextFont(textFields, ApplicationModel.regularFont);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header is set in onCreateOptionsMenu, which only runs once the fragment has declared
		// an options menu here.
		setHasOptionsMenu(true);
		if ((McdFragmentAction)getActivity() != null) {
			((McdFragmentAction)getActivity()).onAttachFragment(this);
			((McdFragmentAction)getActivity()).enableDrawerMenu(false);
		}		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsHelper.screenName(getActivity(), ScreenName.REPORT);
		// Selections are cleared before the listeners are attached, and the stored values are then
		// reset to null.
		categorySpinner.setSelection(AdapterView.INVALID_POSITION);
		typeSpinner.setSelection(AdapterView.INVALID_POSITION);
		categorySpinner.setOnItemSelectedListener(categoryListener);
		typeSpinner.setOnItemSelectedListener(concernListener);
		
		selectedCategory = null;
		selectedConcern = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Detaching the listeners means spinner changes while stopped don't write the selection
		// fields; onStart attaches them again.
		categorySpinner.setOnItemSelectedListener(null);
		typeSpinner.setOnItemSelectedListener(null);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:{
        	// The keyboard is hidden before leaving so it doesn't stay over the previous screen.
        	hideSoftKeyboard(getActivity(), titleEdit);
            getActivity().onBackPressed();
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Puts the support title into the host's header whenever the menu is built.
		if ((McdFragmentAction)getActivity() != null) {
			((McdFragmentAction)getActivity()).onHeaderTitleChange(getString(R.string.supportFragmentTitle));
		}
	}

	

	/**
	 * Clears the form and, when login is non-null, fills name and email; with a non-null login it
	 * must run after onCreateView, because those fields are used without a null check.
	 */
	public void initFragment(Login login) {
		this.login = login;
		if(textFields != null) {
			for(TextView t : textFields) {
				if(t instanceof EditText) {
					((EditText) t).setText("");
				}
			}
		}
		if(this.login != null) {
			firstNameEdit.setText(this.login.getFirstname());
			lastNameEdit.setText(this.login.getLastname());
			emailEdit.setText(this.login.getEmail());
		}
	}

    /**
     * Keeps the chosen category text so the submit handler can add it to the description.
     */
    final AdapterView.OnItemSelectedListener categoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedCategory = parent.getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Clears the value only when the spinner truly has no selected item.
            if (parent.getSelectedItem() == null) {
                selectedCategory = null;
            }
        }
    };

    final AdapterView.OnItemSelectedListener concernListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedConcern = parent.getItemAtPosition(position).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (parent.getSelectedItem() == null) {
                selectedConcern = null;
            }
        }
    };


	final class SupportResponseTask extends LoginDeserializerTask {
		
		/**
		 * Holds the enclosing fragment so the result callback can reach its views and toasts.
		 */
		private SupportFragment fragment = SupportFragment.this;

		@Override
		protected void onPostExecute(Login result) {
			Login temp = result;
			fragment.hideProgress();
			fragment.submitButton.setEnabled(true);
			// Success needs a non-null Login with no error; a null result or any error shows the
			// failure toast.
			if (!(temp != null && temp.getError() == null)) {
				fragment.toaster("Error sending support email");
			} else {
                fragment.toaster("You have successfully sent a report");
				// Leaving the screen after success also drops the filled form.
				fragment.getActivity().onBackPressed();
			}
		}

	}

	final class EmailSupportTask extends AsyncTask {
		
		private SupportFragment fragment = SupportFragment.this;

		@Override
		protected Object doInBackground(Object[] params) {
			// The submit handler passes a String[] as the varargs array, so params is that
			// String[] at runtime and the cast holds.
			return sendEmail((String[])params);
		}
		
		private Void sendEmail(String... params) {
			try {
				// The four form values go in by position; the two trailing nulls are passed as
				// they stand, and the handler receives the outcome.
				ApiGateway.getInstance().emailSupport(params[0], params[1], params[2], params[3], null, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// An empty response is treated as failure without deserializing, and
						// resets the progress and button itself.
						if (!StringUtil.isNullOrEmpty(response)) {
							SupportResponseTask task = fragment.new SupportResponseTask();
							task.execute(new String[] { response });
						} else {
							fragment.hideProgress();
							fragment.submitButton.setEnabled(true);
							fragment.toaster("Error sending support email");
						}
					}
					@Override
					public void onFailure(Throwable e, String content) {
						fragment.hideProgress();
						fragment.submitButton.setEnabled(true);
						fragment.toaster("Error sending support email");
					}
				});
			} catch (EmptyParamException epe) {
				// This path only shows a toast; progress and the disabled button are left as they
				// are.
				fragment.toaster("All fields are required");
			}
			return null;
		}
	}
	
}
