/*
 * Lists the celebrity accounts of one category as a step of a wizard. The category, and optionally
 * an account list that is already loaded, travel in the arguments bundle built by newInstance.
 * onCreateView binds the views and reads those arguments. onActivityCreated then sets the title
 * and either shows the given accounts or fetches them through ApiGateway; CategoryStoreTask
 * deserializes the response and calls showAccounts. When the view is torn down, the adapter's
 * accounts go back to the host activity, which onAttach requires to implement WizardActions.
 */
package com.renbeno.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renbeno.android.R;
import com.renbeno.android.adapter.CelebrityUnfollowAdapter;
import com.renbeno.android.api.ApiGateway;
import com.renbeno.android.api.model.Account;
import com.renbeno.android.api.model.Store;
import com.renbeno.android.model.AccountList;
import com.renbeno.android.model.ApplicationModel;
import com.renbeno.android.tasks.StoreDeserializerTask;

import java.util.ArrayList;
import java.util.List;

public class WizardCelebrityCategoryFragment extends Fragment
{
    private ListView celebrityListView;
    private TextView titleView;
    private List<Account> accounts;
    private CelebrityUnfollowAdapter adapter;
    ProgressBar progressBar;
    
    String category;

    
    
    /**
     * Leaves the "accounts" argument out, so accounts stays null and onActivityCreated loads the
     * list over the network.
     */
    public static WizardCelebrityCategoryFragment newInstance(String category)
    {
        WizardCelebrityCategoryFragment f = new WizardCelebrityCategoryFragment();

        // Supply category as an argument.
        Bundle args = new Bundle();
        args.putString("category", category);
        f.setArguments(args);

        return f;
    }

    
    /**
     * Wraps the list in AccountList so that it can go into the Bundle as a Serializable.
     * onCreateView casts it back to ArrayList<Account>, so the stored object must be an ArrayList.
     */
    public static WizardCelebrityCategoryFragment newInstance(String category,List<Account> accounts)
    {
        WizardCelebrityCategoryFragment f = new WizardCelebrityCategoryFragment();

        // Supply category and accounts as arguments.
        Bundle args = new Bundle();
        args.putString("category", category);
        args.putSerializable("accounts", AccountList.newInstance(accounts));
        f.setArguments(args);

        return f;
    }


    @Override
    
    public void onAttach(final Activity activity)
    
    {
    
        super.onAttach(activity);
        
        // Fails fast at attach time, so the cast to WizardActions in onDestroyView cannot fail
        // later.
        if (!(activity instanceof WizardActions))
        
        {
            throw new IllegalStateException(getClass().getSimpleName() + " must be instance of WizardActions");
        }
    
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        
    }
    
    
    @SuppressWarnings({ "unchecked" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.wizard_celebrity_chooser, null);
        if (root != null)
        {
            celebrityListView = (ListView) root.findViewById(R.id.wizardCelebrityListView);  
            titleView = (TextView) root.findViewById(R.id.wizardCategoryTitle);
            titleView.setTypeface(ApplicationModel.regularFont);
            progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
            // Hidden by default and shown only while a network fetch is running.
            progressBar.setVisibility(View.GONE);
        }
        
        // Arguments are read after the views are bound, so both category and accounts are set
        // before onActivityCreated uses them.
        if(getArguments()!=null){
            category = getArguments().getString("category");  
            accounts = (ArrayList<Account>)getArguments().getSerializable("accounts");               
        }        

        return root;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The category is appended upper-cased after a space. For example, category "sports" gives
        // the wizardFollowCelebrity string followed by " SPORTS". A null category leaves only the
        // base string.
        StringBuilder sb = new StringBuilder((getString(R.string.wizardFollowCelebrity)));
        if(category!=null){
            sb.append(" ");
            sb.append(category.toUpperCase());
        }
        String title = sb.toString();
        titleView.setText(title);
        
        // A null list means the one-argument newInstance was used. The spinner stays visible until
        // the task's onPostExecute or onFailure hides it.
        if(accounts==null){
            progressBar.setVisibility(View.VISIBLE);
            ApiGateway.getInstance().getCategoryCelebrities(category, new AsyncHttpResponseHandler()
            {
                
                @Override
                public final void onSuccess(String response)
                {
                    // Deserialize the response into a Store
                    new CategoryStoreTask().execute(response);
                }
                
                
                @Override
                public final void onFailure(Throwable error, String content)
                {
                    // The toast needs an attached activity and a non-null category, so a detached
                    // fragment only hides the spinner.
                    if(progressBar!=null){
                        progressBar.setVisibility(View.GONE);
                        
                        if(getActivity()!=null && category!=null)
                            Toast.makeText(getActivity(), "Error getting category "+category.toUpperCase(), Toast.LENGTH_SHORT).show();
                    }
                }
                
            });    
        
        }else{
            //accounts exist simply show them
            showAccounts(accounts);
        }
   
    }
    
    
    @Override
    public void onDestroyView()
    {
        // Runs only after showAccounts has built an adapter. The adapter's list is handed to the
        // host under this fragment's category before the view is destroyed.
        if(adapter!=null && adapter.getAllAccounts()!=null){
            WizardActions activity = (WizardActions)getActivity();
            activity.saveCategoryList(category, adapter.getAllAccounts());
        }
        super.onDestroyView();
    }


    /**
     * Replaces any earlier adapter, so the list onDestroyView saves always comes from the latest
     * shown set.
     */
    private void showAccounts(List<Account> accounts)
    {
        adapter = new CelebrityUnfollowAdapter(getActivity(), accounts,true);
        celebrityListView.setAdapter(adapter);    
    }
    
    
    /**
     * Inner task that gets the deserialized Store in onPostExecute and writes back into the
     * enclosing fragment.
     */
    final class CategoryStoreTask extends StoreDeserializerTask {
        
        private WizardCelebrityCategoryFragment fragment;
        
        private CategoryStoreTask()
        {
            super();
            fragment = WizardCelebrityCategoryFragment.this;
        }

        @Override
        protected final void onPostExecute(final Store result)
        {
            Store store = result;
            fragment.progressBar.setVisibility(View.GONE);
            // A null Store or a null account list is treated as a failed fetch. The spinner has
            // already been hidden, and no adapter is created.
            if(store == null || store.getAccounts() == null)
            {
                if(fragment.getActivity()!=null && category!=null)
                    Toast.makeText(fragment.getActivity(), "Error getting category "+fragment.category.toUpperCase(), Toast.LENGTH_SHORT).show();
                return;
            }
            fragment.showAccounts(store.getAccounts());
        }
    }
    
    
}
