/*
 * The broadcast action on which a RenderView listens for the UX script's calls.
 */
package com.obvelia.ux.unlock;

public enum ActionType
{
	ACTION_JS_INVOKED("com.obvelia.ux.unlock.action.JS_INVOKED");

	private final String action;

	ActionType(String action)
	{
		this.action = action;
	}

	public String Value()
	{
		return action;
	}
}
