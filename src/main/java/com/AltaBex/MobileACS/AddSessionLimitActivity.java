/*
 * Lets the user add, edit or delete one session-limit entry on the selected device, with the
 * "Key_Mode" extra (0 add, 1 edit) choosing the button label and the save path. Each operation
 * builds a queue of FSMStates: send the change, read the entry count, the states BWMActivity
 * generates for reading entries, then a Done state carrying SaveComplete. That queue goes to a
 * started Client. sendUpdateUIMessage and retry post UpdateUIMessage objects to UpdateUIHandler,
 * which replays lastRequest or shows a toast, dismisses the progress dialog and finishes.
 * lastRequest, failCount and loading are set only by the first, non-retry call of an operation.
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
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.SessionInfo;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.NetworkingUtilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class AddSessionLimitActivity extends Activity {

	/**
	 * Set in onCreate; the handler uses it as the context for error logging, and current_instance
	 * returns it.
	 */
	private static AddSessionLimitActivity this_instance;
	private CPE device_info;
	private ProgressDialog loading;
	/**
	 * 0 means add and 1 means edit, read from "Key_Mode" with 0 as the default.
	 */
	private int mode;
	/**
	 * Entry index used in the save and delete parameter paths; only edit mode reads it from
	 * "Key_Cursor", so in add mode it stays 0.
	 */
	private int currentEditCursor;
	private SessionInfo currentSessionInfo;
	/**
	 * Replays the last operation with retry=true, so a retry neither reopens the dialog nor resets
	 * failCount.
	 */
	private Callable<Void> lastRequest;

	/**
	 * Built when the activity is constructed and bound to that thread's looper, so messages posted
	 * from elsewhere run here, where toasts and finish() can be called.
	 */
	private final Handler UpdateUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			UpdateUIMessage message = (UpdateUIMessage)msg.obj;

			switch(message.getActionToDo())
			{
				case Retry:
				{
					// If the replay throws, the attempt is logged with code "01" and the screen
					// closes as if the device gave no response.
					try{lastRequest.call();}catch(Exception e){e.printStackTrace();
						DataManager.addErrorLog(this_instance,"01","(connection fail, retrying)",
								device_info.getMAC(),
								this_instance.getClass().getName());

						Toast.makeText(AddSessionLimitActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
						dismissProgressBar();
						finish();

					}
					break;
				}
				case SaveComplete:
				{
					Toast.makeText(AddSessionLimitActivity.this, "Save Success!",Toast.LENGTH_SHORT).show();
					// Refreshes the session list on the BWM screen before this screen closes, so
					// it shows the change.
					BWMActivity.current_instance().putSessionList();
					dismissProgressBar();
					finish();

					break;
				}
				case DeviceNoResponse:
				{
					Toast.makeText(AddSessionLimitActivity.this, "Device no response", Toast.LENGTH_SHORT).show();
					dismissProgressBar();
					finish();
					break;
				}
			}
		}
	};

	/**
	 * Counts retry() calls since the last fresh operation; every non-retry call resets it to 0.
	 */
	private int failCount = 0;

	/**
	 * Returns the values that clear the entry at the current editing cursor.
	 * @return A list of new value.
	 */
	public ArrayList<Pair<String,String>> getDeleteSessionStructs()
	{
		ArrayList<Pair<String,String>> structs = new ArrayList<Pair<String,String>>();

		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+currentEditCursor+".StartIP","0.0.0.0"));
		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+currentEditCursor+".EndIP","0.0.0.0"));
		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+currentEditCursor+".MaxSessions","0"));

		return structs;
	}

	/**
	 * Returns a list of value to be stored.
	 * @return A list of new value.
	 */
	public ArrayList<Pair<String,String>> getSaveSessionStructs()
	{
		// Field text is sent unchecked; the click handler calls isDetailValid before
		// saveSessionInfo.
		EditText start_ip 	= 	(EditText)findViewById(R.id.StartIPField);
		EditText end_ip 	=	(EditText)findViewById(R.id.EndIPField);
		EditText max_limit	=	(EditText)findViewById(R.id.MaxField);

		ArrayList<Pair<String,String>> structs = new ArrayList<Pair<String,String>>();

		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+currentEditCursor+".StartIP",start_ip.getText().toString()));
		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+currentEditCursor+".EndIP",end_ip.getText().toString()));
		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+currentEditCursor+".MaxSessions",max_limit.getText().toString()));

		return structs;
	}

	/**
	 * Return a list of new value to be added.
	 */
	public ArrayList<Pair<String,String>> getAddSessionStructs()
	{
		EditText start_ip 	= 	(EditText)findViewById(R.id.StartIPField);
		EditText end_ip 	=	(EditText)findViewById(R.id.EndIPField);
		EditText max_limit	=	(EditText)findViewById(R.id.MaxField);

		ArrayList<Pair<String,String>> structs = new ArrayList<Pair<String,String>>();
		// The new entry's index equals the stored LimitationNumberOfEntries value, e.g. a stored
		// count of 3 writes "...Limitation.3.StartIP".
		int cursor = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
				"InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries");

		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+cursor+".StartIP",start_ip.getText().toString()));
		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+cursor+".EndIP",end_ip.getText().toString()));
		structs.add(new Pair<String, String>("InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.Limitation."
				+cursor+".MaxSessions",max_limit.getText().toString()));

		return structs;

	}


	/**
	 * Delete a Session Info with current Editing Cursor::currentEditCursor
	 */
	public void deleteSessionInfo(boolean retry)
	{
		// Order matters: the delete is sent first, then the entry count is re-read, then entries
		// are read back, and Done last triggers SaveComplete.
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.DeleteSessionInfo,
				null));

		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.GetNumberOfEntries,
				null));

		// The count passed here is the stored value at the time the queue is built, not the one
		// the GetNumberOfEntries state later reads.
		BWMActivity.current_instance().generateSessionStates(states,
				DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
						"InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries"));

		states.add(new FSMStates(Constants.Actions.Done,null,
				Constants.UpdateUIAction.SaveComplete));
		// The Request carries this activity and the selected CPE index; the Client connects with
		// the device's protocol, URL and credentials.
		Client client = new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),states,true,this),
				device_info.getProtocol(),
				device_info.getURL(),
				device_info.getUname(),
				device_info.getPword());

		client.start();

		// Only the first attempt records the replay, resets failCount and opens the dialog;
		// retries reuse the existing dialog.
		if(!retry)
		{
			lastRequest = new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					deleteSessionInfo(true);
					return null;
				}
			};

			failCount = 0;
			loading = ProgressDialog.show(this,
					"",
					"Saving...",
					true);
		}

		// Runs on every attempt, retries included, always with the same dialog.
		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * Save a Session Info with current Editing Cursor::currentEditCursor
	 */
	public void saveSessionInfo(boolean retry)
	{
		// Same flow as deleteSessionInfo, but the first state sends UpdateSessionInfo.
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.UpdateSessionInfo,
				null));

		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.GetNumberOfEntries,
				null));

		BWMActivity.current_instance().generateSessionStates(states,
				DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
						"InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries"));

		states.add(new FSMStates(Constants.Actions.Done,null,
				Constants.UpdateUIAction.SaveComplete));
		Client client = new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),states,true,this),
				device_info.getProtocol(),
				device_info.getURL(),
				device_info.getUname(),
				device_info.getPword());

		client.start();

		if(!retry)
		{
			lastRequest = new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					saveSessionInfo(true);
					return null;
				}
			};

			failCount = 0;
			loading = ProgressDialog.show(this,
					"",
					"Saving...",
					true);
		}

		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * Add a Session Info with current Add Cursor(Maximum cursor + 1)
	 */
	public void addSessionInfo(boolean retry)
	{
		// Same flow as saveSessionInfo, but the first state sends InsertSessionInfo.
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.InsertSessionInfo,
				null));

		states.add(new FSMStates(Constants.Actions.SendMessage,
				Constants.RequestMessages.GetNumberOfEntries,
				null));



		// Passes the stored count plus one, so the read-back covers the inserted entry, e.g. 3
		// stored becomes 4.
		BWMActivity.current_instance().generateSessionStates(states,
				DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
						"InternetGatewayDevice.X_00507F_Bandwidth.SessionsLimit.LimitationNumberOfEntries")
						+1);

		states.add(new FSMStates(Constants.Actions.Done, null,
				Constants.UpdateUIAction.SaveComplete));
		Client client = new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),states,true,this),
				device_info.getProtocol(),
				device_info.getURL(),
				device_info.getUname(),
				device_info.getPword());

		client.start();

		if(!retry)
		{
			lastRequest = new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					addSessionInfo(true);
					return null;
				}
			};

			failCount = 0;
			loading = ProgressDialog.show(this,
					"",
					"Saving...",
					true);
		}

		EventDispatcher.setLoadingTimer(loading);
	}

	/**
	 * check if the profile's value is in the range
	 */
	public boolean isDetailValid()
	{
		EditText start_ip 	= 	(EditText)findViewById(R.id.StartIPField);
		EditText end_ip 	=	(EditText)findViewById(R.id.EndIPField);
		EditText max_limit	=	(EditText)findViewById(R.id.MaxField);

		// An empty limit field, or one that holds no int, leaves max at 0, which the range check
		// below rejects.
		int max = 0;

		if(max_limit.getText().length() > 0) {
			try {
				max = Integer.valueOf(max_limit.getText().toString());
			} catch (NumberFormatException e) {
				max = 0;
			}
		}


		// Checks run in order and stop at the first failure, so only one toast appears.
		if(!NetworkingUtilities.isIPValid(start_ip.getText().toString(),false))
		{
			Toast.makeText(this, "Invalid Start IP address", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		if(!NetworkingUtilities.isIPValid(end_ip.getText().toString(),false))
		{
			Toast.makeText(this,"Invalid End IP address",Toast.LENGTH_SHORT).show();
			return false;
		}

		// Accepts 1 through 30000 inclusive; "0", "30001", an empty field or text such as "abc"
		// are rejected.
		if(!(max <= 30000 && max >= 1))
		{
			Toast.makeText(this, "Session Limit should be btween 1 to 30000!", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	public void sendUpdateUIMessage(UpdateUIMessage message)
	{
		Message msg = new Message();
		msg.obj = message;
		UpdateUIHandler.sendMessage(msg);
	}

	public static AddSessionLimitActivity current_instance()
	{
		// Returns a bare instance with no layout if onCreate has not run yet.
		if(this_instance == null) this_instance = new AddSessionLimitActivity();

		return this_instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.AddSessionLimitActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_session_limit);
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.AddSessionLimitActivity);
		this_instance = this;

		device_info = DataManager.getCurrentSelectedCPE(this);

		Intent intent = getIntent();
		this.mode = intent.getIntExtra("Key_Mode",0);

		Button add = (Button) findViewById(R.id.SaveBind);
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Mode values other than 0 and 1 make the button do nothing.
				switch(mode)
				{
					case 0:
					{
						if(isDetailValid())
						{
							addSessionInfo(false);
						}
					}break;
					case 1:
					{
						if(isDetailValid())
						{
							saveSessionInfo(false);
						}
					}
					break;
				}
			}
		});

		Button delete = (Button) findViewById(R.id.Delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes without validating the fields; the button is hidden only in add mode.
				deleteSessionInfo(false);
			}
		});
		switch(mode)
		{
			case 0:
			{
				add.setText("ADD");
				delete.setVisibility(View.GONE);
			}break;
			case 1:
			{
				currentEditCursor = intent.getIntExtra("Key_Cursor",0);

				add.setText("SAVE");
				// Fills the fields from the SessionInfo passed as "KEY_OBJECT".
				SessionInfo currentSession = (SessionInfo) intent.getSerializableExtra("KEY_OBJECT");
				putInfo(currentSession);
			}break;
		}

		//Show progress while another request still holds the connection
		if(Constants.ConnectionLock.availablePermits()==0)
		{
			loading = ProgressDialog.show(this,
					"",
					"Saving...",
					true);

		}
	}

	public void putInfo(SessionInfo currentSession)
	{
		// Kept on the activity; the fields get the start address, end address and limit as text.
		currentSessionInfo = currentSession;

		TextView from = (TextView)findViewById(R.id.StartIPField);
		TextView to = (TextView)findViewById(R.id.EndIPField);
		TextView max = (TextView)findViewById(R.id.MaxField);

		from.setText(currentSession.from);
		to.setText(currentSession.to);
		max.setText(String.valueOf(currentSession.limit));
	}

	public void retry()
	{
		Message msg = new Message();

		// Retries while failCount is below 2: failures one and two post Retry, and the third posts
		// DeviceNoResponse.
		if(failCount < 2)
			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.Retry,false);
		else
			msg.obj = new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse,false);

		UpdateUIHandler.sendMessage(msg);
		failCount ++;
	}


	public void dismissProgressBar()
	{
		// loading stays null when no operation has started and the connection lock was free at
		// creation.
		if(loading != null)
			loading.dismiss();

	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog does not outlive the activity's window.
		dismissProgressBar();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

}
