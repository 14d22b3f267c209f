/*
 * Collects one bandwidth limitation rule (start IP, end IP, RX and TX limits) and sends it to the
 * selected CPE as a new entry, an edit of an existing slot, or a blanking of that slot. The
 * Key_Mode extra picks add or edit, and the button handler validates the fields before calling one
 * of three send methods. Each send method queues FSMStates steps and hands them to a new Client
 * thread; on a first attempt it also stores itself in lastRequest, resets failCount and opens the
 * Saving dialog. Messages posted through sendUpdateUIMessage or retry reach UpdateUIHandler, which
 * retries, gives up, or refreshes BWMActivity's lists and closes the screen. The public
 * get...Structs methods turn the form into parameter path and value pairs for one slot index.
 */
package com.AltaBex.MobileACS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.BandwidthInfo;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class AddBandwidthLimitActivity extends Activity
{
	/**
	 * Mode from the Key_Mode extra: 0 adds a new entry, 1 edits the entry at currentEditCursor;
	 * any other value makes the button click do nothing.
	 */
	private int mode;
	/**
	 * Slot index of the entry being edited or blanked, read from Key_Cursor only in mode 1; it
	 * stays 0 in mode 0.
	 */
	private int currentEditCursor;
	/**
	 * Set to the live activity in onCreate and returned by current_instance; also passed as the
	 * context of the retry error log.
	 */
	private static AddBandwidthLimitActivity this_instance;
	private CPE device_info;
	/**
	 * Saving dialog, created on a first attempt or when onCreate finds the connection lock busy;
	 * dismissProgressBar closes it.
	 */
	private ProgressDialog loading;
	/**
	 * Re-runs the last add, save or delete with retry=true; it is assigned only on a first
	 * attempt, so every retry repeats the same operation.
	 */
	private Callable<Void> lastRequest;
	/**
	 * Failures counted by retry(); reset to 0 on each first attempt.
	 */
	private int failCount;
	
	// Converts the entered speed to Kbps when the unit spinner is not on its first item
	private String getGeneralFormOfSpeed(final String speed, final int id)
	{
		String general_speed = speed;
		final Spinner speed_spinner = (Spinner)findViewById(id);
		if(speed_spinner.getSelectedItemPosition() != 0)
		{
			// Example: "2.5" with the spinner on its second item gives 1024 × 2.5 = 2560, returned
			// as "2560"; the int cast truncates, so "1.3" gives 1331. Double.valueOf throws
			// NumberFormatException on non-numeric text, so the fields must be validated before
			// this runs.
			general_speed = String.valueOf((int)(1024 * Double.valueOf(speed)));
		}
		
		return general_speed;
	
	}
	
	/**
	 * The new entry goes into the slot numbered by the device's current LimitationNumberOfEntries
	 * from DataManager; with 3 entries the keys run from Limitation.3.StartIP to
	 * Limitation.3.TXLimit. Both speeds are converted by getGeneralFormOfSpeed.
	 */
	public ArrayList<Pair<String,String>> getAddBandwidthStructs()
	{
		final EditText StartIPField = (EditText)findViewById(R.id.StartIPField);
		final EditText EndIPField = (EditText)findViewById(R.id.EndIPField);
		final EditText MaxRXField = (EditText)findViewById(R.id.MaxRXField);
		final EditText MaxTXField = (EditText)findViewById(R.id.MaxTXField);
		final ArrayList<Pair<String,String>> AddBandwidthStructs = new ArrayList<Pair<String,String>>();
		final int add_cursor = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries");
		AddBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + add_cursor + ".StartIP",StartIPField.getText().toString()));
		AddBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + add_cursor + ".EndIP",EndIPField.getText().toString()));
		AddBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + add_cursor + ".RXLimit",getGeneralFormOfSpeed(MaxRXField.getText().toString(),R.id.RXSpinner)));
		AddBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + add_cursor + ".TXLimit",getGeneralFormOfSpeed(MaxTXField.getText().toString(),R.id.TXSpinner)));
		return AddBandwidthStructs;
	
	}
	/**
	 * Same four pairs as the add list, but for the slot in currentEditCursor, so an edit
	 * overwrites that entry in place.
	 */
	public ArrayList<Pair<String,String>> getSaveBandwidthStructs()
	{
		final EditText StartIPField = (EditText)findViewById(R.id.StartIPField);
		final EditText EndIPField = (EditText)findViewById(R.id.EndIPField);
		final EditText MaxRXField = (EditText)findViewById(R.id.MaxRXField);
		final EditText MaxTXField = (EditText)findViewById(R.id.MaxTXField);
		final ArrayList<Pair<String,String>> SaveBandwidthStructs = new ArrayList<Pair<String,String>>();
		SaveBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".StartIP",StartIPField.getText().toString()));
		SaveBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".EndIP",EndIPField.getText().toString()));
		SaveBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".RXLimit",getGeneralFormOfSpeed(MaxRXField.getText().toString(),R.id.RXSpinner)));
		SaveBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".TXLimit",getGeneralFormOfSpeed(MaxTXField.getText().toString(),R.id.TXSpinner)));
		return SaveBandwidthStructs;
	}
	public ArrayList<Pair<String,String>> getDeleteBandwidthStructs()
	{
		final ArrayList<Pair<String,String>> DeleteBandwidthStructs = new ArrayList<Pair<String,String>>();
		DeleteBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".StartIP","0.0.0.0"));
		DeleteBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".EndIP","0.0.0.0"));
		DeleteBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".RXLimit","0"));
		DeleteBandwidthStructs.add(new Pair<String,String>("InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.Limitation." + currentEditCursor + ".TXLimit","0"));
		return DeleteBandwidthStructs;
	}
	
	/**
	 * Queues, in order, a DeleteBandwidthInfo send, a GetNumberOfEntries send, the steps
	 * generateBandwidthStates adds for the current entry count, and a Done step carrying
	 * SaveComplete. The queue goes to a new Client built from the selected CPE's protocol, URL and
	 * credentials. With retry=true it skips the lastRequest, failCount and dialog setup and reuses
	 * the first attempt's dialog.
	 */
	private void deleteBandwidthInfo(boolean retry)
	{
		final Queue<FSMStates> send_actions_Del = new LinkedList<FSMStates>();
		send_actions_Del.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.DeleteBandwidthInfo, null));
		send_actions_Del.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfEntries, null));
		BWMActivity.current_instance().generateBandwidthStates(send_actions_Del, DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries"));
		send_actions_Del.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),send_actions_Del,true,this),device_info.getProtocol(),device_info.getURL(),device_info.getUname(),device_info.getPword()).start();
		if(!retry)
		{
			lastRequest = new Callable<Void>() 
			{
	            public Void call() throws Exception
	            {
	            	deleteBandwidthInfo(true);
	                return null;
	            }
	        };
	        failCount = 0;
			loading = ProgressDialog.show(this, "", "Saving...", true);
		}
		// Runs on every attempt, passing the dialog opened by the first one.
		EventDispatcher.setLoadingTimer(loading);
		
	}
	/**
	 * Same step sequence and retry handling as deleteBandwidthInfo, but the first message sent is
	 * UpdateBandwidthInfo.
	 */
	private void saveBandwidthInfo(boolean retry)
	{
		final Queue<FSMStates> send_actions_Save = new LinkedList<FSMStates>();
		send_actions_Save.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.UpdateBandwidthInfo, null));
		send_actions_Save.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfEntries, null));
		BWMActivity.current_instance().generateBandwidthStates(send_actions_Save, DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries"));
		send_actions_Save.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),send_actions_Save,true,this),device_info.getProtocol(),device_info.getURL(),device_info.getUname(),device_info.getPword()).start();
		if(!retry)
		{
			lastRequest = new Callable<Void>() 
			{
	            public Void call() throws Exception
	            {
	            	saveBandwidthInfo(true);
	                return null;
	            }
	        };
	        failCount = 0;
			loading = ProgressDialog.show(this, "", "Saving...", true);
		}
		EventDispatcher.setLoadingTimer(loading);
	}
	
	/**
	 * Like saveBandwidthInfo with InsertBandwidthInfo first; the count passed to
	 * generateBandwidthStates is one higher to cover the entry being inserted, so 3 existing
	 * entries are passed as 4.
	 */
	public void addBandwidthInfo(boolean retry)
	{
		final Queue<FSMStates> send_actions_Add = new LinkedList<FSMStates>();
		send_actions_Add.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.InsertBandwidthInfo, null));
		send_actions_Add.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfEntries, null));
		BWMActivity.current_instance().generateBandwidthStates(send_actions_Add, DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_Bandwidth.BandwidthLimit.LimitationNumberOfEntries") + 1);
		send_actions_Add.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),send_actions_Add,true,this),device_info.getProtocol(),device_info.getURL(),device_info.getUname(),device_info.getPword()).start();
		if(!retry)
		{
			lastRequest = new Callable<Void>() 
			{
	            public Void call() throws Exception
	            {
	            	addBandwidthInfo(true);
	                return null;
	            }
	        };
	        failCount = 0;
			loading = ProgressDialog.show(this, "", "Saving...", true);
		}
		EventDispatcher.setLoadingTimer(loading);
		
	}
	/**
	 * Checks start IP, end IP, TX and RX in that order and stops at the first failure with a
	 * toast. Both limits must lie in 1 to 50000 as typed, before unit conversion, so 60 with the
	 * second unit passes although getGeneralFormOfSpeed later sends 61440.
	 */
	public boolean isDetailValid()
	{
		final EditText StartIPField = (EditText)findViewById(R.id.StartIPField);
		final EditText EndIPField = (EditText)findViewById(R.id.EndIPField);
		final EditText MaxTxField = (EditText)findViewById(R.id.MaxTXField);
		if(!NetworkingUtilities.isIPValid(StartIPField.getText().toString(), false))
		{
			Toast.makeText(this, "Invalid Start IP address", Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(!NetworkingUtilities.isIPValid(EndIPField.getText().toString(), false))
		{
			Toast.makeText(this, "Invalid End IP address", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			Double TxValue;
			// An empty field, or one that holds no number, counts as 0, so it fails the lower bound
			// of 1.
			if(MaxTxField.getText().length() > 0)
			{
				try
				{
					TxValue = Double.valueOf(MaxTxField.getText().toString());
				}
				catch(NumberFormatException e)
				{
					TxValue = 0.0;
				}
			}
			else
				TxValue = 0.0;
			if(TxValue > 50000 || TxValue < 1)
			{
				Toast.makeText(this, "TX Limit should be btween 1 to 50000!", Toast.LENGTH_SHORT).show();
				return false;
			}
			// RX follows the same rules as TX, reusing the TxValue variable.
			EditText MaxRXField = (EditText)findViewById(R.id.MaxRXField);
			if(MaxRXField.getText().length() > 0)
			{
				try
				{
					TxValue = Double.valueOf(MaxRXField.getText().toString());
				}
				catch(NumberFormatException e)
				{
					TxValue = 0.0;
				}
			}
			else
			{
					TxValue = 0.0;
			}
			if(TxValue > 50000 || TxValue < 1)
			{
				Toast.makeText(this, "RX Limit should be btween 1 to 50000!", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Posts the message to UpdateUIHandler, so its toasts and dialog changes run on the handler's
	 * thread rather than the caller's.
	 */
	public void sendUpdateUIMessage(final UpdateUIMessage msg)
	{
		final Message message = new Message();
		message.obj = msg;
		UpdateUIHandler.sendMessage(message);
	}
	
	/**
	 * Built as an instance field with no looper argument, so it binds to the looper of the thread
	 * that constructs the activity. Every listed action except Retry dismisses the dialog and
	 * closes the screen; unlisted actions are ignored.
	 */
	private  final Handler UpdateUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			UpdateUIMessage message = (UpdateUIMessage)msg.obj;
			switch(message.getActionToDo())
			{
				case DeviceNoResponse:
					Toast.makeText(AddBandwidthLimitActivity.this,"Device no response",Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();
					break;
				// Re-runs the stored operation; if that throws, an error is logged and the screen
				// closes as if the device had not responded.
				case Retry:
				{
					try 
					{
						lastRequest.call();
					}
					catch (Exception e) 
					{
						e.printStackTrace();
						DataManager.addErrorLog(this_instance, "01", "(retry)", device_info.getMAC(), this_instance.getClass().getName());
						Toast.makeText(AddBandwidthLimitActivity.this,"Device no response",Toast.LENGTH_SHORT).show();
						dismissProgressBar();
						finish();
					}
					break;
				}
				// All three operations end with this action, so add, save and delete show the same
				// toast; BWMActivity's lists are refreshed before this screen finishes.
				case SaveComplete:
					Toast.makeText(AddBandwidthLimitActivity.this,"Successfully added",Toast.LENGTH_SHORT).show();
					BWMActivity.current_instance().putLists();
					dismissProgressBar();
					finish();
				break;
			}
		}
	};
	/**
	 * Returns the activity recorded in onCreate.
	 */
	public static AddBandwidthLimitActivity current_instance()
	{
		if(this_instance == null)
			this_instance = new AddBandwidthLimitActivity();
		return this_instance;
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Records this screen in ApplicationStateManager each time it returns to the foreground,
		// not only on creation.
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.AddBandwidthLimitActivity);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bandwidth_limit);
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.AddBandwidthLimitActivity);
		this_instance = this;
		device_info = DataManager.getCurrentSelectedCPE(this);
		Intent iIntent = getIntent();
		// A missing Key_Mode extra defaults to add mode.
		this.mode = iIntent.getIntExtra("Key_Mode", 0);
		Button Add = (Button)findViewById(R.id.SaveBind);
		Add.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				// 0 = add a new entry, 1 = edit an existing entry
				switch(mode)
				{
					case 0:
						if(isDetailValid())
							addBandwidthInfo(false);
					break;
					case 1:
						if(isDetailValid())
							saveBandwidthInfo(false);
					break;
				}				
			}
		});
		Button Delete = (Button)findViewById(R.id.Delete);
		Delete.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Runs without isDetailValid because the blanking values do not come from the
				// form; the button is hidden in mode 0, so it only acts on an edited entry's
				// cursor.
				deleteBandwidthInfo(false);
			}
		});
		switch(mode)
		{
			case 0:
				Add.setText("ADD");
				Delete.setVisibility(View.GONE);
			break; 
			case 1:
				// Only edit mode reads the cursor and fills the form from the BandwidthInfo passed
				// as KEY_OBJECT.
				currentEditCursor = iIntent.getIntExtra("Key_Cursor", 0);
				Add.setText("SAVE");
				putInfo((BandwidthInfo)iIntent.getSerializableExtra("KEY_OBJECT"));
			break;
		}
		// If the connection lock has no free permits, the screen opens with the Saving dialog
		// already showing.
		if(Constants.ConnectionLock.availablePermits() == 0)
			loading = ProgressDialog.show(this, "", "Saving...", true);
	}
	/**
	 * maxRX and maxTX must be non-empty, and their last character is a unit marker: 'K' selects
	 * the first spinner item, anything else the second, and the field shows the text without that
	 * character, so "512K" becomes 512 with the first unit.
	 */
	public void putInfo(BandwidthInfo info)
	{
		TextView StartIP = (TextView)findViewById(R.id.StartIPField);
		TextView EndIP = (TextView)findViewById(R.id.EndIPField);
		TextView TXField = (TextView)findViewById(R.id.MaxTXField);
		TextView RXField = (TextView)findViewById(R.id.MaxRXField);
		Spinner TXSpinner = (Spinner)findViewById(R.id.TXSpinner);
		Spinner RXSpinner = (Spinner)findViewById(R.id.RXSpinner);
		StartIP.setText(info.from);
		EndIP.setText(info.to);
		if(info.maxRX.charAt(info.maxRX.length() - 1) == 'K')
			RXSpinner.setSelection(0);
		else
			RXSpinner.setSelection(1);
		if(info.maxTX.charAt(info.maxTX.length() - 1) == 'K')
			TXSpinner.setSelection(0);
		else
			TXSpinner.setSelection(1);
		
		System.out.println("TX:"+info.maxTX+"RX:"+info.maxRX);
		TXField.setText(info.maxTX.substring(0, info.maxTX	.length() - 1));
		RXField.setText(info.maxRX.substring(0, info.maxRX.length() - 1));
	}
	
	/**
	 * failCount 0 or 1 posts Retry and 2 or more posts DeviceNoResponse, then the count rises.
	 * Because a first attempt resets it to 0, the first and second failures each trigger a retry
	 * and the third closes the screen.
	 */
	public void retry()
	{
		final Message msg = new Message();
		if (failCount < 2)
			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry, false);
		else
			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false);
		UpdateUIHandler.sendMessage(msg);
		failCount++;
	}
	
	public void dismissProgressBar()
	{
		// Null-checked because the dialog exists only after a first attempt or a busy lock in
		// onCreate.
		if (loading != null)
			loading.dismiss();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) 
	{  
        // Returning false means no options menu is shown.
        return false;  
    }
}
