/*
 * STAND-IN for the native UX engine, which can't be had here: a Robolectric shadow of
 * DrawLockScreen with only the natives that RenderView and ExternalUtils call. It renders nothing
 * of a UX: it reads a plain header (big-endian ints: version at byte 0, width at 4, height at 8,
 * transparent flag at 12, OpenGL flag at 16; a UX is at least 547 bytes, for the mode flag at
 * 543-546), calls the registered callbacks by reflection as the engine does, fills the bitmap with
 * one colour, and records every call as one line of text, readable through calls().
 */
package com.obvelia.ux.unlock;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Implements(DrawLockScreen.class)
public class ShadowDrawLockScreen
{
	static final int UX_MIN_SIZE = 547;

	private static final List<String> calls = new ArrayList<String>();
	private static final Set<Integer> handles = new HashSet<Integer>();
	private static String[] scriptCallback, cutOffsetCallback;
	private static int lastHandle;
	private static boolean changed;

	public static List<String> calls()
	{
		return calls;
	}

	/** Plays the UX script's side: the script of the latest start calls out with ret. */
	public static void sendFromUX(String ret) throws Exception
	{
		call(scriptCallback, lastHandle, ret);
	}

	private static void record(Object... args)
	{
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : arg);
		}
		calls.add(sb.toString());
		changed = true;
	}

	private static Object call(String[] callback, Object... args) throws Exception
	{
		Class<?> target = Class.forName(callback[0].replace('/', '.'));
		for (Method m : target.getMethods()) {
			if (m.getName().equals(callback[1]) && m.getParameterTypes().length == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(callback[0] + "." + callback[1]);
	}

	/** The registrations keep the class, in slash form, and the method. */
	private static String[] register(String name, int handle, String className, String methodName)
	{
		record(name, handle, className, methodName);
		return new String[] { className, methodName };
	}

	private static int start(byte[] ux)
	{
		if (ux == null || ux.length < UX_MIN_SIZE) {
			return 0;
		}
		ByteBuffer header = ByteBuffer.wrap(ux);
		int handle = ++lastHandle;
		try {
			Object cut = call(cutOffsetCallback, handle, header.getInt(0), header.getInt(4),
					header.getInt(8), header.getInt(12), header.getInt(16));
			record("CallBack", cut);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		handles.add(handle);
		return handle;
	}

	@Implementation
	protected static int EngineSetCallbackFunc(int handle, String className, String methodName)
	{
		scriptCallback = register("EngineSetCallbackFunc", handle, className, methodName);
		return 0;
	}

	@Implementation
	protected static int EngineSetCalCutOffestFunc(int handle, String className, String methodName)
	{
		cutOffsetCallback = register("EngineSetCalCutOffestFunc", handle, className, methodName);
		return 0;
	}

	@Implementation
	protected static int EngineSetGetObjectFunc(int handle, String className, String methodName)
	{
		register("EngineSetGetObjectFunc", handle, className, methodName);
		return 0;
	}

	@Implementation
	protected static int EngineStartFromBuffer(byte[] buffer, String name, int screenwidth, int screenheight)
	{
		record("EngineStartFromBuffer", buffer, name, screenwidth, screenheight);
		return start(buffer);
	}

	@Implementation
	protected static int EngineStart(String packageName, String appName, int screenwidth, int screenheight)
	{
		record("EngineStart", packageName, appName, screenwidth, screenheight);
		return start(Utils.getBytesFromUX(packageName));
	}

	@Implementation
	protected static int EngineStartBuffer(int left, int top, int width, int height, byte[] buffer,
			String name, int encType, int speed, int openGL)
	{
		record("EngineStartBuffer", left, top, width, height, buffer, name, encType, speed, openGL);
		return start(buffer);
	}

	@Implementation
	protected static int EngineRender(int handler, Bitmap buffer)
	{
		record("EngineRender", handler);
		fill(buffer);
		return 0;
	}

	/** The placeholder frame: one solid colour. */
	private static void fill(Bitmap buffer)
	{
		buffer.eraseColor(Color.rgb(0x20, 0x60, 0xC0));
		changed = false;
	}

	@Implementation
	protected static String EngineRenderArea(int handler, Bitmap buffer)
	{
		boolean dirty = changed;
		record("EngineRenderArea", handler);
		if (!handles.contains(handler)) {
			return "error: no engine " + handler;
		}
		fill(buffer);
		return dirty ? "0 0 " + buffer.getWidth() + " " + buffer.getHeight() : "0 0 0 0";
	}

	@Implementation
	protected static void EnginePushTPEvent(int handler, int x, int y, int what)
	{
		record("EnginePushTPEvent", handler, x, y, what);
	}

	@Implementation
	protected static void EngineSetLogLevel(int handler, int level)
	{
		record("EngineSetLogLevel", handler, level);
	}

	@Implementation
	protected static void EngineExit(int handle)
	{
		record("EngineExit", handle);
		handles.remove(handle);
	}

	@Implementation
	protected static int UpdateTime(int handler, String timetring)
	{
		record("UpdateTime", handler, timetring);
		return 0;
	}

	@Implementation
	protected static int UpdateInfo(int handler, String infoString)
	{
		record("UpdateInfo", handler, infoString);
		return 0;
	}

	@Implementation
	protected static int RestoreVlaue(int handler, String restoreinfo)
	{
		record("RestoreVlaue", handler, restoreinfo);
		return 0;
	}

	@Implementation
	protected static int InvokeJS(int handler, String luaStatement, int arg1)
	{
		record("InvokeJS", handler, luaStatement, arg1);
		return 0;
	}

	@Implementation
	protected static int InvokeJSWithString(int handler, String funcName, String arg)
	{
		record("InvokeJSWithString", handler, funcName, arg);
		return 0;
	}
}
