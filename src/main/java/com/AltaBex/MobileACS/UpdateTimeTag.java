/*
 * A background thread that keeps a displayed device uptime ticking. On its first pass it asks the
 * router for device info through a Client whose last step is a StartTime UI action. After that it
 * adds locally counted seconds to totalSeconds and posts the formatted time to the caller's
 * handler once a second. updateTime rebases totalSeconds and startTime on the stored UpTime
 * parameter. stopThread ends the loop.
 */
package com.AltaBex.MobileACS;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.AltaBex.MobileACS.Client.Client;
import com.AltaBex.MobileACS.Constants.Actions;
import com.AltaBex.MobileACS.Constants.RequestMessages;
import com.AltaBex.MobileACS.Constants.UpdateUIAction;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.FSMStates;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.CommonUtilities;

import java.util.LinkedList;
import java.util.Queue;

class UpdateTimeTag extends Thread {
	
	private Handler handler; 
	private long startTime;
	private int totalSeconds;
	private CPE device_info;
	private boolean isFirst;
	/**
	 * volatile so that a stopThread call from another thread is seen by the run loop.
	 */
	private volatile boolean runFlag = true;
	private Context callerContext;
	

	public UpdateTimeTag(Handler UpdateUIHandler, CPE device, Context context) {
		handler = UpdateUIHandler;
		startTime = System.currentTimeMillis();
		try{
			// If UpTime is missing or not numeric, totalSeconds keeps its default of 0.
			totalSeconds = Integer.valueOf(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.UpTime"));
		}catch(Exception ex){
			//ignore problem
		}
		device_info = device;
		isFirst = true;
		callerContext = context;
	}

	public void updateTime() {
		try{
			// As in the constructor, a value that is not numeric leaves totalSeconds as it was.
			totalSeconds = Integer.valueOf(DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.DeviceInfo.UpTime"));
		}catch(Exception ex){
			//ignore problem
		}
		// Restarting the clock here makes elapsed time count from the new UpTime base, so the time
		// shown is not counted twice.
		startTime = System.currentTimeMillis();
	}
	
	public void stopThread() {
		runFlag = false;
	}
	
	public void getTimeFromRouter() {
		Queue<FSMStates> states = new LinkedList<FSMStates>();
		states.add(new FSMStates(Actions.SendMessage,RequestMessages.GetDeviceInfo,null));
		states.add(new FSMStates(Actions.Done,null,UpdateUIAction.StartTime));
		new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, callerContext),device_info.getProtocol(),device_info.getURL(),
				device_info.getUname(), device_info.getPword()).start();
	}

	@Override
	public void run() {
		String theTime;
		int second;
		// Because run sets the flag back to true, a stopThread call made before start has no
		// effect.
		runFlag = true;
		isFirst = true;
	    Log.d("UpdateTimeTag","(UpdateTimeTag) at run -> Start");
		while (runFlag) {
			try {
				// count locally for up to 10 minutes, then resync with the router
				if(System.currentTimeMillis() - startTime <= 600000 && !isFirst){
					second = (int)((System.currentTimeMillis() - startTime) / 1000);
					theTime = CommonUtilities.getTimeInFormat(totalSeconds + second);
					Message msg = new Message();
					msg.obj = new UpdateUIMessage(UpdateUIAction.VerifyResults,true,theTime);
					handler.sendMessage(msg);
				} else {
				    Log.d("UpdateTimeTag","(UpdateTimeTag) at run -> get time from router");
				    isFirst = false;
					// Until startTime is reset by updateTime or setStartTime, the elapsed time
					// stays over 600000 ms, so this branch sends a new request every second.
					getTimeFromRouter();
				}
				Thread.sleep(1000);
			} catch (Exception e) {
				Log.d("UpdateTimeTag","(UpdateTimeTag) at run -> Exception");
				e.printStackTrace();
				DataManager.addErrorLog(callerContext, "02", "", device_info.getMAC(),this.getClass().getName());
			}

		}
	}
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
