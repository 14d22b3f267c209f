/*
 * Bundles a queue of FSMStates for one device with the caller's context. When monitoring is asked
 * for and allowed, the constructor places three monitoring steps ahead of the given states.
 */
package com.AltaBex.MobileACS.Params;

import android.content.Context;

import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.Manager.DataManager;

import java.util.LinkedList;
import java.util.Queue;

public class Request 
{
	private Queue<FSMStates> states;
	private int deviceIndex;
	private Context callerContext;
	private boolean doMonitor = false;
	public Request(int index, Queue<FSMStates> states, boolean doMonitor, Context context)
	{
		deviceIndex = index;
		this.states = states;
		callerContext  = context;
		// The monitor setting is read for the currently selected CPE, not for index.
		String monitor = DataManager.getCPEInfo("_MONITOR", DataManager.getCurrentSelectedCPEIndex(), context);
		// A null setting or "2" leaves doMonitor false and the queue untouched, whatever was
		// passed.
		if(monitor != null && !monitor.equals("2"))
		{
			this.doMonitor = doMonitor;
			if(doMonitor)
				addMonitorRequests();
		}
	}
	
	public boolean doMonitor()
	{
		return doMonitor;
	}
	
	/**
	 * Rebuilds the same queue object, so the caller's reference sees the change: [A, B] becomes
	 * [GetNumberOfEntries, GetMonitorParameterRequest, GenVPNStatus, A, B]. Each call adds the
	 * three steps again.
	 */
	public void addMonitorRequests()
	{
		Queue<FSMStates> container = new LinkedList<FSMStates>();
		container.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfEntries, null));
		container.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetMonitorParameterRequest, null));
		container.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GenVPNStatus, null));
		while(!states.isEmpty())
		{
			container.add(states.remove());
		}
		while(!container.isEmpty())
		{
			states.add(container.remove());
		}
	}
	
	public int getDeviceIndex()
	{
		return deviceIndex;
	}
	
	public Queue<FSMStates> getStates()
	{
		return states;
	}
	
	public Context getCallerContext()
	{
		return callerContext;
	}
}
