/*
 * Shows two panels, one with the uploads queued in a bound upload service and one with the upload
 * history, and a pair of toggles switches between them. onCreate builds the views, binds the
 * service and clears every notification. When the binding arrives, UploadServiceConnection stores
 * the binder in the activity and calls onConnection. onConnection then builds an UploadAdapter
 * from the service's item list and hands it to both the ListView and the binder. The history
 * adapter is refreshed whenever an item finishes, and onDestroy releases the binding.
 */
package com.renbeno.android;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renbeno.android.adapter.HistoryAdapter;
import com.renbeno.android.adapter.UploadAdapter;
import com.renbeno.android.binders.UploadServiceBinder;
import com.renbeno.android.helpers.LogHelper;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.model.FileItem;
import com.renbeno.android.model.FileItemListener;

public class McdUploadActivity extends MasterActivity implements 
		View.OnClickListener, FileItemListener {
	
	private RelativeLayout currentUploadLayout;
	private RelativeLayout historyLayout;
	private ListView uploadList;
	private ListView historyList;
	private ToggleButton currentUploadToggle;
	private ToggleButton historyToggle;
	private Button clearHistoryButton;
	private TextView emptyUploadText;
	private UploadAdapter uploadAdapter;
	private HistoryAdapter historyAdapter;
	private UploadServiceConnection uploadConnection;
	/**
	 * Set by UploadServiceConnection when the binding arrives; connected is cleared on disconnect
	 * and again in onDestroy.
	 */
	UploadServiceBinder serviceBinder;
	boolean connected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_list);
		currentUploadLayout = (RelativeLayout) findViewById(R.id.currentUploadLayout);
		historyLayout	= (RelativeLayout) findViewById(R.id.historyLayout);
		uploadList = (ListView) findViewById(R.id.uploadListView);
		historyList	= (ListView) findViewById(R.id.historyListView);
		currentUploadToggle = (ToggleButton) findViewById(R.id.currentUploadButton);
		historyToggle			= (ToggleButton) findViewById(R.id.historyButton);
		clearHistoryButton	= (Button) findViewById(R.id.clearHistoryButton);
		emptyUploadText			= (TextView) findViewById(R.id.nothingToUploadText);
		
		currentUploadLayout.setVisibility(View.VISIBLE);
		historyLayout.setVisibility(View.GONE);
		currentUploadToggle.setChecked(true);
		historyToggle.setChecked(false);
		
		currentUploadToggle.setOnClickListener(this);
		historyToggle.setOnClickListener(this);
		clearHistoryButton.setOnClickListener(this);
		
		// Bind service
		uploadConnection = new UploadServiceConnection(McdUploadActivity.this);
		// BIND_AUTO_CREATE creates the service if it is not running. A service created only by
		// this bind has no item list until onStartCommand runs, so onConnection shows the empty
		// text.
		bindService(new Intent(McdApp.context, McdUploadService.class), uploadConnection, BIND_AUTO_CREATE);
		
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes this app's upload status notifications, since the user is now looking at the
		// upload list.
		notificationManager.cancelAll();
		
		// Instantiate history list
		if (ApplicationModel.getInstance().getUploadHistory() != null) {
			historyAdapter = new HistoryAdapter(this);
			historyList.setAdapter(historyAdapter);
		}
		
		// getActionBar exists from API level 11. If the call throws, the up arrow is not shown and
		// the error is only logged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
  		try {
  		  getActionBar().setDisplayHomeAsUpEnabled(true); 
  		} catch (Exception e) {
  			Log.e(McdApp.LOG, "Action bar does not exist", e );
  		}
  	}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		// The action bar's up arrow behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			retVal = true;
		  break;
		default:
			retVal = super.onOptionsItemSelected(item);
  	}
		return retVal;
	}
	
	public class UploadServiceConnection implements ServiceConnection {
		
		private McdUploadActivity activity;
		UploadServiceBinder serviceBinder;
		
		public UploadServiceConnection(McdUploadActivity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onServiceConnected(ComponentName cname, IBinder binder) {
			// The cast relies on the service returning an UploadServiceBinder from onBind, as
			// McdUploadService does.
			UploadServiceBinder uploadBinder = (UploadServiceBinder) binder;
			if (uploadBinder != null) {
				activity.serviceBinder = uploadBinder;
				activity.connected = true;
				// The binder is kept here as well, because onConnection reads it back through
				// getBinder.
				serviceBinder = uploadBinder;
				activity.onConnection();
			}
		}
			

		@Override
		public void onServiceDisconnected(ComponentName cname) {
			activity.connected = false;
			Log.i("MCD - UploadServiceConnection", "Service is disconnected");
		}

		/** 
		 * @return the service binder
		 */
		public UploadServiceBinder getBinder() {
			return serviceBinder;
		}
			
	}
	
	public void onConnection() {
		if (uploadConnection != null) serviceBinder = uploadConnection.getBinder();
		if (serviceBinder != null) {
			// The empty text is shown when the service or its list is null. A list that exists but
			// is empty still gets an adapter.
			if ((serviceBinder.getService() == null) ||
					((serviceBinder.getService() != null) && (serviceBinder.getService().getFileItemList() == null))) {
				uploadList.setVisibility(View.GONE);
				emptyUploadText.setVisibility(View.VISIBLE);
			} else {
				uploadList.setVisibility(View.VISIBLE);
				emptyUploadText.setVisibility(View.GONE);
				uploadAdapter = new UploadAdapter(this, serviceBinder.getService().getFileItemList());
				// Giving the adapter to the binder lets the service call notifyAdapterChange when
				// it adds or removes queued items.
				serviceBinder.setAdapter(uploadAdapter);
				uploadList.setAdapter(uploadAdapter);
				uploadList.setFastScrollEnabled(false);
				uploadAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void itemUploadCompleted(FileItem item) {
		// Called for each finished item; this redraws the history list only when it has an
		// adapter.
		if (historyAdapter != null) historyAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		if (v == currentUploadToggle || v == historyToggle) {
			// Both states are set from which view was clicked rather than flipped. For example,
			// tapping the already checked upload toggle leaves it checked, so exactly one panel
			// stays visible.
			currentUploadToggle.setChecked(v.equals(currentUploadToggle)); 
  	  historyToggle.setChecked(v.equals(historyToggle));
  	  currentUploadLayout.setVisibility(currentUploadToggle.isChecked() ? View.VISIBLE : View.GONE);
  	  historyLayout.setVisibility(historyToggle.isChecked() ? View.VISIBLE : View.GONE);  
		} else if (v == clearHistoryButton) {
			historyAdapter.clearCurrentHistory();
		}
	}

	@Override
	protected void onDestroy() {
		// The binding made in onCreate is released whether or not a connection was made. A
		// failing unbind is logged and does not stop super.onDestroy.
		try {
			connected = false;
			unbindService(uploadConnection);
		} catch (Exception e) {
			Log.e("MCD - McdUploadActivity", "error unbinding service");
			Log.e("MCD - McdUploadActivity", LogHelper.stackTraceToString(e));
		}
		super.onDestroy();
	}

}
