package com.obvelia.ux.unlock;

import android.app.Activity;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Test UX files in the stand-in's header layout, and a JSCallback that writes down what it hears. */
class TestUX implements JSCallback
{
	final List<String> heard = new ArrayList<String>();

	static byte[] ux(int version, int width, int height, int transparent, int openGL, int mode)
	{
		ByteBuffer ux = ByteBuffer.allocate(ShadowDrawLockScreen.UX_MIN_SIZE);
		ux.putInt(version).putInt(width).putInt(height).putInt(transparent).putInt(openGL);
		return ux.putInt(543, mode).array();
	}

	static Activity activity()
	{
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A RenderView as an app makes it: in an activity, the content view, started. */
	RenderView started(int version) throws Exception
	{
		return started(ux(version, 480, 854, 0, 0, 0));
	}

	RenderView started(byte[] file) throws Exception
	{
		Activity activity = activity();
		RenderView view = new RenderView(activity, file, this, ActionType.ACTION_JS_INVOKED);
		activity.setContentView(view);
		view.startEngine();
		return view;
	}

	public void JS_StartThirdApp(String packageName)
	{
		heard.add("JS_StartThirdApp " + packageName);
	}

	public void JS_PlayMedia(String mediaName, int type)
	{
		heard.add("JS_PlayMedia " + mediaName + " " + type);
	}

	public void JS_SavedValue(String value)
	{
		heard.add("JS_SavedValue " + value);
	}

	public void JS_StartCommonFunc(String value)
	{
		heard.add("JS_StartCommonFunc " + value);
	}
}
