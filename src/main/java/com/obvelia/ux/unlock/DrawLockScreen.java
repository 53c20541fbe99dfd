/*
 * Declares the Java side of a rendering engine as static native methods, so every call here runs
 * in native code. Most calls take an int handle first; the EngineStart* methods take none and
 * return an int, and the GetUX* methods that take a byte array read values straight from that
 * buffer. Callers register Java callbacks by class and method name (ExternalUtils passes
 * slash-separated class paths), then start the engine, feed it keys, touches and info strings, and
 * render into an Android Bitmap.
 */
package com.obvelia.ux.unlock;

import android.graphics.Bitmap;

/**
 * Holds no state and is not final, so ExternalUtils can extend it and call these natives without
 * qualification.
 */
public class DrawLockScreen 
{
	/* set ux call back object*/
	public static native void setObject(int handler, Object ux_ui);
	
	/* call the method in Calback class*/ 
	public static native int EngineSetGetObjectFunc(int handle, String className, String methodName);
	

	
	/* Get Engine Info */ 
	public static native  String GetEngineInfo();
	
	/* Set the engine log level */
	public static native void EngineSetLogLevel(int handler,int level);

	/* Set the color key */
	public static native void EngineSetColorKey(int handler, int key, int mode);
	
	/* Render media elements from engine to a screen buffer. */
	public static native int EngineRender(int handler, Bitmap buffer);
	
	/* Push one device key to the engine. */
	public static native void EnginePushKey(int handler, int keyvalue);

	/* Push one touch event to the engine. */
	public static native void EnginePushTPEvent(int handler, int x, int y, int what);
	
	/* Start engine from a UX file. */
	public static native int EngineStartFile(int viewWidth, int viewHeight,int deviceoritation,String mountName, String uxName, int sdk_version, int width, int height, int channleMode);
	
	/* Start engine from a UX buffer. */
	public static native int EngineStartBuffer(int left, int top, int width, int height, byte[] buffer, String name, int encType, int speed, int openGL);
	
	/* Restart engine. */
	
	public static native void EngineRestart(int handler);
	
	/* Pause the engine. */
	public static native void EnginePause(int handler);
	
	/* Update time refresh, input one time string. */
	public static native int UpdateTime(int handler,String timetring);
	
	/* Restore value refresh. */
	public static native int RestoreVlaue(int handler,String restoreinfo);
	
	/* Update information refresh, such as system information. */
	public static native int UpdateInfo(int handler, String infoString);
	
	/* Call a JS function in the engine with one int argument. */
	public static native int InvokeJS(int handler,String luaStatement, int arg1);	
	
	/**
	 * Variant of InvokeJS that passes a byte array instead of one int argument.
	 */
	public static native int InvokeJSWithData(int handler,String funcName, byte[] buf);
	
	/**
	 * Takes a rectangle as left, right, width and height plus the raw bytes for it;
	 * SetElmDataByBuffer has the same shape with x and y first.
	 */
	public static native int SetElmData(int handler, int left, int right, int width, int height, byte[] buf);
	
	/**
	 * Bitmap form: only the origin is passed, the size travels with the Bitmap itself.
	 */
	public static native int SetElmDataByBitmap(int handler,int x, int y, Bitmap bit);
	
	public static native int SetElmDataByBuffer(int handler,int x, int y, int width, int height, byte[] buf);
	/**
	 * Looks a file up by module name and path under the given handle and returns its bytes.
	 */
	public static native  byte[]  GetUXFileData(int handler, String moduleName, String filePath);
	/**
	 * Takes no handle; reads filePath out of the tpuf array, with unZipLen passed alongside.
	 */
	public static native  byte[]  GetUXFileDataFromBuffer(int unZipLen, byte[] tpuf, String filePath);
	// 设置回调函数
	public static native int EngineSetCallbackFunc(int handle, String className, String methodName);
	public static native void EngineExit(int handle);
	
	/**
	 * These two read a raw buffer rather than a handle, so they can be called before any start
	 * method; UXObject keeps matching int flags.
	 */
	public static native int GetUXSupportTransparent(byte[] buffer);
	public static native int GetUXNeedOpenGL(byte[] buffer);
	
	public static native int EngineSetCalCutOffestFunc(int handle,String className, String methodName );
	/**
	 * Start variant keyed by package and app name that takes only the screen size, unlike
	 * EngineStartFile.
	 */
	public static native int EngineStart(String packageName,String appName,int screenwidth,int screenheight);
	
	/**
	 * Same inputs as EngineRender but returns a String rather than an int.
	 */
	public static native String EngineRenderArea(int handler, Bitmap buffer);
	
	/**
	 * Handle-based size and feature queries; GetUXWidth and GetUXHeight below take a buffer
	 * instead.
	 */
	public static native int GetHeight(int handler);
	public static native int GetWidth(int handler);
	public static native int GetTransparent(int handler);
	public static native int GetOpenGL(int handler); 
	
	public static native int InvokeJSWithString(int handler, String funcName, String arg);
	/**
	 * Buffer start that takes only the screen size, without EngineStartBuffer's position, size
	 * and OpenGL arguments.
	 */
	public static native int EngineStartFromBuffer(byte[] buffer,String name,int screenwidth,int screenheight);
	
	
	
	
	// 补充的接口函数
	public static native  String GetUXKey(byte[] buf);
	public static native  int GetUXWidth(byte[] buf);
	public static native  int GetUXHeight(byte[] buf);
	
	public static native String GetUXCreator(int handle); 
	public static native String GetUXCreateTime(int handle);
	public static native  int GetUXVersion(int handle);
	/**
	 * Content size is asked per module name, while GetWidth and GetHeight take only the handle.
	 */
	public static native  int GetUXContentWidth(int handle, String moduleName);
	public static native  int GetUXContentHeight(int handle,  String moduleName);
	
}
