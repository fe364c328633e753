/*
 * Hosts a WebFragment for the URL in the launching intent, under an action bar with an up arrow
 * and a drawer layout that starts locked closed. As the BaseFragmentAction target, it lets
 * fragments change the header title and enable or disable the drawer. Up and back both leave with
 * the back animation, and analytics tracking runs from onStart to onStop.
 */
package com.renbeno.android;

import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.renbeno.android.fragments.AbstractMcdFragment;
import com.renbeno.android.fragments.BaseFragmentAction;
import com.renbeno.android.fragments.WebFragment;

public class WebWrapperActivity extends ActionBarActivity implements BaseFragmentAction{
	protected DrawerLayout mDrawerLayout;
	protected FrameLayout fragmentContainer;
	protected ActionBarDrawerToggle mDrawerToggle;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       

        // The window feature has to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main_holder);
        setHeader(this.getString(R.string.myCelebrityList));
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed here; the drawer can only be opened through enableDrawerMenu.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        
        url = getIntent().getStringExtra("url");
        
        WebFragment fragment = WebFragment.newInstance(url);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A new fragment fills the container on the first onCreate; after recreation the
        // restored fragment keeps its page.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(fragmentContainer.getId(), fragment, null)
                    .commit();
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean follow = true;
	    switch (item.getItemId()) {
	        
	        // The up arrow behaves like back, so it also plays the back animation; returning true
	        // marks the item as handled.
	        case android.R.id.home:
	        	onBackPressed();
                follow = true;
                break;
                
	        default:
	            follow = super.onOptionsItemSelected(item);
	    }
	    return follow;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	protected void setHeader(final String a_title)
	{
		final WebWrapperActivity activity = this;
		// Going through runOnUiThread lets fragments change the title from any thread; on the UI
		// thread it runs at once.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ActionBar actionbar = activity.getSupportActionBar();
				if (actionbar != null)
				{
					actionbar.setTitle(a_title);
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}
	
	@Override
	public void enableDrawerMenu(boolean a_enabled)
	{
		try {
			// This acts only when both the drawer layout and the toggle are set; otherwise the
			// call does nothing.
			if (mDrawerLayout != null && mDrawerToggle != null)
			{
				mDrawerToggle.setDrawerIndicatorEnabled(a_enabled);

				mDrawerLayout.setDrawerLockMode(a_enabled == true ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				
				// syncState is posted so it runs after the current message, once the lock mode and
				// indicator change have been applied.
				mDrawerLayout.post(new Runnable() {
					@Override
					public void run() {
						mDrawerToggle.syncState();
					}
				});
			}
		}
		catch(Exception e) { 
			// Failures are logged and not rethrown, so a fragment calling this cannot crash the
			// activity.
			Log.e(McdApp.LOG, "Error enabling drawer menu", e);
		}
	}
	
	@Override
	public void onHeaderTitleChange(String a_title) {
		setHeader(a_title);
	}
	
	@Override
	public void onAttachFragment(AbstractMcdFragment a_fragment) { }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}


    
}
