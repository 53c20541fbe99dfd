/*
 * The library's caller: plays the UX in res/raw/demo.ux full screen, feeds it the time and the
 * phone's shakes, and shows what the UX's script asks for.
 */
package com.obvelia.ux.unlock.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.obvelia.ux.unlock.ActionType;
import com.obvelia.ux.unlock.JSCallback;
import com.obvelia.ux.unlock.RenderCondition;
import com.obvelia.ux.unlock.RenderView;
import com.obvelia.ux.unlock.ShakeListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Plays a UX raw resource full screen as the activity's content and serves as its script's
 * callback, where each JS_ method only shows a toast naming the call. onCreate starts the engine,
 * sets the render state to start and pushes the current time; shakes are forwarded to the view
 * through the listener, whose onResume and onPause follow the activity's. onDestroy stops
 * rendering, and engine exceptions are shown as toasts rather than thrown.
 */
public class ExampleActivity extends Activity implements JSCallback
{
	private RenderView renderView;
	private ShakeListener shakeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The view hears the script's calls on the ACTION_JS_INVOKED broadcast action and hands
		// them to this activity.
		renderView = new RenderView(this, R.raw.demo, this, ActionType.ACTION_JS_INVOKED);
		setContentView(renderView);
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener((x, y, shake) -> {
			try {
				renderView.shakeView(x, y, shake);
			} catch (Exception e) {
				show(e.toString());
			}
		});
		try {
			renderView.startEngine();
			renderView.setRenderState(RenderCondition.RENDER_START);
			// "17:24:25 2012/4/8 0": time, date and day of the week, 0 for Sunday
			Calendar now = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6;
			// %1$t reuses the one Calendar for every time field.
			renderView.updateTime(String.format(Locale.US, "%1$tH:%1$tM:%1$tS %1$tY/%1$tm/%1$td %2$d",
					now, now.get(Calendar.DAY_OF_WEEK) - 1));
		} catch (Exception e) {
			show(e.toString());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		shakeListener.onResume();
	}

	@Override
	protected void onPause()
	{
		shakeListener.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		try {
			// Stops the render loop before super.onDestroy tears the activity down.
			renderView.setRenderState(RenderCondition.RENDER_STOP);
		} catch (Exception e) {
			show(e.toString());
		}
		super.onDestroy();
	}

	private void show(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void JS_StartThirdApp(String packageName)
	{
		show("start app " + packageName);
	}

	public void JS_PlayMedia(String mediaName, int type)
	{
		show("play " + mediaName + " (" + type + ")");
	}

	public void JS_SavedValue(String value)
	{
		show("saved " + value);
	}

	public void JS_StartCommonFunc(String value)
	{
		show("common function " + value);
	}
}
