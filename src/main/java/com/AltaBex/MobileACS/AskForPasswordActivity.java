/*
 * Password prompt that guards actions of the main screen, with the action chosen by the "Key_Auth"
 * intent extra. In login mode the Go button hands the typed password straight to
 * MainActivity.login. In the other modes it checks the typed username and password against the
 * currently selected CPE, then opens settings, the add CPE screen, the remove dialog or the alarm
 * screen, or shows a toast on mismatch. The screen finishes after each handled press, and it
 * registers itself with ApplicationStateManager and a static instance.
 */
package com.AltaBex.MobileACS;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;

public class AskForPasswordActivity extends Activity {
/**
 * Set in onCreate and handed out by current_instance, which ApplicationStateManager uses as the
 * Context for this state.
 */
private static AskForPasswordActivity this_instance;
	
	private CPE deviceInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_for_password);
		
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.AskForPasswordActivity);
		this_instance = this;

		
		// Without the extra the mode is 0; a mode that no case matches makes the Go button do
		// nothing and leaves the screen open.
		final int mode = getIntent().getIntExtra("Key_Auth", 0);
		
		deviceInfo = DataManager.getCurrentSelectedCPE(this);
		
		// Clears the shared Constants.AuthStatus to -1 each time this prompt opens.
		Constants.AuthStatus = -1;
		
		TextView uname = (TextView)findViewById(R.id.Username);
		Button go = (Button)findViewById(R.id.GoButton);
		
		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				switch(mode)
				{
				case Constants.ASK_MODE_LOGIN:
				{
					TextView password = (TextView)findViewById(R.id.Password);
					// Login mode skips verifyAuth; the typed password goes to MainActivity
					// unchecked here.
					MainActivity.getInstance().login(password.getText().toString());
					finish();
					break;
				}
				case Constants.ASK_MODE_SETTINGS: // Settings Page
					if(verifyAuth())
					{
						Intent intent = new Intent(MainActivity.getInstance(), SettingsActivity.class);
						
						MainActivity.getInstance().startActivity(intent);
					}
					else
					{
						Toast.makeText(AskForPasswordActivity.this, "Password incorrect!", Toast.LENGTH_SHORT).show();
					}
					finish();
					break;
				case Constants.ASK_MODE_EDIT: // Add CPE Page
					if(verifyAuth())
					{
						Intent intent = new Intent(MainActivity.getInstance(), AddCPEActivity.class);
						intent.putExtra("Key_Mode", 2);
						MainActivity.getInstance().startActivity(intent);
					}
					else
					{
						Toast.makeText(AskForPasswordActivity.this, "Password incorrect!", Toast.LENGTH_SHORT).show();
					}
					finish();
					
					break;
				case Constants.ASK_MODE_REMOVE: // Remove Dialog Page
					if(verifyAuth())
					{

						MainActivity.getInstance().promptRemoveDialog();
					
					}
					else
					{
						Toast.makeText(AskForPasswordActivity.this, "Password incorrect!", Toast.LENGTH_SHORT).show();
					}
					finish();
					
				break;
				case Constants.ASK_MODE_NOTIFICATION: // Alarm Page 
					if(verifyAuth())
					{
						Intent intent = new Intent(MainActivity.getInstance(), AlarmActivity.class);		 
						MainActivity.getInstance().startActivity(intent);
						// Set notification read ..
						CPE cpe = DataManager.getCurrentSelectedCPE(MainActivity.getInstance());	
						DataManager.setNotificationReadByMAC(cpe.getMAC(), 1, MainActivity.getInstance());
						
						
					}
					else
					{
						Toast.makeText(AskForPasswordActivity.this, "Password incorrect!", Toast.LENGTH_SHORT).show();
					}
					finish();
					
				break;	
				}
	
			}
			
		});
		
		// Prefills the username from the selected CPE, so verifyAuth's username check passes
		// unless the user edits the field.
		uname.setText(deviceInfo.getUname());
	}
	
	/**
	 * Both fields must match the stored CPE values exactly, since String.equals is case-sensitive
	 * and nothing is trimmed.
	 */
	private boolean verifyAuth()
	{
		TextView password = (TextView)findViewById(R.id.Password);
		TextView username = (TextView)findViewById(R.id.Username);
		
		return (password.getText().toString().equals(deviceInfo.getPword()) && username.getText().toString().equals(deviceInfo.getUname()));
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Restores this state on return, because other screens overwrite the shared value while
		// they are in front.
		ApplicationStateManager.setState(ApplicationStateManager.AppStates.AskForPasswordActivity);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ask_for_password, menu);
		return true;
	}
	
	/**
	 * Before onCreate has run, this returns an object made with the plain constructor, not one
	 * started by Android.
	 */
	public static AskForPasswordActivity current_instance()
	{
		if(this_instance==null)
			this_instance = new AskForPasswordActivity();
			
		return this_instance;
	}

}
