/*
 * Exercises RenderView against ShadowDrawLockScreen, which writes each native call down as one
 * line: the call's name, then its arguments. Each test builds a header-only UX with TestUX, starts
 * a view on it and compares three things: the recorded lines, the engine's bitmap, and what the
 * TestUX callback heard. The handle counter is static and keeps rising from test to test, so
 * engineCalls rewrites the handle as # to keep the expected lists fixed. The record is cleared
 * before each test, and @After stops any view that has an engine so the engine exits.
 */
package com.obvelia.ux.unlock;

import static com.obvelia.ux.unlock.ShadowDrawLockScreen.calls;
import static com.obvelia.ux.unlock.ShadowDrawLockScreen.sendFromUX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RenderViewTest
{
	/**
	 * The shared callback; its heard list collects the script calls that reach the app during one
	 * test.
	 */
	private final TestUX ux = new TestUX();
	private RenderView view;

	@Before
	public void clearEngineRecord()
	{
		// The record is static and outlives a test, so it is emptied first.
		calls().clear();
	}

	@After
	public void stopEngine() throws Exception
	{
		// A view that was built but whose engine is still null has nothing to stop.
		if (view != null && view.getUXEngine() != null) {
			view.setRenderState(RenderCondition.RENDER_STOP);
		}
	}

	/** What reached the engine, with its handle written as #. */
	private List<String> engineCalls()
	{
		List<String> lines = new ArrayList<String>();
		for (String line : calls()) {
			// Only a handle standing right after the call name is rewritten, and \b keeps handle 1
			// from matching the start of 12. With handle 7, "EngineRender 7" becomes "EngineRender
			// #".
			lines.add(line.replaceFirst("^(\\w+) " + view.getUXEngine().getStartRet() + "\\b", "$1 #"));
		}
		return lines;
	}

	/** A canvas that writes down what is drawn on it. */
	static class DrawnCanvas extends Canvas
	{
		/**
		 * Each drawBitmap adds two entries, the bitmap and then its matrix. So for the first
		 * drawing, index 0 is the bitmap and index 1 its matrix.
		 */
		final List<Object> drawn = new ArrayList<Object>();

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint)
		{
			drawn.add(bitmap);
			drawn.add(matrix);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint)
		{
			drawn.add(text);
		}
	}

	// job 2
	@Test
	public void playsFromABufferAndThrowsWhenTheEngineRefusesIt() throws Exception
	{
		// 100 bytes is under the 547 the engine reads. The start returns 0 and startEngine throws.
		RenderView refused = new RenderView(TestUX.activity(), new byte[100], ux, ActionType.ACTION_JS_INVOKED);
		assertThrows(Exception.class, refused::startEngine);

		view = ux.started(1);
		assertTrue(calls().contains("EngineStartFromBuffer byte[547] 123456789012345 1 2"));
		assertEquals(1, view.getUXEngine().getVersion());
		// The cut comes from the header whatever the version: -(854 - 800) / 2 = -27, as in
		// version 2.
		assertEquals(-27, view.getUXEngine().getTopSide());
	}

	// job 3, with a mode-1 UX: calcCutMode
	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void playsFromAFileAndReadsItsModeFlag() throws Exception
	{
		// Given a path, the view starts with EngineStart, and the engine reads the file back from
		// that path.
		File file = File.createTempFile("mode1", ".ux");
		file.deleteOnExit();
		// The mode flag is the int at byte 543, here 1.
		Files.write(file.toPath(), TestUX.ux(2, 480, 854, 0, 0, 1));
		view = new RenderView(TestUX.activity(), file.getPath(), ux, ActionType.ACTION_JS_INVOKED);
		view.startEngine();

		assertTrue(calls().contains("EngineStart " + file.getPath() + " 123456789012345 1 2"));
		// the 2/3 scale leaves 854 - 720 rows over; calcCut would cut half of them
		assertEquals(-134, view.getUXEngine().getTopSide());
	}

	// job 4
	@Test
	public void startsWithTheAppsEngineSettings()
	{
		view = new RenderView(TestUX.activity(), TestUX.ux(2, 480, 854, 0, 0, 0), ux, ActionType.ACTION_JS_INVOKED);
		List<RenderView.UXEngine> called = new ArrayList<RenderView.UXEngine>();
		view.setEngineCallBack(called::add);
		// The recorded line shows 5 and 7 passed as EngineStartBuffer's left and top.
		RenderView.UXEngine settings = new RenderView.UXEngine(null, 5, 7, 40);
		view.startEngine(settings);

		assertTrue(calls().contains("EngineStartBuffer 5 7 0 0 byte[547] 123456789012345 1 2 0"));
		// The engine callback hears the settings object once, and the view keeps that same object
		// as its engine.
		assertEquals(List.of(settings), called);
		assertSame(settings, view.getUXEngine());
	}

	/**
	 * Clears the invalidation flag, waits 200 ms, then runs the main looper's due tasks. The
	 * result is true only if the view invalidated itself in that window, that is, if its refresh
	 * timer is running.
	 */
	private boolean refreshedOnTimer() throws InterruptedException
	{
		shadowOf(view).clearWasInvalidated();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(view).wasInvalidated();
	}

	// job 5
	@Test
	public void renderLoopRefreshesDrawsPausesAndStops() throws Exception
	{
		view = ux.started(2);
		RenderView.UXEngine engine = view.getUXEngine();
		view.setRenderScale(0.5f, 0.5f);
		view.setRenderScale(0.5f, 0.5f); // replaces the scale, not compounds it
		view.setRenderState(RenderCondition.RENDER_START);
		// RENDER_START keeps invalidating the view on a timer.
		assertTrue(refreshedOnTimer());

		DrawnCanvas canvas = new DrawnCanvas();
		// The draw renders a frame into the engine's bitmap with EngineRender, then draws that
		// bitmap through the scale matrix.
		view.draw(canvas);
		assertEquals("EngineRender #", engineCalls().get(engineCalls().size() - 1));
		assertSame(engine.getmBitmap(), canvas.drawn.get(0));
		float[] matrix = new float[9];
		((Matrix) canvas.drawn.get(1)).getValues(matrix);
		assertEquals(0.5f, matrix[Matrix.MSCALE_X], 0);
		assertEquals(0.5f, matrix[Matrix.MSCALE_Y], 0);

		view.setRenderState(RenderCondition.RENDER_PAUSE);
		// After RENDER_PAUSE, no refresh arrives within the 200 ms.
		assertFalse(refreshedOnTimer());

		view.setRenderState(RenderCondition.RENDER_STOP);
		// RENDER_STOP exits the engine under its own handle and recycles the bitmap.
		assertTrue(calls().contains("EngineExit " + engine.getStartRet()));
		assertTrue(engine.getmBitmap().isRecycled());
	}

	/**
	 * Subclasses RenderView only to reach renderBitmap and read its return code.
	 */
	static class DirtyAreaView extends RenderView
	{
		DirtyAreaView(Context context, JSCallback callback)
		{
			super(context, TestUX.ux(2, 480, 854, 0, 0, 0), callback, ActionType.ACTION_JS_INVOKED);
		}

		int render()
		{
			return renderBitmap();
		}
	}

	// job 6
	@Test
	public void dirtyAreaRendering() throws Exception
	{
		DirtyAreaView dirty = new DirtyAreaView(TestUX.activity(), ux);
		view = dirty;
		// The option is set before startEngine and holds only for this view.
		dirty.useDirtyArea();
		dirty.startEngine();
		// Right after the start, the record has marked a change, so EngineRenderArea reports "0 0
		// 480 854" and the code is 1. That fill clears the mark, so the next call gets "0 0 0 0"
		// and 0.
		assertEquals(1, dirty.render());
		assertEquals("0 0 480 854", dirty.getUXEngine().getDirtyRet());
		assertEquals(0, dirty.render());
		// The engine exits behind the view's back, so the next area render meets an unknown
		// handle, gets an error string, and the code is -1.
		ExternalUtils.EngineExit(dirty.getUXEngine().getStartRet());
		assertEquals(-1, dirty.render());
		dirty.setRenderState(RenderCondition.RENDER_STOP);

		// the next view starts without the option
		dirty = new DirtyAreaView(TestUX.activity(), ux);
		view = dirty;
		dirty.startEngine();
		// Without the option, renderBitmap takes the plain render path and returns 2.
		assertEquals(2, dirty.render());
	}

	/**
	 * A single-pointer event at x, y.
	 */
	private static MotionEvent touch(int action, float x, float y)
	{
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	/**
	 * Two pointers, ids 0 and 1, both at 0, 0, in one ACTION_MOVE.
	 */
	private static MotionEvent twoFingers()
	{
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// job 7: a 240 x 427 UX on 480 x 800 is scaled by 2, with 13 rows cut at the top
	@Test
	public void touchesReachTheUXScaledAndOffset() throws Exception
	{
		// Worked example: (100, 60) becomes (100 / 2, 60 / 2 + 13) = (50, 43), and (120, 80)
		// becomes (60, 53).
		view = ux.started(TestUX.ux(2, 240, 427, 0, 0, 0));
		List<MotionEvent> heard = new ArrayList<MotionEvent>();
		view.setTouchListener(heard::add);
		calls().clear();
		MotionEvent[] events = { touch(MotionEvent.ACTION_DOWN, 100, 60), touch(MotionEvent.ACTION_MOVE, 120, 80),
				touch(MotionEvent.ACTION_CANCEL, 120, 80), touch(MotionEvent.ACTION_DOWN, 100, 60), twoFingers(),
				touch(MotionEvent.ACTION_MOVE, 120, 80), touch(MotionEvent.ACTION_UP, 120, 80) };
		for (MotionEvent event : events) {
			view.onTouchEvent(event);
		}

		// DOWN reaches the engine as 0, MOVE as 2, and both CANCEL and UP as 1. The two-finger
		// event is not passed on, and neither is the MOVE that follows it before UP.
		assertEquals(List.of("EnginePushTPEvent # 50 43 0", "EnginePushTPEvent # 60 53 2",
				"EnginePushTPEvent # 60 53 1", "EnginePushTPEvent # 50 43 0", "EnginePushTPEvent # 60 53 1"),
				engineCalls());
		// The touch listener hears all seven events, including the two the engine never gets.
		assertEquals(List.of(events), heard);
	}

	/**
	 * Runs one fixed sequence of phone-state calls on a view of the given version. It returns what
	 * reached the engine before the view was stopped.
	 */
	private List<String> phoneState(int version) throws Exception
	{
		view = ux.started(version);
		calls().clear();
		view.updateTime("17:24:25 2012/4/8 0");
		view.setCountOfCallAndSms(3, 2);
		view.updateDay(5);
		view.draw(new DrawnCanvas());
		view.setModeData("4");
		view.mute();
		view.resetView();
		List<String> reached = engineCalls();
		view.setRenderState(RenderCondition.RENDER_STOP);
		return reached;
	}

	// job 8: the time waits for the next draw
	@Test
	public void phoneStateReachesTheUXInItsVersionsForm() throws Exception
	{
		// In version 1, each count goes as UpdateInfo plus a NotifySet call. Mute and reset become
		// NotifyTouch with fixed values. The time reaches UpdateTime only at the draw, just before
		// EngineRender.
		assertEquals(List.of("UpdateInfo # 0 3 32", "InvokeJS # NotifySetMail 3", "UpdateInfo # 0 2 31",
				"InvokeJS # NotifySetPhone 2", "InvokeJS # NotifySetDay 5", "UpdateTime # 17:24:25 2012/4/8 0",
				"EngineRender #", "InvokeJS # NotifySetModeData 4", "InvokeJS # NotifyTouch 553648128",
				"InvokeJS # NotifyTouch 419430400"), phoneState(1));
		// Version 2 first sends both counts together as "3;2;". The time is reordered to year,
		// month, day, hour, minute, second and weekday: "2012;4;8;17;24;25;0;". Mute and reset
		// have calls of their own.
		assertEquals(List.of("InvokeJSWithString # NotifyMailAndCall 3;2;", "UpdateInfo # 0 3 32",
				"InvokeJS # NotifySetMail 3", "UpdateInfo # 0 2 31", "InvokeJS # NotifySetPhone 2",
				"InvokeJS # NotifySetDay 5", "InvokeJSWithString # NotifyDate 2012;4;8;17;24;25;0;", "EngineRender #",
				"InvokeJS # NotifySetModeData 4", "InvokeJS # NotifyUXMute 0", "InvokeJS # NotifyUXReset 0"),
				phoneState(2));
	}

	// job 9: shakeView's half
	@Test
	public void shakesReachTheUXInItsVersionsForm() throws Exception
	{
		view = ux.started(1);
		calls().clear();
		view.shakeView(5, 3, 0);
		view.shakeView(5, 3, 1);
		// In version 1, every shake sends AnalyzeData, with the same value for the same x and y.
		// Flag 1 adds NotifySnake and NotifyTouch after it.
		assertEquals(List.of("InvokeJS # AnalyzeData 12293", "InvokeJS # AnalyzeData 12293",
				"InvokeJS # NotifySnake 0", "InvokeJS # NotifyTouch -939524096"), engineCalls());
		view.setRenderState(RenderCondition.RENDER_STOP);

		view = ux.started(2);
		calls().clear();
		view.shakeView(5, 3, 1);
		// Version 2 sends one call, "x;y;flag;".
		assertEquals(List.of("InvokeJSWithString # NotifyUXShake 5;3;1;"), engineCalls());
	}

	/**
	 * A fresh TestUX, so heard holds only what this view's script sent. Each ret is played as a
	 * call from the script.
	 */
	private List<String> heardFrom(int version, String... rets) throws Exception
	{
		TestUX app = new TestUX();
		view = app.started(version);
		for (String ret : rets) {
			sendFromUX(ret);
		}
		view.setRenderState(RenderCondition.RENDER_STOP);
		return app.heard;
	}

	// job 10
	@Test
	public void scriptCallsReachTheAppByUXVersion() throws Exception
	{
		// Version 1 takes "thirdmarket:" as a prefix. setValue reports the value with three saved
		// numbers, 0 while none was set, and a bare "lockscreen" becomes a common function.
		assertEquals(List.of("JS_StartThirdApp com.x", "JS_SavedValue v;0 0 0", "JS_StartCommonFunc lockscreen"),
				heardFrom(1, "thirdmarket:com.x", "setValue[v]", "lockscreen"));
		// Version 2 uses name[arg]. playMedia splits its argument at the comma into a name and an
		// int type, and setValue reports the value alone.
		assertEquals(List.of("JS_StartThirdApp com.x", "JS_SavedValue v", "JS_StartCommonFunc camera",
				"JS_PlayMedia song.mp3 1"),
				heardFrom(2, "startThirdApp[com.x]", "setValue[v]", "startCommonFunc[camera]", "playMedia[song.mp3,1]"));
	}

	// job 10: a URI opens the app where it is installed, else a viewer; debug text is drawn over the view
	@Test
	public void scriptOpensURIsAndDrawsDebugText() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		view = ux.started(2);
		// The argument is url||package. An installed package has its launch activity started;
		// otherwise an ACTION_VIEW on the url is started.
		sendFromUX("startBrowser[http://x.org||com.obvelia.ux.unlock.example]");
		assertEquals("com.obvelia.ux.unlock.example.ExampleActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		sendFromUX("startBrowser[http://x.org||no.such.app]");
		Intent viewer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.parse("http://x.org"), viewer.getData());

		// The debug text is kept and drawn over the view at the next draw.
		sendFromUX("debug[hello]");
		DrawnCanvas canvas = new DrawnCanvas();
		view.draw(canvas);
		assertTrue(canvas.drawn.contains("hello"));
	}

	// job 11
	@Test
	public void scriptBroadcastsReachTheAppUntilTheViewStops() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		view = ux.started(2);
		// The Engine_Ret extra carries the same text the script callback would get.
		Intent call = new Intent(ActionType.ACTION_JS_INVOKED.Value()).putExtra(RenderView.Engine_Ret,
				"startThirdApp[com.x]");
		app.sendBroadcast(call);
		// The broadcast is delivered on the main looper and handled like a script call.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("JS_StartThirdApp com.x"), ux.heard);

		view.setRenderState(RenderCondition.RENDER_STOP);
		// RENDER_STOP unregisters the receiver, so later broadcasts reach nothing.
		assertFalse(shadowOf(app).hasReceiverForIntent(call));
	}

	// job 12
	@Test
	public void savedStateComesBackAndEmptyRestoresTheDefaults() throws Exception
	{
		// The count and the two data values stored before setValue come back after the value and a
		// ';'.
		assertEquals(List.of("JS_SavedValue abc;4 5 6"),
				heardFrom(1, "setDataCount[4]", "saveDataOne[5]", "saveDataTwo[6]", "setValue[abc]"));
		view = ux.started(1);
		calls().clear();
		// A single string is split at ';' into the RestoreVlaue text and three numbers sent by
		// InvokeJS. An empty string restores "0" and three zeros. The four-argument form sends its
		// numbers as strings.
		view.restoreValue("abc;4 5 6");
		view.restoreValue("");
		view.restoreValue("abc", "4", "5", "6");
		assertEquals(List.of("RestoreVlaue # abc", "InvokeJS # NotifySetCount 4", "InvokeJS # NotifySetDataOne 5",
				"InvokeJS # NotifySetDataTwo 6", "RestoreVlaue # 0", "InvokeJS # NotifySetCount 0",
				"InvokeJS # NotifySetDataOne 0", "InvokeJS # NotifySetDataTwo 0", "RestoreVlaue # abc",
				"InvokeJSWithString # NotifySetCount 4", "InvokeJSWithString # NotifySetDataOne 5",
				"InvokeJSWithString # NotifySetDataTwo 6"), engineCalls());
		view.setRenderState(RenderCondition.RENDER_STOP);

		view = ux.started(2);
		calls().clear();
		view.restoreValue("abc");
		view.restoreValue("");
		view.restoreValue("4 5 6", "", "", "");
		// Version 2 sends one NotifyRecord: the string whole, "0,0 0 0 " for an empty one, and
		// "4;5;6;" for the four-argument call here.
		assertEquals(List.of("InvokeJSWithString # NotifyRecord abc", "InvokeJSWithString # NotifyRecord 0,0 0 0 ",
				"InvokeJSWithString # NotifyRecord 4;5;6;"), engineCalls());
	}

	// job 13
	@Test
	public void reportsTheUXsValuesAndSetsTheLogLevel() throws Exception
	{
		// A header with the transparent and OpenGL flags both set to 1.
		byte[] file = TestUX.ux(2, 480, 854, 1, 1, 0);
		view = ux.started(file);
		assertEquals(480, view.getUXWidth());
		assertEquals(854, view.getUXHeight());
		assertEquals(1, view.getUXTransparent());
		assertEquals(1, view.getUXOpenGL());
		assertEquals(2, view.getUXEngine().getVersion());
		assertEquals(Bitmap.Config.ARGB_8888, view.getUXEngine().getmBitmap().getConfig());
		// The view keeps the very array it was given, not a copy.
		assertSame(file, view.getUXObject().getUx_buffer());

		calls().clear();
		view.setLogState(true);
		view.setLogState(false);
		// true sets level 1 and false sets level 0.
		assertEquals(List.of("EngineSetLogLevel # 1", "EngineSetLogLevel # 0"), engineCalls());
	}

	/**
	 * A target for EngineSetCallbackFunc. The engine finds callbacks by reflection among public
	 * methods and calls them statically with the handle and the ret text.
	 */
	public static class Script
	{
		static final List<String> heard = new ArrayList<String>();

		public static void onScript(int handle, String ret)
		{
			heard.add(handle + " " + ret);
		}
	}

	// job 14
	@Test
	public void theEngineCallsTheRegisteredCallbacks() throws Exception
	{
		view = ux.started(2);
		// Starting registers three static methods of RenderView with the engine: UXLaunch for
		// script calls, CallBack for the cut offset, and getObject.
		assertTrue(calls().containsAll(List.of("EngineSetCallbackFunc 0 com/obvelia/ux/unlock/RenderView UXLaunch",
				"EngineSetCalCutOffestFunc 0 com/obvelia/ux/unlock/RenderView CallBack",
				"EngineSetGetObjectFunc 0 com/obvelia/ux/unlock/RenderView getObject")));

		// Re-registering sends the script's next call to Script.onScript instead of the view.
		ExternalUtils.EngineSetCallbackFunc("com/obvelia/ux/unlock/RenderViewTest$Script", "onScript");
		sendFromUX("hello");
		assertEquals(List.of(view.getUXEngine().getStartRet() + " hello"), Script.heard);

		// With ExternalUtils.UXLaunch registered as the target, the call is logged as an error and
		// dropped, so neither Script nor ux hears it.
		ExternalUtils.EngineSetCallbackFunc("com/obvelia/ux/unlock/ExternalUtils", "UXLaunch");
		sendFromUX("hello");
		assertEquals("Must set the class Name and Method Name at EngineSetCallbackFunc",
				ShadowLog.getLogsForTag("ExternalUtils").get(0).msg);
		assertEquals(1, Script.heard.size());
		assertTrue(ux.heard.isEmpty());
	}

	@Test
	public void callsBeforeStartUnknownVersionsMalformedCallsAndRepeatsAreRefused() throws Exception
	{
		view = new RenderView(TestUX.activity(), TestUX.ux(2, 480, 854, 0, 0, 0), ux, ActionType.ACTION_JS_INVOKED);
		// A script call before startEngine reaches no callback.
		sendFromUX("startThirdApp[com.before]");

		// Under an unknown version 3, each of these calls throws and script calls are ignored.
		view = ux.started(3);
		assertThrows(Exception.class, view::mute);
		assertThrows(Exception.class, view::resetView);
		assertThrows(Exception.class, () -> view.shakeView(1, 2, 0));
		assertThrows(Exception.class, () -> view.setModeData("1"));
		assertThrows(Exception.class, () -> view.restoreValue(""));
		sendFromUX("startThirdApp[com.unknown]");
		view.setRenderState(RenderCondition.RENDER_STOP);

		assertEquals(List.of("JS_StartCommonFunc flash"),
				heardFrom(2, "startThirdApp", "startCommonFunc[flash]", "startCommonFunc[flash]"));
		// heardFrom used its own TestUX, so ux holds only the calls made before the start and
		// under version 3, and none arrived.
		assertTrue(ux.heard.isEmpty());
	}
}
