/*
 * Runs ExampleActivity through Robolectric on a 480 x 800 mdpi screen and follows its RenderView
 * from start to stop. The engine starts from the raw demo buffer, and the UX's header values reach
 * the view and its bitmap. The cut offset the view computes is handed back to the engine.
 * Destroying the activity exits the engine under the handle the start returned.
 */
package com.obvelia.ux.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.obvelia.ux.unlock.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ExampleAppTest
{
	// job 1: the example app plays res/raw/demo.ux (version 2, 480 x 854) on a 480 x 800 screen
	@Test
	public void exampleAppPlaysItsRawUX()
	{
		ActivityController<ExampleActivity> app = Robolectric.buildActivity(ExampleActivity.class).setup();
		// The RenderView is the content frame's first child because onCreate passed it to
		// setContentView.
		RenderView view = (RenderView) ((ViewGroup) app.get().findViewById(android.R.id.content)).getChildAt(0);
		RenderView.UXEngine engine = view.getUXEngine();

		assertTrue(ShadowDrawLockScreen.calls().contains("EngineStartFromBuffer byte[547] 123456789012345 1 2"));
		assertEquals(2, engine.getVersion());
		assertEquals(480, view.getUXWidth());
		assertEquals(854, view.getUXHeight());
		assertEquals(480, engine.getmBitmap().getWidth());
		assertEquals(854, engine.getmBitmap().getHeight());
		// calcCut: 480 x 800 scales the 854 rows by 1 and centres them, (854 - 800) / 2 cut at the top
		assertEquals(-27, engine.getTopSide());
		// The cut-offset callback's return value is written down after "CallBack". It carries the
		// same -27 that getTopSide reports.
		assertTrue(ShadowDrawLockScreen.calls().contains("CallBack 0 -27"));

		// Destroying the activity runs onDestroy, whose RENDER_STOP exits the engine.
		app.pause().stop().destroy();
		assertTrue(ShadowDrawLockScreen.calls().contains("EngineExit " + engine.getStartRet()));
	}
}
