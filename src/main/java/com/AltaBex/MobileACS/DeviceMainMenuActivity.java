/*
 * Shows the main menu for the CPE currently selected in DataManager: its name, series, IP and
 * uptime, a set of buttons that each open a detail activity, and a notification pane that slides
 * in from the side. Background work reaches the screen only through UpdateUIHandler. An
 * UpdateTimeTag thread is started in onResume and stopped in onPause, and retry() and
 * sendUpdateUIMessage() are the public ways to post Retry, DismissProgressbar or DeviceNoResponse.
 * A reboot runs only after the confirmation dialog. sendRebootRequest starts a Client with a
 * two-state queue, shows a progress dialog and keeps a Callable so that Retry messages can send
 * the request again.
 */
package com.AltaBex.MobileACS;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class DeviceMainMenuActivity extends Activity{

	/**
	 * The CPE this screen shows. It is set in onCreate and refreshed in onResume, and a null value
	 * there makes the activity finish.
	 */
	private CPE device_info;
	/**
	 * Set by every onCreate and not reset anywhere in this class. It is read by current_instance()
	 * and by the error log call in the Retry case.
	 */
	private static DeviceMainMenuActivity this_instance;
	/**
	 * Read only once, in onCreate, to fill IPField, so it must already hold the address before
	 * this activity is created.
	 */
	public static String currentIP = "";
	private TextView timeTextView;
	private ProgressDialog loading;
	/**
	 * Counts retry() calls since the last fresh reboot request. sendRebootRequest(false) resets it
	 * to 0.
	 */
	private int failCount = 0;
	/**
	 * Resends the reboot with retry=true. It is assigned only on the first send, so every retry
	 * reuses the same callable.
	 */
	private Callable<Void> lastRequest;
	/**
	 * The uptime thread. It stays null until the first onResume.
	 */
	private UpdateTimeTag updateTime = null;
	/**
	 * True from sendRebootRequest until a DismissProgressbar message arrives. It gates the Retry
	 * case and decides whether DismissProgressbar closes the screen.
	 */
	private boolean isReboot = false;
	//handler for reading in time thread.
	private final Handler UpdateUIHandler = new Handler() {
	    
		@Override
	    public void handleMessage(Message msg) {
			// msg.obj must be an UpdateUIMessage. The handler is created during the activity's
			// construction, so these cases run on the UI thread even when posted from worker
			// threads.
			UpdateUIMessage message = (UpdateUIMessage) msg.obj;
			switch(message.getActionToDo()){
			case VerifyResults:
				timeTextView.setText(message.getMessage());
				break;
			case StartTime:
				// Hands control back to the running UpdateTimeTag, which does its work from the UI
				// thread.
				updateTime.updateTime();
				break;
			case Retry:
				try{
					// A Retry with no reboot pending is ignored.
					if(isReboot){
						lastRequest.call();	
					}
				}catch(Exception e){
					e.printStackTrace();
					// If the resend throws, the code logs error code "01" with the device MAC,
					// shows a toast, drops the progress dialog and closes the screen.
					DataManager.addErrorLog(DeviceMainMenuActivity.this_instance, "01", "(connection fail, retrying)",
							device_info.getMAC(), DeviceMainMenuActivity.this_instance.getClass().getName());
					Toast.makeText(DeviceMainMenuActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();
				}
				
				
				break;
				
			case DismissProgressbar:
			      Toast.makeText(DeviceMainMenuActivity.this, message.getMessage(), Toast.LENGTH_SHORT).show();
			      dismissProgressBar();
			      // Once a reboot request completes, the flag is cleared and the menu closes; any
			      // other completion leaves the screen open.
			      if(isReboot){//reboot request
			    	  isReboot = false;
			    	  finish();
			      }
			      
			      
			      break;
			      
			// Unlike a failed retry, this only drops the progress dialog and keeps the screen
			// open.
			case DeviceNoResponse: 
			      Toast.makeText(DeviceMainMenuActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
			      dismissProgressBar();
			      
			      break;
			}
	        
	    }
	};
	
	public void dismissProgressBar(){
		// loading stays null until the first reboot request, so this check is needed before any
		// dismiss.
		if(loading != null)
			loading.dismiss();
	}
	
	/**
	 * failCount is read before it is incremented. Calls 1 and 2 (count 0 and 1) post Retry, and
	 * call 3 and later (count 2 or more) post DeviceNoResponse.
	 */
	public void retry(){
  		Message msg = new Message();
  		
  		if(failCount < 2)
  			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
  		else
  			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse,  false);
  		UpdateUIHandler.sendMessage(msg);
  		failCount ++;

	}
	
	/**
	 * Handler.sendMessage may be called from any thread, and the message is handled on the
	 * handler's UI thread.
	 */
	public void sendUpdateUIMessage(UpdateUIMessage message){
		Message msg = new Message();
        msg.obj = message;
        UpdateUIHandler.sendMessage(msg);
	}
	
	/**
	 * Returns the instance recorded by onCreate, or null while no menu screen has been created.
	 */
	public static DeviceMainMenuActivity current_instance(){
		return this_instance;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(notiOut)
			toggleNotiPane(false);
	}
	
	/**
	 * Fills the single notification card. Only the Info and Warning types choose an icon and a
	 * title colour.
	 */
	public void putNotification(Constants.NotificationType type, String title, String text, String time){
		ImageView image = (ImageView) findViewById(R.id.NotiImage);
		TextView titleField = (TextView) findViewById(R.id.NotiTitle);
		TextView textField = (TextView) findViewById(R.id.NotiText);
		TextView timeField = (TextView) findViewById(R.id.NotiTime);
		
		int imgRes = 0;
		
		switch(type){
		case Info:
			imgRes = R.drawable.check;
			titleField.setTextColor(getResources().getColor(R.color.green));
			break;
		case Warning:
			imgRes = R.drawable.warning;
			titleField.setTextColor(getResources().getColor(R.color.yellow));
			break;
		}
		
		image.setImageDrawable(getResources().getDrawable(imgRes));
		titleField.setText(title);
		textField.setText(text);
		timeField.setText(time);
	}
	
	private void updateNotiPane(){
		// The counter shows the total number of notifications, but the card shows only the last
		// entry. For example, with 3 notifications the counter reads "3" and the card shows index
		// 2.
		ArrayList<com.AltaBex.MobileACS.Params.Notification> notifications = DataManager.getNotificationForDevice(device_info.getMAC(), this);
		LinearLayout notiDetail = (LinearLayout) findViewById(R.id.NotiDetailGrid);
		TextView empty = (TextView) findViewById(R.id.EmptyHint);
		TextView notiCounter = (TextView) findViewById(R.id.NotiCounter);
		notiCounter.setText(String.valueOf(notifications.size()));
		if(notifications.size() > 0){
			com.AltaBex.MobileACS.Params.Notification last = notifications.get(notifications.size() - 1);
			putNotification(last.type, last.title, last.content, last.time);
			empty.setVisibility(View.GONE);
			notiDetail.setVisibility(View.VISIBLE);
		}
		else{

			empty.setVisibility(View.VISIBLE);
			notiDetail.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * True while the pane is slid fully onto the screen at x=0.
	 */
	private boolean notiOut = false;
	
	/**
	 * Negative resting x of the pane, computed as 80dp minus the screen width. For example, a
	 * 1080px screen with 80dp = 240px gives -840.
	 */
	private int animateWidth;
	/**
	 * Flips notiOut. With animate=true the pane slides in 200 ms; with false it jumps straight to
	 * the end state.
	 */
	private void toggleNotiPane(boolean animate){
		
		final RelativeLayout notiGrid = (RelativeLayout) findViewById(R.id.NotiGrid);
		final RelativeLayout notiCounter = (RelativeLayout) findViewById(R.id.NotiCounterGrid);
		final Button notiDetail = (Button) findViewById(R.id.NotiDetailBtn);
		Animation animation;
		if(!notiOut){
			
			// The eight-argument form uses ABSOLUTE types (value 0) and moves the pane by
			// -animateWidth, e.g. +840px, so it appears to travel from its parked spot to x=0.
			animation = new TranslateAnimation(0, 0, 0, -animateWidth, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					notiCounter.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					notiDetail.setVisibility(View.VISIBLE);
					// The view's real x is still animateWidth at this point. The pane is then
					// moved to 0 from the start callback of a 1 ms no-op animation, so the change
					// happens on the next animation frame rather than inside this end callback.
					notiGrid.clearAnimation();
					
					Animation sanimation = new TranslateAnimation(0,0, 0,0);
					sanimation.setDuration(1);
					sanimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							notiGrid.setX(0);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
					notiGrid.startAnimation(sanimation);
				}
			});

		}else{
			// Deltas are absolute pixels. Moving by the negative animateWidth carries the pane
			// from 0 back to its parked x, which the end callback then commits with setX.
			animation = new TranslateAnimation(0, animateWidth, 0, 0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					notiDetail.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					notiGrid.clearAnimation();
					notiGrid.setX(animateWidth);
					notiCounter.setVisibility(View.VISIBLE);
				}
			});
		}
		
		// Flipped before any animation starts, so the non-animated branch below reads the new
		// state.
		notiOut = !notiOut;
		
		animation.setDuration(200);
		
		if(animate)
			notiGrid.startAnimation(animation);
		else{
			// Applies the same end states that the animation listeners would set.
			notiCounter.setVisibility(notiOut ? View.GONE : View.VISIBLE);
			notiGrid.setX(notiOut ? 0 : animateWidth);
			notiDetail.setVisibility(notiOut ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_main_menu_release);
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.DeviceMainMenuActivity);
		// Recorded before the CPE check, so current_instance() returns this activity even when it
		// finishes right away.
		this_instance = this;
		updateTime = null;
		
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.device_menu_banner);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		ImageButton reboot = (ImageButton) findViewById(R.id.rebootDeviceBtn);
		reboot.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				getAlertDialog("Warning", "Sure you want to reboot the device?").show();
			}
		});
		
		ImageButton backup = (ImageButton) findViewById(R.id.backupDeviceBtn);
		backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, BackUpAndRestoreActivity.class);
				startActivity(intent);
			}
		});
		
		// With no selected CPE the activity finishes and the rest of the setup is skipped. The
		// reboot and backup listeners set above stay attached.
		device_info = DataManager.getCurrentSelectedCPE(this);
		if(device_info == null){
			finish();
			return;
		}
		String modelName = device_info.getSeries();
		TextView nametag = (TextView) findViewById(R.id.DeviceNameTag);
		nametag.setText(device_info.getName());

		TextView seriesTag = (TextView)findViewById(R.id.SeriesField);
		seriesTag.setText(modelName);
		
		TextView ipTag = (TextView)findViewById(R.id.IPField);
		ipTag.setText(currentIP);
		
		System.out.println("Current Selected CPE:"+DataManager.getCurrentSelectedCPEIndex());
		timeTextView = (TextView)findViewById(R.id.UpTimeField);
		int totalSeconds = 0;
		try{
			// Uses the cached UpTime parameter. A missing or non-numeric value leaves totalSeconds
			// at 0.
			totalSeconds = Integer.valueOf(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.UpTime"));
		}catch(Exception ex){}
		// Initial text only; VerifyResults messages replace it later.
		timeTextView.setText(CommonUtilities.getTimeInFormat(totalSeconds));
		
		ImageButton wan = (ImageButton) findViewById(R.id.WanButton);
		
		RelativeLayout notiGrid = (RelativeLayout) findViewById(R.id.NotiGrid);
		
		RelativeLayout mainGrid = (RelativeLayout) findViewById(R.id.MainGrid);
		// Tapping the main area closes the pane only if it is open.
		mainGrid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(notiOut)
					toggleNotiPane(true);
			}
		});
		
		RelativeLayout news = (RelativeLayout) findViewById(R.id.NewsGrid);
		news.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.router-vendor.example"));
				startActivity(browserIntent);
			}
		});
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		// 80dp is converted to pixels before subtracting, so the result depends on screen density.
		animateWidth = (int) CommonUtilities.dpToPx(this, 80) - width;
		notiGrid.setX(animateWidth);
		
		notiGrid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				toggleNotiPane(true);
			}
		});
		
		Button notiDetail = (Button) findViewById(R.id.NotiDetailBtn);
		notiDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, AlarmActivity.class);
				startActivity(intent); // start another activity
				// The notifications for this MAC are marked read after AlarmActivity is launched,
				// using the activated context rather than this activity.
				DataManager.setNotificationReadByMAC(device_info.getMAC(), 1, CommonUtilities.getActivatedContext());
			}
		});
		
		wan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, WanDetailActivity.class);
				startActivity(intent); // start another activity
				
			}
		});
		
		

		ImageButton wlan = (ImageButton) findViewById(R.id.WlanButton);
		wlan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, WlanDetailActivity.class);
				startActivity(intent); // start another activity
				
			}
		});
		// hide the wlan icon for CPE series without an "n" in the name
		if(modelName != null && modelName.indexOf("n") == -1){
			// indexOf is case-sensitive, so an upper-case "N" does not count, and a null series
			// leaves the button visible.
			wlan.setVisibility(View.GONE);
		}
		
		ImageButton system = (ImageButton) findViewById(R.id.Maintenance);
		system.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, SystemMaintenanceActivity.class);
				startActivity(intent); // start another activity				
			}
		});
		
		ImageButton lan = (ImageButton) findViewById(R.id.LanButton);
		lan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, LanDetailActivity.class);
				startActivity(intent); // start another activity				
			}
		});	
	
		ImageButton application = (ImageButton) findViewById(R.id.ApplicationButton);
		application.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, ApplicationDetailActivity.class);
				startActivity(intent); // start another activity				
			}
		});	
		
		ImageButton bwm = (ImageButton) findViewById(R.id.BWMBtn);
		bwm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, BWMActivity.class);
				startActivity(intent); // start another activity				
			}
		});	
		
		ImageButton systemStatus = (ImageButton) findViewById(R.id.SystemStatusButton);
		systemStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, SystemStatusActivity.class);
				startActivity(intent); // start another activity
			}
		});
		
		ImageButton usb = (ImageButton) findViewById(R.id.USBButton);
		usb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceMainMenuActivity.this, USBActivity.class);
				startActivity(intent); // start another activity
			}
		});
				
	}
	
	/**
	 * Whatever the title and message, OK always sends a reboot. An empty message is left out of
	 * the dialog.
	 */
	public AlertDialog getAlertDialog(String title, String message){

		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(DeviceMainMenuActivity.this);
		builder.setTitle(title);
		if(message.length() > 0){
			builder.setMessage(message);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		           //User clicked OK button
		    	sendRebootRequest(false);
		    	
		    }
		   });
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		           //User cancelled the dialog
		    }
		   });
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	private void sendRebootRequest(boolean retry){
		
		// Set before the Client starts, so a Retry or DismissProgressbar from that request sees
		// the reboot as pending.
		isReboot = true;
		Queue<FSMStates> states = new LinkedList<FSMStates>(); 
		// Two states: send SetReboot, then a Done step that posts DismissProgressbar with the text
		// "Rebooting...".
		states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetReboot, null));
		states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.DismissProgressbar, "Rebooting..."));	
		
		// Each call starts a new Client thread with the current CPE's protocol, URL and
		// credentials.
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, this), device_info.getProtocol(), device_info.getURL(), device_info.getUname(), device_info.getPword()).start();
		
		// Only the first send resets failCount, opens the progress dialog and stores lastRequest;
		// retries keep all three.
		if(!retry){
			failCount = 0;
			loading = ProgressDialog.show(this, "", "Loading...", true);
			
			lastRequest = new Callable<Void>(){

				@Override
				public Void call() throws Exception {
					sendRebootRequest(true);
					return null;
				}

			};
		}
		// Every send, first or retry, hands the same dialog to the loading timer.
		EventDispatcher.setLoadingTimer(loading);
	}
	
	@Override
	protected void onResume(){
	
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.DeviceMainMenuActivity);
		// -1 means the selection was lost; it is restored from device_info's database index.
		// finish() does not return, so the code below still runs.
		if(DataManager.getCurrentSelectedCPEIndex() == -1){
			if(device_info == null)
				finish();
			else{
				DataManager.setSelectedCPEInfo(device_info.getIndexInDb());
			}
		}
		CPE tempCpe = DataManager.getCurrentSelectedCPE(this);
		if(tempCpe != null)
			device_info = tempCpe;
		else if(device_info == null)
			finish();
		super.onResume();
		updateNotiPane();
		// Starts the thread on the first resume. If the previous thread has ended, for example
		// after onPause, a new one carries on from the old start time so the uptime count does not
		// restart.
		if(updateTime == null){
			updateTime = new UpdateTimeTag(UpdateUIHandler, device_info, DeviceMainMenuActivity.this);
			updateTime.start();
		}else if(updateTime != null && !updateTime.isAlive()){
			long time = updateTime.getStartTime();
			updateTime = new UpdateTimeTag(UpdateUIHandler, device_info, DeviceMainMenuActivity.this);
			updateTime.setStartTime(time);
			updateTime.start();
		}
	}
	
	@Override
	protected void onPause(){
		// onResume replaces this stopped thread once it is no longer alive.
		updateTime.stopThread();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	public int getCPEIndex(){
		// Returns the database index of the shown CPE, the same value onResume uses to restore the
		// selection.
		return device_info.getIndexInDb();
	}
}
