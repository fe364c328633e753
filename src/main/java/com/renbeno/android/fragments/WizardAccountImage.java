/*
 * Lets the user pick a gallery image and uploads it as the account avatar, then shows the returned
 * avatar with rounded corners. The add-photo button and the change-photo text both start the same
 * gallery picker. The picked content URI is resolved to a file path through MediaStore. The file
 * is uploaded with a progress bar that tracks the bytes sent. The upload response is turned into a
 * Login by AvatarLoadTask, and the host WizardActions is told when a valid avatar comes back.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.McdApp;
import com.renbeno.android.R;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Login;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.LoginDeserializerTask;
import com.renbeno.android.util.StringUtil;

import java.io.File;

public class WizardAccountImage extends AbstractMcdFragment implements View.OnClickListener {

	private ImageButton addPhotoButton;
	private TextView changePhotoText;

    private ImageOptions imageOptions;
    private AQuery aQuery;
    /**
     * Request code that onActivityResult matches, so only results from this picker are handled.
     */
    private int pickImageRequestCode = 1234;
    /**
     * Corner radius given to ImageOptions for every avatar this fragment shows.
     */
    private int roundRadius = 10;
    private ProgressBar progressBar;

    public static WizardAccountImage newInstance() {
        return new WizardAccountImage();
    }

    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        // The AQuery instance is created before the interface check, from the attaching activity.
        aQuery = new AQuery(activity);
    	if(!(activity instanceof WizardActions)) {
    		throw new IllegalStateException(this.getClass().getSimpleName()+" is not instance of WizardActions");
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The rounded image options are ready before any avatar load in onActivityCreated or after
        // upload.
        imageOptions = new ImageOptions();
        imageOptions.round = roundRadius;
    	super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wizard_account_picture, null);

        if(rootView != null) {
            addPhotoButton = (ImageButton)rootView.findViewById(R.id.btn_add_photo);
            // Both views use this fragment as listener, so either tap opens the same picker.
            addPhotoButton.setOnClickListener(this);
            changePhotoText = (TextView)rootView.findViewById(R.id.changePhotoText);
            changePhotoText.setOnClickListener(this);
            TextView title = (TextView)rootView.findViewById(R.id.wizardAccountTitle);
            title.setTypeface(ApplicationModel.regularFont);
            progressBar = (ProgressBar)rootView.findViewById(R.id.add_photo_progress_bar);
        }
        return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows an avatar the host already has and reveals the change-photo text; with none the
        // button keeps its layout look.
        final String avatar = ((WizardActions)getActivity()).getAvatar();
        if(!StringUtil.isNullOrEmpty(avatar)) {
            aQuery.id(addPhotoButton).image(avatar, imageOptions);
            changePhotoText.setVisibility(View.VISIBLE);
        }
    }
	
	@Override
	public void onClick(View v) {
		// Opens an image picker over external media; the result comes back in onActivityResult
		// with pickImageRequestCode.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, pickImageRequestCode);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            Uri uri =  data.getData();
            // Resolves the file path through the DATA column, reading the first row of the cursor;
            // a provider without the column, row or cursor gives no path.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getActivity().getContentResolver().query(uri,filePathColumn, null, null, null);
            String imgDecodableString = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    imgDecodableString = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            // When no path was found, new File(null) throws a NullPointerException; it is logged
            // and selectedImage stays null, so nothing is uploaded.
            File selectedImage = null;
            try {
                selectedImage = new File(imgDecodableString);
            } catch(Exception e) {
                Log.e(McdApp.LOG, "Error getting file from path", e);
                Crashlytics.logException(e);
            }
            // Only an existing file is uploaded; a missing or unreadable path ends silently here.
            if(selectedImage != null && selectedImage.exists()) {
                ApiGateway.getInstance().uploadAvatar(selectedImage, new AsyncHttpResponseHandler(){
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Resets the bar to 0 out of 100 so it reads as a percentage.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize) {
                        // Bytes sent are turned into a rounded percentage: 250000 of 1000000 bytes
                        // gives 25.
                        int percent = Math.round((float)bytesWritten/(float)totalSize * 100);
                        progressBar.setProgress(percent);
                        super.onProgress(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        progressBar.setVisibility(View.INVISIBLE);
                        // The toast is shown only while McdApp.context is non-null.
                        if (McdApp.context != null) {
                            toaster("Images uploaded successfully");
                        }
                        // The success toast reflects only the transfer; whether the avatar really
                        // changed is decided by AvatarLoadTask.
                        final AvatarLoadTask avatarLoadTask = new AvatarLoadTask();
                        avatarLoadTask.execute(new String[]{response});
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        if (McdApp.context != null) {
                            toaster("Error during upload. Please try again!");
                        }
                    }
                });
            }
        }
    }

    final class AvatarLoadTask extends LoginDeserializerTask {

        @Override
        protected void onPostExecute(Login result) {
            final Login login = result;
            // Needs a Login with no error and a non-empty avatar before showing it and notifying
            // the host.
            if(login != null && login.getError() == null && !StringUtil.isNullOrEmpty(login.getAvatar())) {
                aQuery.id(addPhotoButton).image(login.getAvatar(), imageOptions);
                changePhotoText.setVisibility(View.VISIBLE);
                // inform the actions that an upload just happened.
                if((WizardActions)getActivity() != null) {
                    ((WizardActions)getActivity()).accountImageUploaded();
                }

            } else {
                // Any invalid result hides the change-photo text, even if an older avatar was
                // showing.
                changePhotoText.setVisibility(View.INVISIBLE);
            }
        }

    }

}
