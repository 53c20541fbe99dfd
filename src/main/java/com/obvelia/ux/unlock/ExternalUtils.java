/*
 * Hides the handle argument of the native callback registrations: each helper passes 0 as the
 * handle and fixed RenderView method names in slash-separated class form. initEngineCallback
 * performs all three registrations in one call.
 */
package com.obvelia.ux.unlock;

import android.util.Log;

/**
 * Define external interfaces here. It will help to hide the unimportant interface to user.
 *
 */

public final class ExternalUtils extends DrawLockScreen 
{
	private final static String TAG = "ExternalUtils";
	
	/**
	 * Registers any class and method as the callback, still with handle 0.
	 */
	public static int EngineSetCallbackFunc(String classname, String methodName ) {
		
		return EngineSetCallbackFunc(0, classname, methodName);
		
	}
	
	public static void initEngineCallback()
	{
		/* Set Engine Call Back Function */
		EngineSetCallbackFunc();
        /* set cuton function*/
		EngineSetCalCutOffestFunc();
		// Each registration returns an int result, which initEngineCallback discards.
		EngineSetGetObjectFunc();
	}
	
	/**
	 * Register RenderView.UXLaunch as the engine call back function.
	 */
	static int EngineSetCallbackFunc( )
	{
		return EngineSetCallbackFunc(0,"com/obvelia/ux/unlock/RenderView","UXLaunch");
	}
	
	/**
	 * Register RenderView.CallBack as the cutoff offset call back function.
	 */
	
	static int EngineSetCalCutOffestFunc( )
	{
		return EngineSetCalCutOffestFunc(0,"com/obvelia/ux/unlock/RenderView","CallBack");
	}
	
    static int EngineSetGetObjectFunc( )
	{
		return EngineSetGetObjectFunc(0,"com/obvelia/ux/unlock/RenderView","getObject");
	}

	/**
	 * Default call back function; only logs that a real call back must be set.
	 */
	public static void UXLaunch( int handler, String ret )
	{
		// Logs an error and ignores both arguments.
		Log.e(TAG, "Must set the class Name and Method Name at EngineSetCallbackFunc");
	}
	


}
