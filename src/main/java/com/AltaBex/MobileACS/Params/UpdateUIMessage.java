/*
 * Carries a UI action to perform, whether the operation succeeded, and an optional text message.
 */
package com.AltaBex.MobileACS.Params;

import com.AltaBex.MobileACS.Constants;

public class UpdateUIMessage
{
	private Constants.UpdateUIAction action;
	private boolean operationSuccess;
	private String message;
	public UpdateUIMessage(Constants.UpdateUIAction action, boolean operationSuccess, String message)
	{
		this.message = message;
		this.action = action;
		this.operationSuccess = operationSuccess;
	}
	/**
	 * Leaves message null, so getMessage returns null for messages built this way.
	 */
	public UpdateUIMessage(Constants.UpdateUIAction action, boolean operationSuccess)
	{
		this.action = action;
		this.operationSuccess = operationSuccess;
	}
	public String getMessage()
	{
		return message;
	}
	public boolean isSuccessful()
	{
		return operationSuccess;
	}
	public Constants.UpdateUIAction getActionToDo()
	{
		return action;
	}
}
