/*
 * Describes one step of a request sequence: the action to take, the request message to send and
 * the UI update to trigger. It also carries one optional extra, which depends on the constructor
 * used: a string argument, a first flag or a from-to pair. No setters exist, so each step is fixed
 * once built.
 */
package com.AltaBex.MobileACS.Params;

import android.util.Pair;

import com.AltaBex.MobileACS.Constants;

public class FSMStates
{
	private Constants.RequestMessages message;
	private Constants.Actions action;
	private Constants.UpdateUIAction UIAction;
	private String additionalArgument;
	private boolean first;
	private int from, to;
	/**
	 * Each constructor fills only its own extra; the rest keep defaults: additionalArgument null, first false,
	 * from and to 0.
	 */
	public FSMStates(Constants.Actions action, Constants.RequestMessages message, Constants.UpdateUIAction UIAction, String addition) {
		this.additionalArgument = addition;
		this.action = action;
		this.message = message;
		this.UIAction = UIAction;
	}
	
	public FSMStates(Constants.Actions action, Constants.RequestMessages message, Constants.UpdateUIAction UIAction, boolean first) {
		this.first = first;
		this.action = action;
		this.message = message;
		this.UIAction = UIAction;
	}
	
	public FSMStates(Constants.Actions action, Constants.RequestMessages message, Constants.UpdateUIAction UIAction, int from, int to)
	{
		this.from = from;
		this.to = to;
		this.action = action;
		this.message = message;
		this.UIAction = UIAction;
	}
	
	public boolean isFirst()
	{
		return first;
	}
	
	/**
	 * Builds a new boxed Pair on each call; a step made without from and to gives (0, 0).
	 */
	public Pair<Integer, Integer> getFromTo()
	{
		return new Pair<Integer, Integer>(from, to);
	}
	
	public Constants.UpdateUIAction getUIAction()
	{
		return UIAction;
	}
	
	public String getAdditionalArgument()
	{
		return additionalArgument;
	}
	
	/**
	 * Request uses this form with a null UI action for its three monitoring steps.
	 */
	public FSMStates(Constants.Actions action, Constants.RequestMessages message, Constants.UpdateUIAction UIAction)
	{
		this.UIAction = UIAction;
		this.action = action;
		this.message = message;
	}
	public Constants.Actions getAction()
	{
		return action;
	}
	public Constants.RequestMessages getMessage()
	{
		return message;
	}
}
