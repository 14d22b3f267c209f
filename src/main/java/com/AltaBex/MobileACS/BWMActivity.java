/*
 * Runs the bandwidth-management screen for the currently selected CPE, with three tabbed pages
 * (General, Session, BandWidth) shown in a ViewPager. On create it either starts a Client that
 * works through a queue of FSMStates, or, after an orientation change, reuses what is already
 * loaded or still in flight. Results come back as UpdateUIMessage objects through UpdateUIHandler,
 * which rebuilds the pages, re-sends the last request, reports failure or closes the screen. A
 * save sends SetBWMGeneralRequest only after verifyInputs passes. A static instance and the last
 * configuration change are shared across recreations.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.ApplicationStateManager.AppStates;
import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.PageLayout;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.ListAdapter.BandwidthListAdapter;
import com.AltaBex.MobileACS.ListAdapter.SessionListAdapter;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Manager.ViewManager;
import com.AltaBex.MobileACS.Page.ViewPagerAdapter;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Params.ViewInfo;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class BWMActivity extends FragmentActivity 
{
	/**
	 * Each message's obj must be an UpdateUIMessage. Posting through this handler lets callers on
	 * any thread have the view work run on the handler's thread.
	 */
	private final Handler UpdateUIHandler =new Handler() 
    {
        @Override
        public void handleMessage(Message msg)
        {  
        	UpdateUIMessage message = ((UpdateUIMessage)msg.obj);
        	switch(message.getActionToDo())
        	{
	        	// Rebuilding the adapter recreates all three pages from the data that DataManager
	        	// now holds.
	        	case PostData:
	        		dismissProgressBar();
	                initView();
	        		break;
	        	case Retry:
	        		// lastRequest re-runs trySaveDetails(true) or requestData(true). These keep
	        		// the open dialog and failCount. If the re-send throws, an error is logged and
	        		// the screen closes.
	        		try{lastRequest.call();}
					catch (Exception e){e.printStackTrace(); 
					DataManager.addErrorLog(this_instance, "01", "(connection fail, retrying)", device_info.getMAC(), this_instance.getClass().getName());
					Toast.makeText(BWMActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();}
	        		break;
	        	case DeviceNoResponse:
	        		Toast.makeText(BWMActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
		    		dismissProgressBar();
		    		finish();
	        		break;
	        	case SaveComplete:
	        		// Only a successful save closes the screen. On failure it stays open so the
	        		// user can edit the values and save again.
	        		if(message.isSuccessful())
	        		{
		        		Toast.makeText(BWMActivity.this, "Save Success", Toast.LENGTH_LONG).show();
			    		dismissProgressBar();
			    		finish();
	        		}
	        		else
	        		{
	        			Toast.makeText(BWMActivity.this, "Save Failed", Toast.LENGTH_LONG).show();
			    		dismissProgressBar();
	        		}
	        		break;
        	}    	
        }
    };
	/**
	 * Counts retry() calls since the last fresh request. Non-retry calls of requestData and
	 * trySaveDetails reset it to 0.
	 */
	private int failCount=0;
	/**
	 * Set in onCreate and handed out by current_instance, which is how the list adapters receive
	 * this activity.
	 */
	private static BWMActivity this_instance;
	private CPE device_info;
	private ProgressDialog loading;
	private Menu menuBar;
	/**
	 * Recorded only on a first attempt, so each Retry repeats the same kind of request with
	 * retry=true.
	 */
	private Callable<Void> lastRequest;
	/**
	 * Static so that it outlives the destroyed activity. onDestroy writes it and the next onCreate
	 * reads its orientation bit.
	 */
	private static int oldConfigInt; 
	ViewPager mViewPager;
	ViewPagerAdapter pagerAdapter;
	
    /**
     * super is not called, so the default saving of view and fragment state into the bundle does
     * not happen.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }
    
    /**
     * Appends (full parameter path, text) pairs to detail_infos for the EditTexts of one LAN item
     * on page 0. A call covers one half of the view list.
     */
    public void putLANStructs(int lanIndex,ArrayList<Pair<String,String>> detail_infos,boolean firstHalf)
    {
    	int start=0;
    	ArrayList<ViewInfo> lan_view_infos = ViewManager.getLanDetailViewList();
    	View view = pagerAdapter.getPage(0).getLanItemView(lanIndex);
    	// firstHalf takes the first half of the view list and the other call the rest. With 5 infos
    	// that is indices 0..1 and 2..4.
    	if(!firstHalf) start = lan_view_infos.size()/2;
    	int end = firstHalf?lan_view_infos.size()/2:lan_view_infos.size();
    	// lanIndex is zero-based while the parameter path is one-based: 0 gives
    	// "InternetGatewayDevice.LANDevice.1" followed by the parameter name.
    	String index = String.valueOf(lanIndex + 1);
    	
    	// Only EditText views add a pair; every other view type in the list is skipped.
    	for(int i=start;i<end;i++)
    	{
    		//MUST_ADD to manage another view type or properties.
    		switch(lan_view_infos.get(i).getViewType())
			{
    			case EditText:
    				EditText edit = (EditText)view.findViewById(lan_view_infos.get(i).getViewID());
					detail_infos.add(new Pair<String, String>("InternetGatewayDevice.LANDevice."+ index + lan_view_infos.get(i).getParameterName(),edit.getText().toString()));
					break;
				default:
					break;
			}
    	}
    }
    
    /**
     * Walks ViewManager.getBWMViewList over page 0 and turns each EditText and CheckBox into a
     * (parameter name, value) pair, in list order. Speed fields are normalised through their
     * paired spinner. The SessionDefault field is sent as typed, and checkboxes go through
     * booleanToString.
     */
    public ArrayList<Pair<String,String>> getSetGeneralParameterStructs() 
    {
    	View view = pagerAdapter.getPage(0).getRootView();
		ArrayList<Pair<String,String>> structs = new ArrayList<Pair<String,String>>();
    	ArrayList<ViewInfo> infos = ViewManager.getBWMViewList();
    	for(int i=0;i<infos.size();i++)
    	{
    		//MUST_ADD to manage another view type or properties.
    		switch(infos.get(i).getViewType())
			{
    			case EditText:
    				EditText edit = (EditText)view.findViewById(infos.get(i).getViewID());
    				if(infos.get(i).getViewID()!=R.id.SessionDefault)
    				{
						structs.add(new Pair<String, String>(infos.get(i).getParameterName(),
						getGeneralFormOfSpeed(edit.getText().toString(),ViewManager.getCorrespondingBWMSpinner(infos.get(i).getViewID()))));
    				}
    				else
    				{
    					structs.add(new Pair<String, String>(infos.get(i).getParameterName(),edit.getText().toString()));
    				}
					break;
    			case CheckBox:
    				CheckBox box = (CheckBox)view.findViewById(infos.get(i).getViewID());
					structs.add(new Pair<String, String>(infos.get(i).getParameterName(),
							CommonUtilities.booleanToString(box.isChecked())));
    				break;
				default:
					break;
			}
    	}
    	return structs;
    }
    
	/**
	 * Any spinner position other than 0 scales the number by 1024, so "5" becomes "5120"; position
	 * 0 returns the text unchanged. The text must parse as an integer whenever scaling applies.
	 */
	private String getGeneralFormOfSpeed(String speed,int id) 
	{
		Spinner spinner = (Spinner)findViewById(id);
		return spinner.getSelectedItemPosition()!=0?String.valueOf(Integer.valueOf(speed)*1024):speed;
	}

	/**
	 * With failCount at 0 or 1 it posts Retry; from the third call on it posts DeviceNoResponse.
	 * That gives at most two re-sends after the first attempt. The counter is raised after
	 * posting.
	 */
	public void retry()
	{
		Message msg = new Message();
		if (failCount < 2)
		{
			msg.obj = new UpdateUIMessage(UpdateUIAction.Retry,false);	
		}
		else msg.obj = new UpdateUIMessage(UpdateUIAction.DeviceNoResponse,false);
		UpdateUIHandler.sendMessage(msg);
		failCount++;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled = true;
   	 	switch (item.getItemId()) 
		{
   	 		case android.R.id.home:
   	 			finish();
   	 			break;
   	 		case R.id.action_save:
   	 			// Nothing is sent when a field is out of range; verifyInputs has already shown the
   	 			// reason.
   	 			if(verifyInputs())trySaveDetails(false);
   	 			break;
   	 		case R.id.action_add:
   	 			Intent intent = null;
   	 			// Page 1 opens the session-limit form and page 2 the bandwidth-limit form. The
   	 			// page listener shows this item only on those two pages.
   	 			if(mViewPager.getCurrentItem()==1) intent = new Intent(this, AddSessionLimitActivity.class);
   	 			else if (mViewPager.getCurrentItem()==2) intent = new Intent(this, AddBandwidthLimitActivity.class);
   	 			startActivity(intent);
   	 			break;
	     	default:
		    	handled = super.onOptionsItemSelected(item);
		    	break;
   	 	}
   	 	return handled;
    }
	
	/**
	 * Returns the activity recorded by onCreate. putSessionList and putBandwidthList pass it to
	 * their adapters.
	 */
	public static BWMActivity current_instance()
    {
    	if(this_instance==null) this_instance = new BWMActivity();
    	return this_instance;
    }
	
	private boolean verifyInputs() 
	{
		EditText edit = (EditText)findViewById(R.id.SessionDefault);
	    // Empty or non-numeric text counts as 0, which the range check rejects. Limits are checked
	    // on the raw number, before any 1024 scaling.
	    int num;
	    try{num = Integer.valueOf(edit.getText().toString());}catch(NumberFormatException e){num = 0;}
	    // The first field that fails stops the check, so only one toast shows. For example, 50001
	    // sessions is rejected before TX is looked at.
	    if(num>50000||num<1)
	    {
	    	Toast.makeText(this, "Session Limit should be btween 1 to 50000!", Toast.LENGTH_SHORT).show();
	    	return false;
	    }
	    edit = (EditText)findViewById(R.id.TXDefault);
	    try{num = Integer.valueOf(edit.getText().toString());}catch(NumberFormatException e){num = 0;}
	    if(num>30000||num<1)
	    {
	    	Toast.makeText(this, "TX Limit should be btween 1 to 30000!", Toast.LENGTH_SHORT).show();
	    	return false;
	    }
	    edit = (EditText)findViewById(R.id.RXDefault);
	    try{num = Integer.valueOf(edit.getText().toString());}catch(NumberFormatException e){num = 0;}
	    if(num>30000||num<1)
	    {
	    	Toast.makeText(this, "RX Limit should be btween 1 to 30000!", Toast.LENGTH_SHORT).show();
	    	return false;
	    }
		return true;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Set again on resume as well as in onCreate, so the app state names this screen after
		// returning from the add-limit screens.
		ApplicationStateManager.setState(AppStates.BWMActivity);
	}

	public void initView() 
	{
		// The page order here must match the tab order in onCreate. Elsewhere getPage(0),
		// getPage(1) and getPage(2) mean General, Session and Bandwidth.
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),new ArrayList<PageLayout>(Arrays.asList(PageLayout.BwmGeneral,PageLayout.BwmSession,PageLayout.BwmBandwitdh)),this);
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                getActionBar().setSelectedNavigationItem(position);
                // menuBar comes from onCreateOptionsMenu. The item at index 1 of R.menu.bwm is
                // shown only on pages 1 and 2.
                if(menuBar.hasVisibleItems())
                {
	                MenuItem addAction = menuBar.getItem(1);
	                addAction.setVisible((position==1||position==2));
                }
            }
        });
        // With three pages, a limit of 2 keeps every page's views alive, whichever page is
        // current.
        mViewPager.setOffscreenPageLimit(2);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bwm);
		ApplicationStateManager.setState(AppStates.BWMActivity);
		// Must be set before any request starts, because current_instance is what the list
		// adapters use.
		this_instance = this;
		device_info = DataManager.getCurrentSelectedCPE(this);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("BW Management("+device_info.getName()+")");
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.layout.back_button_selector));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener listener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(Tab tab,FragmentTransaction ft) {
				// When the tab is selected, switch to the
                // corresponding page in the ViewPager.
                if (mViewPager != null)mViewPager.setCurrentItem(tab.getPosition());
			}
			@Override
			public void onTabUnselected(Tab tab,FragmentTransaction ft) {}
			@Override
			public void onTabReselected(Tab tab,FragmentTransaction ft) {}};
		
        // Tab positions 0 to 2 map directly onto pager positions, in both directions.
        actionBar.addTab(actionBar.newTab().setText("General").setTabListener(listener));
        actionBar.addTab(actionBar.newTab().setText("Session").setTabListener(listener));
        actionBar.addTab(actionBar.newTab().setText("BandWidth").setTabListener(listener));
        
		// After an orientation change no new request is made. If ConnectionLock has no available
		// permits, a request is still running and only a loading dialog is shown. Otherwise the
		// pages are rebuilt from the data already held. Any other start fetches fresh data.
		if(((oldConfigInt&ActivityInfo.CONFIG_ORIENTATION)==ActivityInfo.CONFIG_ORIENTATION))
        {
			if(Constants.ConnectionLock.availablePermits()==0)
			{
				loading = ProgressDialog.show(this,  "", "Loading...",true);
			}
        	else initView();
        }
        else requestData(false);
	}
	    
	public void trySaveDetails(boolean retry)
    {
    	// The Client sends the set request and then reaches Done, which delivers SaveComplete to
    	// the handler.
    	Queue<FSMStates> states = new LinkedList<FSMStates>();
    	states.add(new FSMStates(Actions.SendMessage,RequestMessages.SetBWMGeneralRequest,null));
    	states.add(new FSMStates(Actions.Done,null,UpdateUIAction.SaveComplete));
    	new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),states,true,this),device_info.getProtocol(),device_info.getURL(),
    			device_info.getUname(),device_info.getPword()).start();
    	// Only the first attempt opens the dialog, resets failCount and records lastRequest.
    	// Retries reuse all three.
    	if(!retry) 
    	{
    		loading = ProgressDialog.show(this, "", "Saving...",true);
    		failCount = 0;
        	lastRequest = new Callable<Void>() 
			{
		         public Void call() throws Exception 
		         {
		        	 trySaveDetails(true);
		        	 return null;
		         }
		     };
    	}
    	// The loading timer is given the current dialog on both first attempts and retries.
    	EventDispatcher.setLoadingTimer(loading);
    }

    /**
     * Batches list entries so that one request covers about 20 views. divide is 20/viewNumPerEntry
     * with integer division (3 gives 6, 4 gives 5), so viewNumPerEntry must be between 1 and 20.
     * It returns the next start and an inclusive range. Example with total 8 and 3 views per
     * entry: from 1 gives range 1..6 and next 7; from 7 gives range 7..8 and next 9.
     */
    private Pair<Integer,Pair<Integer,Integer>> caculateFromTo(int from,int total,int viewNumPerEntry)
    {
    	int divide = (20/viewNumPerEntry);
		if(from+divide-1<total)
		{
			return new Pair<Integer, Pair<Integer,Integer>>(from+divide,new Pair<Integer, Integer>(from,from+divide-1));
		}
		else
		{
			return new Pair<Integer, Pair<Integer,Integer>>(total+1,new Pair<Integer, Integer>(from,total));
		}
    }
    
    /**
     * Adds one SendMessage state per batch, carrying a 1-based inclusive range. A total of 0 or
     * less adds nothing.
     */
    private void generateReqs(Queue<FSMStates> states,RequestMessages messages,int total,int viewNumPerEntry)
    {
    	int from = 1;
    	int to = total;
    	Pair<Integer,Pair<Integer, Integer>> calculate_result;
    	while(from<=to)
		{
    		calculate_result = caculateFromTo(from,total,viewNumPerEntry);
    		from = calculate_result.first;
			states.add(new FSMStates(Actions.SendMessage,messages,null,calculate_result.second.first,calculate_result.second.second));
		}
    }
    
    public void generateSessionStates(Queue<FSMStates> states,int total)
    {
    	// The count passed in is one more than the number of entries fetched, matching
    	// putSessionList, which lists count-1 rows. A count of 8 with 3 views per entry gives
    	// ranges 1..6 and 7..7.
    	generateReqs(states,RequestMessages.GetSessionLimitList,total-1,3);
    }
    
    public void generateBandwidthStates(Queue<FSMStates> states,int total)
    {
    	generateReqs(states,RequestMessages.GetBandwidthLimitList,total-1,4);
    }
    
    public void requestData(boolean retry)
    {
    	Queue<FSMStates> states = new LinkedList<FSMStates>();
    	// States run in queue order: the general values, then the session batches, then the
    	// bandwidth batches, and finally Done with PostData.
    	states.add(new FSMStates(Actions.SendMessage,RequestMessages.GetBWMGeneralRequest,null));
    	// The entry counts are read from values DataManager already holds for the selected CPE
    	// when the queue is built.
    	generateSessionStates(states,DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
    			"InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries"));
    	generateBandwidthStates(states,DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
    			"InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries"));
    	states.add(new FSMStates(Actions.Done,null,UpdateUIAction.PostData));
    	new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),states,true,this),device_info.getProtocol(),device_info.getURL(),
    			device_info.getUname(),device_info.getPword()).start();
    	// Mirrors trySaveDetails: only a first attempt shows the dialog, resets failCount and
    	// records lastRequest.
    	if(!retry) 
    	{
    		loading = ProgressDialog.show(this, "", "Loading...",true);
    		failCount = 0;
        	lastRequest = new Callable<Void>() 
			{
		         public Void call() throws Exception 
		         {
		        	 requestData(true);
					return null;
		         }
		     };
    	}
    	EventDispatcher.setLoadingTimer(loading);
    }

	public void setUpLanList() 
	{
		// The timer is stopped before posting, so a finished load is not followed by a timeout.
		EventDispatcher.stopTimer();
		Message msg = new Message();
		msg.obj = new UpdateUIMessage(UpdateUIAction.PostData,false);
		UpdateUIHandler.sendMessage(msg);
	}

	/**
	 * Fills page 1 and then page 2; each call dismisses the dialog.
	 */
	public void putLists() 
	{
		putSessionList();
		putBandwidthList();
	}
	public void putSessionList() 
	{
		View view = pagerAdapter.getPage(1).getRootView();
		
		int count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries");
		TextView empty_hint = (TextView)view.findViewById(R.id.EmptyHint);
		// A count of 1 or less means no rows, so the empty hint is shown.
		empty_hint.setVisibility(count>1?View.GONE:View.VISIBLE);
		SessionListAdapter adapter = new SessionListAdapter(BWMActivity.current_instance(),count-1);
		ListView list = (ListView)view.findViewById(R.id.List);
		list.setAdapter(adapter);
		dismissProgressBar();
	}
	
	public void putBandwidthList() 
	{
		View view = pagerAdapter.getPage(2).getRootView();
		int count = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries");
		TextView empty_hint = (TextView)view.findViewById(R.id.EmptyHint);
		empty_hint.setVisibility(count>1?View.GONE:View.VISIBLE);
		BandwidthListAdapter adapter = new BandwidthListAdapter(BWMActivity.current_instance(),count-1);
		ListView list = (ListView)view.findViewById(R.id.List);
		list.setAdapter(adapter);
		dismissProgressBar();
	}
	
	/**
	 * loading stays null until a dialog has been shown once.
	 */
	public void dismissProgressBar() 
	{
		if(loading!=null) loading.dismiss();
	}
	
	/**
	 * Hands any UpdateUIMessage to the handler, so its action runs on the handler's thread.
	 */
	public void sendUpdateUIMessage(UpdateUIMessage value)
	{
		Message msg = new Message();
		msg.obj = value;
		UpdateUIHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Records why the activity is going away. The next onCreate uses this to skip a reload
		// after rotation.
		oldConfigInt = getChangingConfigurations();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bwm, menu);
        // Kept so that the page-change listener can toggle the add item.
        menuBar = menu; 
        return super.onCreateOptionsMenu(menu);
    }
}
