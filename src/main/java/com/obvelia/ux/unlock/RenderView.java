/*
 * Hosts a native UX rendering engine, reached through ExternalUtils, inside an Android View, and
 * relays the engine's script calls to a JSCallback. A constructor loads the UX content into the
 * static ux_object, records the broadcast action and registers a receiver. startEngine then
 * obtains the engine handle and starts a TimerClock thread that posts to refreshHandler every
 * mEngine.rate milliseconds, so handleMessage calls invalidate and onDraw renders into
 * mEngine.mBitmap and draws it through matrix. Engine results arrive through the static CallBack
 * and UXLaunch, jsListener or broadcasts, and all funnel into dispatchFunc, which routes on the
 * string prefix and on mEngine.version. The engine, UX object, scales, context and current
 * instance are static, so the most recently constructed view owns them.
 */
package com.obvelia.ux.unlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: View with UX-Engine
 * 
 */
public class RenderView extends View implements Handler.Callback {

    /**
     * Latest constructed instance: each constructor clears it and init sets it to this, and the
     * static UXLaunch dispatches through it.
     */
    private static RenderView mRenderView;

    public static final String TAG = "RenderView";

    /** permission for JS-invoked broadcasts */
    public static final String PERMISSION_JS_INVOKED = "ki.tp.permission.JS_INVOKED";

    /** engine result */
    public static final String Engine_Ret = "Eng_Ret";

    /** engine address */
    public static final String Engine_Addr = "Eng_Addr";

    /** engine initialization startup parameters */
    public static final int TYPE_ENGINE_BUFFER = 0x0010;
    /** engine initialization startup parameters */
    public static final int TYPE_ENGINE_PATH = 0x0020;

    /** engine start type */
    private int mEngineStartType = TYPE_ENGINE_BUFFER;
    /** broadcast action for JS-invoked events */
    private static String CURR_ACTION_RECEIVED_JS_INVOKED = "";

    /** IMEI passed to the engine on start */
    static final String DEFAULT_IMEI = "123456789012345";

    /**
     * Script function names passed to invokedJS. Versions 0 and 1 use NotifyTouch, NotifySetCount,
     * NotifySetDataOne/Two, NotifySetMail and NotifySetPhone, while version 2 uses NotifyUX*,
     * NotifyMailAndCall, NotifyRecord and NotifyDate; the string literal, not the constant name,
     * is what the engine receives.
     */
    static final String NotifyTouch = "NotifyTouch";
    static final String NotifySetPhone = "NotifySetPhone";
    static final String NotifySetMail = "NotifySetMail";
    static final String NotifyData = "NotifyData";
    static final String AnalyzeData = "AnalyzeData";
    static final String NotifyShake = "NotifySnake";
    static final String NotifySetCount = "NotifySetCount";
    static final String NotifySetDataOne = "NotifySetDataOne";
    static final String NotifySetDataTwo = "NotifySetDataTwo";
    static final String NotifySetModeData = "NotifySetModeData";
    static final String NotifyMailAndCall = "NotifyMailAndCall";
    static final String NotifyDate = "NotifyDate";
    static final String NotifySetDay = "NotifySetDay";
    static final String NotifyRecord = "NotifyRecord";
    static final String NotifyUXShake = "NotifyUXShake";
    static final String NotifyUXReset = "NotifyUXReset";
    static final String NotifyUXMute = "NotifyUXMute";

    /**
     * Zero value used as the default integer argument to notify calls, as the "0" fallback for
     * saved values and as leftSide.
     */
    static final int DEFAULT = 0;
    /**
     * Cap on on-screen debug lines; once 15 are held, JS_Debug drops the oldest before adding a
     * new one.
     */
    static final int MAX_DEBUGS = 15;
    /**
     * Passed to every engine start call alongside the IMEI and encoding type.
     */
    static final int SPEED = 2;

    /**
     * Portrait {width, height} screen sizes that calcCut matches exactly; on a match it centres
     * the content vertically and forces h_scale to equal w_scale.
     */
    static long ScreeModeA[][] = { { 320, 480 }, { 480, 800 }, { 480, 854 },
            { 540, 960 }, { 720, 1184 }, { 720, 1280 }, { 800, 1280 } };
    /**
     * Sizes for which calcCut takes the centred offset, subtracts 20 more and recomputes h_scale
     * from the remaining height.
     */
    static long ScreeModeB[][] = { { 240, 320 }, { 480, 720 } };
    /**
     * Single size for which calcCut ignores the status bar term, subtracts 50 from the centred
     * offset and recomputes h_scale.
     */
    static long ScreeModeC[][] = { { 640, 960 }, };
    /**
     * Tables used by calcCutMode instead of the ScreeMode* tables when ischeckMode reports mode 1;
     * {320, 480} is in the B list here but in the A list for calcCut.
     */
    static long MScreeModeA[][] = { { 480, 800 }, { 480, 854 }, { 540, 960 },
            { 720, 1184 }, { 720, 1280 }, { 800, 1280 } };
    static long MScreeModeB[][] = { { 240, 320 }, { 320, 480 } };

    /**Define a global variable */
    private static float w_scale = 1.0f;
    /**
     * With w_scale above, the static view-per-engine-pixel factors: written by calcCut,
     * calcCutMode and setRenderScale, copied into matrix, and used to divide touch coordinates
     * back into engine space.
     */
    private static float h_scale = 1.0f;
    /**
     * Static copy of this instance's jsListener, set during init.
     */
    private static JSListener mListener;

    /**
     * Scale transform used by renderView; set from w_scale/h_scale in startEngine() and
     * setRenderScale.
     */
    private Matrix matrix;
    private JSCallback mJSCallback;
    /**
     * Static engine state: handle (startRet), bitmap, version, offsets and refresh rate; most
     * public methods return or throw while it is null.
     */
    private static UXEngine mEngine;
    private EngineCallBack mEngineCallBack;
    /**
     * True from ACTION_DOWN until a second pointer appears; while false, move events are not
     * pushed to the engine.
     */
    private boolean transmitFlag;
    /**
     * Run flag: set by startEngine, cleared by RENDER_STOP; it ends the TimerClock loop and turns
     * onDraw, handleMessage, touch forwarding and UXLaunch into no-ops.
     */
    private boolean invalidate;
    /**
     * Reused rectangle holding the last non-empty dirty region parsed by isRefreshDirty.
     */
    private Rect dirtyRect;
    /**
     * Rolling list of debug lines, created on the first JS_Debug call and drawn over the frame by
     * DebugView.
     */
    private List<String> DebugInfos;
    private JSHandler jsHandler;
    private Paint debugPaint;
    /**
     * Static context of the latest constructor, used for receiver registration, package lookups
     * and screen-size queries in calcCut/calcCutMode.
     */
    private static Context mContext;
    private TouchListener mTouchListener;
    /**
     * Counter values saved by script calls, kept as text with "0" as the default; dispatchFunc
     * appends all three to a setValue result.
     */
    private String saveData1 = String.valueOf(DEFAULT);
    /**
     * Static UX description replaced by every constructor; CallBack overwrites its size and
     * capability fields with the engine's values.
     */
    private static UXObject ux_object;
    private JS_InvokedReceiver invokedReceiver;

    private String saveData2 = String.valueOf(DEFAULT);
    private String saveData3 = String.valueOf(DEFAULT);

    /**
     * Refresh thread; started at most once because both startEngine variants start it only while
     * its state is NEW.
     */
    private TimerClock mTimerTask;
    /**
     * Handler bound to the constructing thread's looper with this view as callback, so invalidate
     * runs on that thread rather than on TimerClock.
     */
    private Handler refreshHandler;

    /**
     * Static debounce state for setCheckCommonFunc: the last common-function value and when it was
     * seen.
     */
    private static long mStartTime;
    private static String mCommonFuncName;
    /**
     * Last touch position converted to engine coordinates in onTouchEvent.
     */
    public int Touch_x = 0;
    public int Touch_y = 0;
    /* lock guarding the pending time update */
    byte[] lock = new byte[0];

    /**
     * Set by updateTime(String) and consumed and cleared by updateUxTime during onDraw, both under
     * lock.
     */
    private boolean updateTime = false;

    /**   pending time data, format "10:35:00 2013/3/7 4" */
    private String dataTime = null;

    int renderBmp;

    /**
     * UX-Engine Callback
     * */
    public static interface EngineCallBack {
        /**
         * Invoked after startEngine(UXEngine) starts and after every render in onDraw, always with
         * the shared static mEngine.
         */
        public void callback(UXEngine object);
    }

    /** 
     * UX-object instantiation, according to incoming ui parameters UX-View 
     * @param context
     * @param uxbuffer
     * @param jsCallback
     * @param flag
     */
    public RenderView(Context context, byte[] uxbuffer, JSCallback jsCallback,
            ActionType flag) {
        super(context);
        mRenderView = null;
        // Buffer variant leaves mEngineStartType at TYPE_ENGINE_BUFFER, so startEngine() starts
        // the engine from these bytes.
        ux_object = new UXObject(uxbuffer);
        init(context, flag, jsCallback);
    }

    /**
     * UX-object instantiation, according to the incoming ui parameters UX-View
     * @param context
     * @param resId
     * @param jsCallback
     * @param flag
     */
    public RenderView(Context context, int resId, JSCallback jsCallback,
            ActionType flag) {
        super(context);
        mRenderView = null;
        // Reads the resource's bytes via Utils, then proceeds exactly as the buffer constructor
        // does.
        ux_object = new UXObject(Utils.getBytesFromUX(context, resId));
        init(context, flag, jsCallback);
    }

    /**
     * UX-object instantiation, according to incoming path ui parameters UX-View
     * @param context
     * @param ux_Path
     * @param jsCallback
     * @param flag
     */
    public RenderView(Context context, String ux_Path, JSCallback jsCallback,
            ActionType flag) {
        super(context);
        mRenderView = null;
        ux_object = new UXObject(ux_Path);
        // Path variant switches the start type so startEngine() calls EngineStart with the file
        // path instead of a buffer.
        mEngineStartType = TYPE_ENGINE_PATH;
        init(context, flag, jsCallback);
    }

    /**
     * Order matters: mContext and the static action string must be set before registerAction
     * builds its IntentFilter, and refreshHandler is created on the calling thread, which
     * therefore needs a Looper.
     */
    private void init(Context context, ActionType flag, JSCallback jsCallback) {
        mRenderView = this;
        mContext = context;
        mJSCallback = jsCallback;
        jsHandler = new JSHandler();
        // ActionType value becomes the broadcast action both registered and matched by
        // JS_InvokedReceiver; being static, it is replaced by the next construction.
        CURR_ACTION_RECEIVED_JS_INVOKED = flag.Value();
        // jsListener is a field initializer, which runs before this constructor body, so it is
        // already non-null here.
        mListener = jsListener;
        ExternalUtils.initEngineCallback();
        registerAction();

        matrix = new Matrix();
        mTimerTask = new TimerClock();
        refreshHandler = new Handler(this);
    }

    /* ----------------------------------------- RegisterAction ----------------------------------------*/
    /* 广播注册一个BroadcastReceiver 广播接收者   */
    private void registerAction() {
        // Guard keeps a single receiver registration per instance.
        if (invokedReceiver == null) {
            invokedReceiver = new JS_InvokedReceiver();
            IntentFilter filter = new IntentFilter(
                    CURR_ACTION_RECEIVED_JS_INVOKED);
            // Registration on the static context; unregisterAction, called from RENDER_STOP,
            // undoes it.
            mContext.registerReceiver(invokedReceiver, filter);
        }
    }

    /* ------------------------------------- unregisterAction  -----------------------------------------------*/
    /** 广播接收者在使用完毕之后务必将其unregisterReceiver */
    private void unregisterAction() {
        // Called only from RENDER_STOP, after rendering has been switched off.
        if (invokedReceiver != null) {
            mContext.unregisterReceiver(invokedReceiver);
        }
    }


    /* --------------------  free bitmap resources  ------------------------ */
    private void releaseBitmap() {
        // Recycles the engine bitmap; RENDER_STOP clears invalidate first so onDraw no longer
        // draws it.
        if (mEngine.mBitmap != null && !mEngine.mBitmap.isRecycled()) {
            mEngine.mBitmap.recycle();
            Utils.Log(TAG, "release bitmap success !!!");
        }
    }


    /* ------------------------- free data resources  ---------------------- */
    private void releaseData() {
        // Both references are static, so clearing them affects every instance; later calls that
        // check mEngine then return or throw.
        if (ux_object != null) {
            ux_object = null;
        }

        if (mEngine != null) {
            mEngine = null;
        }
        /*Intimated that the system need to run the garbage collector, but cannot guarantee that it will.*/
        System.gc();
    }

    /* ----------------- concatenation character  ----------------------- */
    private String splicingString(String... strings) {
        // Appends each item followed by ";", including after the last: ("a", "b") gives "a;b;". A
        // null array returns null and an empty one returns "".
        StringBuffer sb = new StringBuffer();
        if (strings == null)
            return null;

        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]).append(";");
        }

        return sb.toString();
    }

    /* ----------------- concatenation character ---------------------- */
    private String splicingString(Integer... integers) {
        // Integer variant with the same format: (100, 200, 1) gives "100;200;1;".
        StringBuffer sb = new StringBuffer();
        if (integers == null)
            return null;

        for (int i = 0; i < integers.length; i++) {
            sb.append(integers[i]).append(";");
        }
        return sb.toString();
    }
    
    /* ---------------------- for dirty regional  -----------------------*/
    private boolean isRefreshDirty(String dirty) {
        // Expects "x y w h" as space-separated integers: "10 20 100 50" sets dirtyRect to (10, 20,
        // 110, 70) and returns true. Fewer than four tokens or non-numeric text throws.
        String[] params = dirty.split(" ");

        int x = Integer.parseInt(params[0]);
        int y = Integer.parseInt(params[1]);
        int w = Integer.parseInt(params[2]);
        int h = Integer.parseInt(params[3]);
        //item_width item_height
        if (w == 0 || h == 0) {
            // An empty area returns false and leaves dirtyRect holding the previous region.
            return false;
        }

        System.out.println(String.format("x[%d],y[%d],w[%d],h[%d]", x, y, w, h));

        //update dirty region
        if (dirtyRect == null) {
            dirtyRect = new Rect(x, y, x + w, y + h);
        } else {
            dirtyRect.left = x;
            dirtyRect.top = y;
            dirtyRect.right = x + w;
            dirtyRect.bottom = y + h;
        }
        return true;
    }

    /**
     * Tests only whether the first character is a digit: "10 20 5 5" passes, while "-1 ..." or an
     * error message fails. An empty string throws inside charAt, which the catch turns into false.
     */
    private boolean analysEngineDirty(String dirty) {
        try {
            Integer.parseInt(String.valueOf(dirty.charAt(0)));
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /* --------------------------  save JS value 1  ------------------------------*/
    protected void JS_SaveData1(String value) {
        // A null value is stored as "0" so setValue always has three numbers to append.
        saveData1 = value == null ? String.valueOf(DEFAULT) : value;
    }

    /* --------------------------  save JS value 2  ------------------------------ */
    protected void JS_SaveData2(String value) {
        saveData2 = value == null ? String.valueOf(DEFAULT) : value;
    }

    /* --------------------------  save JS value 3  ------------------------------ */
    protected void JS_SaveData3(String value) {
        saveData3 = value == null ? String.valueOf(DEFAULT) : value;
    }

    /*---------------------------   JS debug info  --------------------------------*/
    protected void JS_Debug(String contentValue) {
        // Paint is created once with red text of size 25 and reused by DebugView.
        if (DebugInfos == null) {
            DebugInfos = new ArrayList<String>();
        }

        if (debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setTextSize(25);
            debugPaint.setColor(Color.RED);
        }

        if (contentValue != null) {
            int debugSize = DebugInfos.size();
            // Below 15 entries, appends; otherwise removes index 0 first, so the list stays at 15
            // with the newest last.
            if (debugSize < MAX_DEBUGS) {
                DebugInfos.add(contentValue);
            } else {
                DebugInfos.remove(0);
                DebugInfos.add(contentValue);
            }
        }
    }

    /* --------------  mobile device screen output ------------------*/
    protected void DebugView(Canvas canvas) {
        // Each line is drawn at x = 20 and y = 40 × (index + 1): the first at 40, the fifteenth at
        // 600.
        if (DebugInfos != null) {
            int index = 0;
            String debugInfo;
            int debugSize = DebugInfos.size();
            for (index = 0; index < debugSize; index++) {
                debugInfo = DebugInfos.get(index);
                canvas.drawText(debugInfo, 20, 40 * (index + 1), debugPaint);
            }
        }
    }

    /* --------------------  interactive function  ------------------*/
    protected void dispatchFunc(int eng, String ret) throws Exception {
        // Routes a script result by mEngine.version. Versions 0/1 match the whole string by
        // prefix, and version 2 first extracts the text between the first "[" and "]". Text
        // without brackets throws here, and every caller catches and logs it.
        Utils.Log(TAG, String.format("EngineAddr[%d] , EngineRet[%s]",
                eng, ret));

        switch (mEngine.version) {
        case 0:
        case 1:
            // execute debug function
            if (ret.startsWith("debug")) {
                // "debug[hello]" yields "hello".
                String Value = ret == null ? "" : ret.substring(
                        ret.indexOf("[") + 1, ret.indexOf("]"));
                JS_Debug(Value);
            } else if (ret.startsWith("http://")) {
                // The whole string goes to JS_CallBack, which splits it at "||" into URI and
                // package.
                JS_CallBack(ret);
                // execute third-party application function
            } else if (ret.startsWith("thirdmarket:")) {
                // "thirdmarket:pkg" passes the text between the first and second colons.
                if (mJSCallback != null)
                    mJSCallback.JS_StartThirdApp(ret.split(":")[1]);
                // execute state save function
            } else if (ret.startsWith("setValue")) {
                String Value = ret == null ? null : ret.substring(
                        ret.indexOf("[") + 1, ret.indexOf("]"));

                StringBuffer sb = new StringBuffer();
                Utils.Log(TAG, String.format(
                        "saveData1[%s],saveData2[%s],saveData3[%s]",
                        saveData1, saveData2, saveData3));
                // Builds "value;c1 c2 c3": "abc" with saved "2", "5", "0" gives "abc;2 5 0", the
                // format restoreValue(String) later splits on ";" and " ".
                sb.append(Value).append(";").append(saveData1).append(" ")
                        .append(saveData2).append(" ").append(saveData3);
                if (mJSCallback != null)
                    mJSCallback.JS_SavedValue(sb.toString());
            } else if (ret.startsWith("setDataCount")) {
                String Value = ret == null ? null : ret.substring(
                        ret.indexOf("[") + 1, ret.indexOf("]"));
                // setDataCount fills slot 1, saveDataOne slot 2 and saveDataTwo slot 3; each value
                // appears in the next setValue result.
                JS_SaveData1(Value);
            } else if (ret.startsWith("saveDataOne")) {
                String Value = ret == null ? null : ret.substring(
                        ret.indexOf("[") + 1, ret.indexOf("]"));
                JS_SaveData2(Value);
            } else if (ret.startsWith("saveDataTwo")) {
                String Value = ret == null ? null : ret.substring(
                        ret.indexOf("[") + 1, ret.indexOf("]"));
                JS_SaveData3(Value);
                // execute common function function
            } else {
                // Any other string goes whole to JS_StartCommonFunc unless the same string repeats
                // within 100 ms.
                if (mJSCallback != null && setCheckCommonFunc(ret))
                    mJSCallback.JS_StartCommonFunc(ret);
            }

            break;
        case 2:
            // Extracted once for every version 2 branch: "startThirdApp[pkg]" gives "pkg".
            String contentValue = ret == null ? "" : ret.substring(
                    ret.indexOf("[") + 1, ret.indexOf("]"));
            Utils.Log(TAG, "ContentValue:" + contentValue);

            if (ret.startsWith("setValue")) {
                if (mJSCallback != null)
                    mJSCallback.JS_SavedValue(contentValue);
            } else if (ret.startsWith("startBrowser")) {
                JS_CallBack(contentValue);
            } else if (ret.startsWith("startThirdApp")) {
                if (mJSCallback != null)
                    mJSCallback.JS_StartThirdApp(contentValue);
            } else if (ret.startsWith("startCommonFunc")) {
                // The debounce is keyed on the full result string while only the bracket content
                // is passed on.
                if (mJSCallback != null && setCheckCommonFunc(ret))
                    mJSCallback.JS_StartCommonFunc(contentValue);
            } else if (ret.startsWith("debug")) {
                JS_Debug(contentValue);
            } else if (ret.startsWith("playMedia")) {
                // "playMedia[/a/b.mp3,1]" gives path "/a/b.mp3" and type 1; a missing comma or
                // non-numeric type throws.
                String mediaPath = contentValue.split(",")[0];
                int type = Integer.parseInt(contentValue.split(",")[1]);
                if (mJSCallback != null)
                    mJSCallback.JS_PlayMedia(mediaPath, type);
            }
            break;
        default:
            throw new Exception(String.format(
                    "UX-VERSION [ %d ]   JS-Invoked Error!!!", mEngine.version));
        }
    }

    /**
     * Launches the app if it is installed, otherwise opens the URI in a viewer such as the browser
     * @param value "uri||package"
     */
    protected void JS_CallBack(String value) {
        if (value != null) {
            String UriName = value.substring(0, value.indexOf("||"));
            String AppName = value.substring(value.indexOf("||") + 2);
            PackageInfo packageInfo = null;
            Intent i;
            try {
                // A missing package raises NameNotFoundException, which is mapped to null so the
                // URI is opened instead.
                packageInfo = mContext.getPackageManager().getPackageInfo(
                        AppName, 0);
            } catch (PackageManager.NameNotFoundException e1) {
                packageInfo = null;
            }
            if (packageInfo == null) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(UriName));
                // NEW_TASK is required because mContext may not be an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            } else {
                Intent launchIntent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(AppName);
                // An installed package without a launcher activity yields null, and nothing is
                // started.
                if (launchIntent != null)
                    mContext.startActivity(launchIntent);
            }
        }
    }

    /* ------------------------- Symbol handler message to JS  ---------------------------------*/
    class JSHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // what 0 is the only code JS_InvokedReceiver sends, with the broadcast intent as obj;
            // without extras, eng is 0 and ret is "".
            if (msg != null && msg.what == 0) {
                Intent intent = (Intent) msg.obj;
                Bundle mBundle = intent.getExtras();

                int eng = mBundle == null ? DEFAULT : mBundle
                        .getInt(Engine_Addr);
                String ret = mBundle == null ? "" : mBundle
                        .getString(Engine_Ret);

                try {
                    // Dispatch runs on the looper of the thread that created jsHandler, not inside
                    // onReceive; failures are only logged.
                    dispatchFunc(eng, ret);
                } catch (Exception e) {
                    Utils.Log(TAG, e.toString());
                }
            }
        }
    }

    /* ------------------------- JS receive broadcastreceiver  ---------------------------------*/
    class JS_InvokedReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Utils.Log(TAG, "action : " + action);
            // Compared with the static action set by the most recent constructor.
            if (action.equals(CURR_ACTION_RECEIVED_JS_INVOKED)) {
                jsHandler.sendMessage(jsHandler.obtainMessage(0, intent));
            }
            // Called for every received broadcast; for ordered broadcasts this stops delivery to
            // lower-priority receivers.
            abortBroadcast();
        }
    }

    /**
     * onTouch listener
     */
    public static interface TouchListener {
        public void onTouch(MotionEvent event);
    }

    /* ---------------------------  call_back to JS on a insert function ----------------------------*/

    private int invokedJS(String func, String param) {
        // Returns -1 while no engine exists; otherwise the engine handle startRet addresses the
        // call.
        if (mEngine == null)
            return -1;

        return ExternalUtils.InvokeJSWithString(mEngine.startRet, func, param);
    }

    private int invokedJS(String func, int param) {
        if (mEngine == null)
            return -1;

        return ExternalUtils.InvokeJS(mEngine.startRet, func, param);
    }

    /**
     * set motion listener
     * @param listener
     */
    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    /**
     * @Title: setLogState 
     * @param flag:  true to print engine logs, false to stop printing them
     * @throws Exception
     */
    public void setLogState(boolean flag) throws Exception {
        // Passes level 1 to enable engine logging and 0 to disable it.
        ExternalUtils.EngineSetLogLevel(mEngine.startRet, flag ? 1 : 0);
    }

    /**
     * Set UX_Engine callback 
     * @param engineCallBack
     */
    public void setEngineCallBack(EngineCallBack engineCallBack) {
        mEngineCallBack = engineCallBack;
    }

    /**
     * Set JS Callback
     * @param callback
     */
    public void setJSCallback(JSCallback callback) {
        this.mJSCallback = callback;
    }

    /**
     * Set the scale, 1.0 -> full screen,0.0 -> does not display
     * @param scale_w  0.0f <= scale_w <= 1.0f
     * @param scale_h  0.0f <= scale_h <= 1.0f
     */
    public void setRenderScale(float scale_w, float scale_h) {
        // The scales are static, so this also changes touch mapping; a later CallBack recomputes
        // them, and startEngine() reapplies them to matrix.
        w_scale = scale_w;
        h_scale = scale_h;
        matrix.setScale(w_scale, h_scale);
    }

    /**
     * Use dirty region optimization
     */
    public void useDirtyArea() {
        // Has effect only before an engine exists: startEngine() keeps this engine and its
        // boostRenderFlag, while startEngine(UXEngine) replaces it.
        if (mEngine == null) {
            mEngine = new UXEngine();
            mEngine.boostRenderFlag = true;
        }
    }

    /**
     * Set RenderView states, can to stop, pause, continues state
     * @param state：{@link RenderCondition#RENDER_START},{@link RenderCondition#RENDER_PAUSE } ,{@link RenderCondition#RENDER_STOP } 
     * @throws Exception 
     */
    public void setRenderState(RenderCondition state) throws Exception {
        // START and PAUSE only toggle isInvalidate, which TimerClock and handleMessage check, so
        // the engine and its bitmap stay alive while paused.
        switch (state) {
        case RENDER_START:
            mEngine.isInvalidate = true;
            break;
        case RENDER_PAUSE:
            mEngine.isInvalidate = false;
            break;
        // Rendering flags go off before the bitmap is recycled, and EngineExit reads startRet
        // before releaseData nulls the static engine.
        case RENDER_STOP:
            mEngine.isInvalidate = false;
            invalidate = false;
            ExternalUtils.EngineExit(mEngine.startRet);
            releaseBitmap();
            unregisterAction();
            releaseData();
            break;
        }
    }

    /**
     * Screen off and screen lock, return to the desktop, touch interactive invalid
     * @throws Exception
     */
    public void mute( ) throws Exception {
        // Unlike resetView and shakeView, this throws rather than returning when no engine exists.
        if(mEngine == null) {
            throw new Exception("mEngine is null!!!");
        }
        
        switch (mEngine.version) {
        case 0:
        case 1:
            // Versions 0/1 signal through NotifyTouch with a fixed integer code, while version 2
            // has a dedicated function.
            invokedJS(NotifyTouch, 553648128);
            break;

        case 2:
            invokedJS(NotifyUXMute, DEFAULT);
            break;

        default:
            throw new Exception(String.format(
                    "UX-VERSION [ %d ]   JS-Invoked Error!!!", mEngine.version));
        }
    }

    /**
     * Advertising page folding back function, such as:the ad page is being shown, when pressing home key return to foreground  
     * @throws Exception
     */
    public void resetView( ) throws Exception {
        if(mEngine == null) return;
        
        switch (mEngine.version) {
        case 0:
        case 1:
            invokedJS(NotifyTouch, 419430400);
            break;

        case 2:
            invokedJS(NotifyUXReset, DEFAULT);
            break;

        default:
            throw new Exception(String.format(
                    "UX-VERSION [ %d ]   JS-Invoked Error!!!", mEngine.version));
        }
    }

    /**
     *  expose the screen operation
     *  @param x location of the motion events
     *  @param y  location of the motion events
     *  @param shake set to 1 to trigger the shake
     */
    public void shakeView(int x, int y, int shake) throws Exception {
        if (mEngine == null)
            return;

        switch (mEngine.version) {
        case 0:
        case 1:
            // Packs x into the low 12 bits and y above them: x = 100, y = 200 gives 100 | 819200 =
            // 819300. An x above 4095 spills into y's bits.
            invokedJS(AnalyzeData, x | (y << 12));
            if (shake == 1) {
                invokedJS(NotifyShake, DEFAULT);
                invokedJS(NotifyTouch, -939524096);
            }
            break;

        case 2:
            // Version 2 receives text instead: (100, 200, 1) becomes "100;200;1;".
            invokedJS(NotifyUXShake,
                    splicingString(x, y, shake));
            break;

        default:
            throw new Exception(String.format(
                    "UX-VERSION [ %d ]   JS-Invoked Error!!!", mEngine.version));
        }
    }

    /**
     * Set unread text messages
     */
    public void setUnreadSmsCount(int unReadSmsCount) {
        if (mEngine == null)
            return;

        // Sends "0 <count> 32" to UpdateInfo, e.g. 3 gives "0 3 32", then also notifies the script
        // function.
        ExternalUtils.UpdateInfo(mEngine.startRet, "0 " + unReadSmsCount
                + " 32");

        invokedJS(NotifySetMail, unReadSmsCount);
    }

    /**
     * Set missed calls
     */
    public void setMissedCallCount(int missedCallCount) {
        if (mEngine == null)
            return;

        // Same pattern with trailing code 31: 2 missed calls gives "0 2 31".
        ExternalUtils.UpdateInfo(mEngine.startRet, "0 " + missedCallCount
                + " 31");

        invokedJS(NotifySetPhone, missedCallCount);
    }

    /**
     * Set unread text messages、missed calls
     */
    public void setCountOfCallAndSms(int unread, int missed) throws Exception {
        if (mEngine == null) {
            throw new Exception("mEngine is null!!!");
        }

        // Versions outside 0–2 fall through with no action and no exception.
        switch (mEngine.version) {
        case 0:
        case 1:
            setUnreadSmsCount(unread);
            setMissedCallCount(missed);
            break;
        case 2:
            // Version 2 first gets the combined "unread;missed;" text, e.g. "4;1;", then the same
            // per-count updates versions 0/1 receive.
            invokedJS(NotifyMailAndCall,
                    splicingString(unread, missed));
            setUnreadSmsCount(unread);
            setMissedCallCount(missed);
            break;
        }
    }

    /**
     * Restore the JS value, let developer definition function To solve from other page layer returning shortcut again and enter UX-page again
     * @param value  value
     * @throws Exception 
     */
    public void restoreValue(String value) throws Exception {
        if (mEngine == null) {
            throw new Exception("mEngine is null!!!");
        }

        // Null or "" restores defaults: "0" with zero counters for versions 0/1, and a zeroed
        // record string for version 2.
        if (value == null || value.equals("")) {

            String values = null;
            switch (mEngine.version) {
            case 0:
            case 1:
                values = "0";
                try {

                    ExternalUtils.RestoreVlaue(mEngine.startRet, values);
                    invokedJS(NotifySetCount, DEFAULT);
                    invokedJS(NotifySetDataOne, DEFAULT);
                    invokedJS(NotifySetDataTwo, DEFAULT);
                } catch (Exception ex) {
                    Utils.Log(TAG, ex.toString());
                }
                break;
            case 2:
                values = "0,0 0 0 ";
                try {

                    invokedJS(NotifyRecord, values);
                } catch (Exception e) {
                    Utils.Log(TAG, e.toString());
                }
                break;
            default:
                throw new Exception(String.format("UX-VERSION [ %d ]   JS-Invoked Error!!!",
                        mEngine.version));
            }

        } else {

            String[] values = null;
            switch (mEngine.version) {
            case 0:
            case 1:

                try {
                    // Expects the setValue format from dispatchFunc: "abc;2 5 0" restores "abc"
                    // and sends counts 2, 5 and 0. A missing ";", fewer than three numbers or
                    // non-numeric counts land in the catch.
                    values = value.split(";");

                    //restore JS Value
                    String vas = values[0];
                    ExternalUtils.RestoreVlaue(mEngine.startRet, vas);

                    // restore count value
                    String[] das = values[1].split(" ");
                    if (values != null) {
                        Utils.Log(TAG, String.format("value1[%s],"
                                + "value2[%s],value3[%s]", das[0], das[1], das[2]));
                        invokedJS(NotifySetCount, Integer.parseInt(das[0]));
                        invokedJS(NotifySetDataOne, Integer.parseInt(das[1]));
                        invokedJS(NotifySetDataTwo, Integer.parseInt(das[2]));
                    }
                } catch (Exception e) {
                    Utils.Log(TAG, e.toString());

                    // Fallback restores the whole string and zeroes the counters; the first
                    // RestoreVlaue may already have run with values[0].
                    try {
                        //restore JS Value    DEFAULT SITUATION
                        ExternalUtils.RestoreVlaue(mEngine.startRet, value);
                        invokedJS(NotifySetCount, DEFAULT);
                        invokedJS(NotifySetDataOne, DEFAULT);
                        invokedJS(NotifySetDataTwo, DEFAULT);

                    } catch (Exception ex2) {
                        Utils.Log(TAG, ex2.toString());
                    }
                }

                break;
            case 2:
                try {
                    // Version 2 forwards the string unchanged to NotifyRecord.
                    invokedJS(NotifyRecord, value);
                } catch (Exception e) {
                    Utils.Log(TAG, e.toString());
                }
                break;
            default:
                throw new Exception(String.format("UX-VERSION [ %d ]   JS-Invoked Error!!!",
                        mEngine.version));
            }
        }
    }

    /**
     * Restore the JS value, according to different UX edition set different value 
     * @param value
     * @param d1
     * @param d2
     * @param d3
     */
    public void restoreValue(String value, String d1, String d2, String d3) {
        // Silent variant: returns on a missing engine or any null argument, and only logs an
        // unknown version.
        if (mEngine == null)
            return;

        if (value == null || d1 == null || d2 == null || d3 == null) {
            return;
        }

        String[] values = null;
        switch (mEngine.version) {
        case 0:
        case 1:
            ExternalUtils.RestoreVlaue(mEngine.startRet, value);

            // Versions 0/1 send the counters as strings through the String overload of invokedJS.
            invokedJS(NotifySetCount, d1);
            invokedJS(NotifySetDataOne, d2);
            invokedJS(NotifySetDataTwo, d3);
            break;
        case 2:
            if (value != null) {
                // Version 2 needs at least three space-separated tokens: "a b c" becomes "a;b;c;";
                // fewer throws ArrayIndexOutOfBoundsException out of this method.
                values = value.split(" ");
            }

            if (values != null) {
                invokedJS(NotifyRecord,
                        splicingString(values[0], values[1], values[2]));
            }
            break;
        default:
            Utils.Log(TAG, String.format(
                    "UX-VERSION [ %d ]   JS-Invoked Error!!!", mEngine.version));
            break;
        }
    }

    /**
     * update day
     * @param day
     */
    public void updateDay(int day) {
        if (mEngine == null)
            return;
        // All three known versions use the same call; other versions are ignored.
        switch (mEngine.version) {
        case 0:
        case 1:
        case 2:
            invokedJS(NotifySetDay, day);
            break;
        }
    }

    /**
     * @Title: updateUxTime
     */
    private void updateUxTime() {
        // Called from onDraw so a pending time reaches the engine before the frame renders; the
        // lock keeps the value and flag consistent with updateTime on another thread.
        synchronized (lock) {
            if (updateTime) {
                switch (mEngine.version) {
                case 0:
                case 1:
                    ExternalUtils.UpdateTime(mEngine.startRet, dataTime);
                    break;
                case 2:
                    // "17:24:25 2012/4/8 0" becomes "2012;4;8;17;24;25;0;". A malformed or null
                    // value is logged, and the flag is still cleared, so it is dropped.
                    String[] part = dataTime == null ? null : dataTime.split(" ");

                    try {
                        String part1 = part[0];
                        String part2 = part[1];
                        String part3 = part[2];

                        String[] hms = part1.split(":");
                        String[] ymd = part2.split("/");
                        invokedJS(NotifyDate,
                                splicingString(ymd[0], ymd[1], ymd[2], hms[0],
                                        hms[1], hms[2], part3));
                    } catch (Exception e) {
                        Utils.Log(TAG, e.toString());
                    }

                    break;
                }

                // Cleared after each attempt, so each updateTime call is applied at most once.
                updateTime = false;
            }
        }
    };

    /**
     * format is 17:24:25 2012/4/8 0
     * @Title: updateTime
     * @param value
     * @throws Exception
     */
    public void updateTime(String value) throws Exception {
        if (mEngine == null) {
            throw new Exception("mEngine is null!!!");
        }

        // Only stores the value; nothing reaches the engine until the next onDraw.
        synchronized (lock) {
            dataTime = value;
            updateTime = true;
        }
    }

    /**
     * Gets UX width
     * @return
     */
    public int getUXWidth() {
        // These getters return -1 while no UX object exists.
        return ux_object == null ? -1 : ux_object.getUx_width();
    }

    /**
     * Gets UX height
     * @return
     */
    public int getUXHeight() {
        return ux_object == null ? -1 : ux_object.getUx_height();
    }

    /**
     * Gets support opengl  (0:not support  1:support)
     * @return
     */
    public int getUXOpenGL() {
        return ux_object == null ? -1 : ux_object.getSupport3D();
    }

    /**
     * Gets support transparent (0:not support 1:support)
     * @return
     */
    public int getUXTransparent() {
        return ux_object == null ? -1 : ux_object.getSupportTransparent();
    }

    /**
     * Gets UX Engine
     * @return
     */
    public UXEngine getUXEngine() {
        return mEngine;
    }

    public UXObject getUXObject() {
        return ux_object;
    }

    /**
     * Starts the engine from the UX buffer with the given engine settings
     * @param uxEngine
     */
    public void startEngine(UXEngine uxEngine) {
        // Adopts the caller's engine and starts at its leftSide/topSide with ux_object's size,
        // mapping 3D support to 1 or 0; the returned startRet is stored as is and matrix keeps its
        // current scale.
        mEngine = uxEngine;

        mEngine.startRet = ExternalUtils.EngineStartBuffer(mEngine.leftSide,
                mEngine.topSide, ux_object.getUx_width(),
                ux_object.getUx_height(), ux_object.getUx_buffer(),
                DEFAULT_IMEI, ux_object.getEnc_type().Value(), SPEED, (ux_object
                        .getSupport3D() == 1 ? 1 : 0));

        if (mEngineCallBack != null)
            mEngineCallBack.callback(mEngine);

        invalidate = true;
        // A Thread can start only once; after RENDER_STOP the finished thread is TERMINATED and is
        // not restarted here.
        if (mTimerTask.getState() == Thread.State.NEW)
            mTimerTask.start();
    }

    /**
     * @Title: startEngine
     * @throws Exception
     */
    public void startEngine() throws Exception {
        // Reuses an engine made by useDirtyArea so its boostRenderFlag survives.
        if (mEngine == null)
            mEngine = new UXEngine();

        switch (mEngineStartType) {
        case TYPE_ENGINE_BUFFER:
            mEngine.startRet = ExternalUtils.EngineStartFromBuffer(
                    ux_object.getUx_buffer(), DEFAULT_IMEI, ux_object
                            .getEnc_type().Value(), SPEED);
            break;
        case TYPE_ENGINE_PATH:
            mEngine.startRet = ExternalUtils.EngineStart(
                    ux_object.getUx_Path(), DEFAULT_IMEI, ux_object
                            .getEnc_type().Value(), SPEED);
            break;
        }

        // A zero handle means the engine did not start, and the exception leaves invalidate false.
        if (mEngine.startRet == 0) {
            throw new Exception("Engine Start Error!!!!");
        }

        // Applies the scales, which CallBack may have recomputed through calcCut or calcCutMode.
        matrix.setScale(w_scale, h_scale);
        invalidate = true;
        if (mTimerTask.getState() == Thread.State.NEW)
            mTimerTask.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before startEngine succeeds or after RENDER_STOP.
        if (!invalidate)
            return;

        // Adds anti-aliasing and bitmap filtering so the scaled bitmap is smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        updateUxTime();
        // Full render into mBitmap on every frame; the dirty-area path in renderBitmap is
        // separate.
        mEngine.renderRet = ExternalUtils.EngineRender(mEngine.startRet,
                mEngine.mBitmap);
        if (mEngineCallBack != null)
            mEngineCallBack.callback(mEngine);

        renderView(canvas);
        DebugView(canvas);
    }

    protected void renderView(Canvas canvas) {
        if (matrix != null) {
            // Only matrix positions the bitmap; leftSide/topSide were handed to the engine and are
            // not applied here.
            canvas.drawBitmap(mEngine.mBitmap, matrix, null);
        }
    }

    /**
     * dirty region optimization
     * @return
     */
    protected int renderBitmap() {
        // Return codes: -1 when not started, when the area text is null or does not start with a
        // digit; 0 for an empty area; 1 when dirtyRect was updated; 2 after a full render.
        if (mEngine.startRet != 0) {
            if (mEngine.boostRenderFlag) {// use dirty region optimization

                mEngine.dirtyRet = ExternalUtils.EngineRenderArea(
                        mEngine.startRet, mEngine.mBitmap);
                if (mEngine.dirtyRet != null) {

                    if (analysEngineDirty(mEngine.dirtyRet)) {
                        return isRefreshDirty(mEngine.dirtyRet) ? 1 : 0;
                    } else {
                        Utils.Log(TAG, mEngine.dirtyRet);
                        return -1;
                    }
                } else {
                    Utils.Log(TAG,
                            "UXEngine DirtyRenderRet is null !!!");
                    return -1;
                }
            } else { // if no dirty region optimization

                mEngine.renderRet = ExternalUtils.EngineRender(mEngine.startRet,
                        mEngine.mBitmap);
                return 2;
            }
        } else {
            Utils.Log(TAG, "UXEngine Start Error !!!! ");
            return -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before start or after stop, touches are consumed but not forwarded.
        if (!invalidate) {
            super.onTouchEvent(event);
            return true;
        }

        // Each touch requests a redraw, even while the engine is paused.
        invalidate();

        // View coordinates become engine coordinates by dividing by the scales.
        Touch_x = (int) (event.getX() / w_scale);
        // topSide is negative (CallBack returns 0 − offset), so subtracting it shifts down: y =
        // 100 with h_scale 1.0 and topSide −27 gives 127.
        Touch_y = (int) (event.getY() / h_scale - mEngine.topSide);
        int action = event.getAction();
        int pointerCount = event.getPointerCount();

        // Forwarding rule: ACTION_DOWN enables move forwarding and a second pointer disables it
        // until the next down; up and cancel are always sent.
        if (action == MotionEvent.ACTION_DOWN) {
            transmitFlag = true;
        }

        if (pointerCount == 2) {
            transmitFlag = false;
        }

        if (transmitFlag || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // Cancel is reported to the engine as up, so it always sees a release.
            if (action == MotionEvent.ACTION_CANCEL)
                action = MotionEvent.ACTION_UP;
            ExternalUtils.EnginePushTPEvent(mEngine.startRet, Touch_x, Touch_y,
                    action);
        }

        if (mTouchListener != null) {
            mTouchListener.onTouch(event);
        }

        super.onTouchEvent(event);
        return true;
    }

    /**
     * Always returns null regardless of i.
     */
    @SuppressWarnings("unused")
    public static Object getObject(int i) {
        return null;
    }

    /**============================   CallBack system function   ======================================*/

    /**
     * JS communication UX-Engine
     */
    private JSListener jsListener = new JSListener() {

        // Dispatch exceptions are printed here rather than logged through Utils.
        @Override
        public void onReceivedJS(int eng, String ret) {
            try {
                dispatchFunc(eng, ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static entry that routes to the latest instance and ignores results until that view has
     * started.
     */
    public static void UXLaunch(int eng, String ret) {
        if (!(mRenderView.invalidate)) {
            return;
        }

        try {
            mRenderView.dispatchFunc(eng, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the UX's real size and flags, stores them in ux_object, sets the engine version and
     * allocates the render bitmap, then picks the offset calculation by ischeckMode. It returns
     * "left top", e.g. "0 -27"; mEngine must already exist.
     */
    public static String CallBack(int eng, int version, int width, int height,
            int isSupport, int isSupport3D) {
        Utils.Log(TAG, String.format("version[%d],width[%d],height[%d],"
                + "transparent[%d],openGL[%d]", version, width, height,
                isSupport, isSupport3D));

        /**   Update UXView length, width and high configuration file  */
        ux_object.setUx_width(width);
        ux_object.setUx_height(height);
        ux_object.setSupportTransparent(isSupport);
        ux_object.setSupport3D(isSupport3D);

        mEngine.version = version;
        // Transparency flag 1 selects ARGB_8888; any other value selects RGB_565.
        mEngine.mBitmap = Bitmap.createBitmap(width, height,
                isSupport == 1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        mEngine.leftSide = DEFAULT;
        if (ischeckMode()) {
            mEngine.topSide = calcCutMode(width, height);
        } else {
            mEngine.topSide = calcCut(width, height);
        }

        return String.format("%d %d", mEngine.leftSide, mEngine.topSide);
    }

    private static int calcCut(int w, int h) {
        int hmode;
        int topSide = 0;
        int width = Utils.GetScreenWidth(mContext);
        int height = Utils.GetScreenHeight(mContext);
        int statusbarHeight = Utils.getStatusBar(mContext);
        // Overwritten with 0, so every status-bar term below contributes nothing.
        statusbarHeight = 0;
        // Swaps to portrait so table lookups compare the shorter side with the first entry.
        if (width > height) {
            hmode = width;
            width = height;
            height = hmode;
        }

        // Also rewrites the static scales that startEngine() and touch mapping use.
        w_scale = width * 1.0f / w;
        h_scale = height * 1.0f / h;
        //To determine whether similar scales
        if (w_scale != h_scale) {
            // Only an exact float match of the two scales skips adjustment; sizes found in no
            // table keep both scales, stretching the content, with offset 0.
            for (int i = 0; i < ScreeModeA.length; i++) {
                if (width == ScreeModeA[i][0] && height == ScreeModeA[i][1]) {
                    // Example: screen 480×800, UX 480×854 gives w_scale 1.0 and offset (854 − 800)
                    // / 2 = 27, h_scale becomes 1.0, and the method returns −27.
                    topSide = (int) (h - height / w_scale + statusbarHeight
                            * 1.0f / w_scale) / 2;
                    h_scale = w_scale;
                    break;
                }
            }

            for (int i = 0; i < ScreeModeB.length; i++) {
                if (width == ScreeModeB[i][0] && height == ScreeModeB[i][1]) {
                    // Example: screen 240×320, UX 480×854: w_scale 0.5, centred offset (854 − 640)
                    // / 2 = 107, minus 20 is 87, h_scale = (320 − 87) / 854 ≈ 0.273; returns −87.
                    topSide = (int) (h - height / w_scale + statusbarHeight
                            * 1.0f / w_scale) / 2;
                    topSide -= 20;
                    h_scale = (height - topSide) * 1.0f / h; // Forcibly changed for the given dimensions of scale
                    break;
                }
            }

            for (int i = 0; i < ScreeModeC.length; i++) {
                if (width == ScreeModeC[i][0] && height == ScreeModeC[i][1]) {
                    // Same scheme without the status-bar term and with 50 subtracted instead of
                    // 20.
                    topSide = (int) (h - height / w_scale) / 2;
                    topSide -= 50;
                    h_scale = (height - topSide) * 1.0f / h; // Forcibly changed for the given dimensions of scale
                    break;
                }
            }

        } else {
            topSide = 0;
        }

        return 0 - topSide;
    }

    /**
     * Variant used when ischeckMode is true; its B table takes the full overflow rather than half.
     */
    private static int calcCutMode(int w, int h){
        int hmode;
        int topSide = 0;
        int width = Utils.GetScreenWidth(mContext);
        int height = Utils.GetScreenHeight(mContext);
        int statusbarHeight = Utils.getStatusBar(mContext);
        statusbarHeight = 0;
        if (width > height) {
            hmode = width;
            width = height;
            height = hmode;
        }

        w_scale = width * 1.0f / w;
        h_scale = height * 1.0f / h;
        //To determine whether similar scales
        if (w_scale != h_scale) {

            for (int i = 0; i < MScreeModeA.length; i++) {
                if (width == MScreeModeA[i][0] && height == MScreeModeA[i][1]) {
                    topSide = (int) (h - height / w_scale + statusbarHeight
                            * 1.0f / w_scale) / 2;
                    h_scale = w_scale;
                    break;
                }
            }

            for (int i = 0; i < MScreeModeB.length; i++) {
                if (width == MScreeModeB[i][0] && height == MScreeModeB[i][1]) {
                    // Example: screen 320×480, UX 480×854: w_scale ≈ 0.667, offset 854 − 720 =
                    // 134, so the method returns −134 and both scales match.
                    topSide = (int) (h - height / w_scale);
                    h_scale = w_scale;
                    break;
                }
            }

        } else {
            topSide = 0;
        }

        return 0 - topSide;
    }

    /**============================   RefreshHandler ============================*/
    public boolean handleMessage(Message msg) {
        // Runs on refreshHandler's looper; returning false lets Handler's own handleMessage run
        // too. A redraw is requested only while started and not paused.
        if (!invalidate)
            return false;

        if (mEngine.isInvalidate) {
            invalidate();
        }

        return false;
    }

    /**============================ TimerClock ============================*/
    class TimerClock extends Thread {

        @Override
        public void run() {
            // Loops until RENDER_STOP clears invalidate; while paused it keeps sleeping without
            // posting.
            while (invalidate) {
                try {
                    if (mEngine.isInvalidate) {
                        refreshHandler.sendEmptyMessage(0);
                    }

                    // Default rate 40 ms gives about 25 redraw requests per second; an interrupt
                    // is printed and the loop continues.
                    sleep(mEngine.rate);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * UXEngine
     * Can be used to implement for additional control engine settings, given the compatibility
     */
    public static class UXEngine {
        /**
         * Default interval in milliseconds between refresh messages.
         */
        final static int RATE = 40;

        private int rate; // using in UX-Drawing thread
        private Bitmap mBitmap;
        private int leftSide;
        private int topSide;
        /**
         * Pause flag toggled by setRenderState; TimerClock and handleMessage post and redraw only
         * while it is true.
         */
        private boolean isInvalidate;

        /**
         * Engine handle passed to every ExternalUtils call; 0 means the start failed.
         */
        private int startRet;
        private int renderRet;
        /**
         * Last "x y w h" text from EngineRenderArea, parsed by isRefreshDirty.
         */
        private String dirtyRet;

        /**
         * Set by CallBack; selects which script protocol dispatchFunc and the notify methods use.
         */
        private int version;
        /**
         * Set by useDirtyArea; makes renderBitmap use the dirty-area render.
         */
        private boolean boostRenderFlag;

        /**
         * Custom refresh interval in milliseconds; bitmap and offsets are left for CallBack to
         * fill.
         */
        public UXEngine(int rate) {
            this.rate = rate;
        }

        public UXEngine() {
            this.rate = RATE;
        }

        public UXEngine(Bitmap mBitmap) {
            this.mBitmap = mBitmap;
            this.rate = RATE;
        }

        /**
         * Sets bitmap, offsets and rate; CallBack later replaces the bitmap and offsets for the
         * engine in use.
         */
        public UXEngine(Bitmap mBitmap, int leftSide, int topSide, int rate) {
            this.rate = rate;
            this.leftSide = leftSide;
            this.topSide = topSide;
            this.mBitmap = mBitmap;
        }

        public int getRate() {
            return rate;
        }

        public int getTopSide() {
            return topSide;
        }

        public int getLeftSide() {
            return leftSide;
        }

        public boolean isInvalidate() {
            return isInvalidate;
        }

        public Bitmap getmBitmap() {
            return mBitmap;
        }

        public int getStartRet() {
            return startRet;
        }

        public int getRenderRet() {
            return renderRet;
        }

        public int getVersion() {
            return version;
        }

        public String getDirtyRet() {
            return dirtyRet;
        }

        public boolean isBoostRender() {
            return boostRenderFlag;
        }

        @Override
        public String toString() {
            // Summary for logging; the bitmap and dirty-area text are left out.
            return String.format("leftSide : %d , topSide : %d , version : %d , "
                    + "startRet : %d , renderRet : %d , isInvalidate : %s , rate : %d",
                    leftSide, topSide, version, startRet, renderRet,
                    isInvalidate, rate);
        }

    }

    /**
     * Reads the mode flag stored big-endian in bytes 543-546 of the UX file
     * @return true if the mode flag equals 1
     */
    public static boolean ischeckMode(){
        // Loads the bytes from the path when no buffer was kept, so path-started views read the
        // file again here.
        int retMode = DEFAULT;
        byte Ux_buffer[]=null;

        if(ux_object.getUx_buffer()== null){
            Ux_buffer=Utils.getBytesFromUX(ux_object.getUx_Path());
        }else{
            Ux_buffer = ux_object.getUx_buffer();
        }
        // Masks each byte after shifting so negative bytes do not sign-extend: bytes 00 00 00 01
        // give 1 and true. A buffer shorter than 547 bytes throws.
        retMode = (Ux_buffer[543] << 24) & 0xFF000000 | (Ux_buffer[544] << 16) & 0xFF0000 | (Ux_buffer[545] << 8) & 0xFF00 | (Ux_buffer[546]) & 0xFF;

        return retMode == 1;
    }

    /**
     * Set play mode
     */
    public void setModeData(String modedata) throws Exception {

        // Same call for all three versions; non-numeric text throws NumberFormatException out of
        // this method.
        if (mEngine == null){
            throw new Exception("mEngine is null!!!");
        }

        switch (mEngine.version) {
        case 0:
        case 1:
            invokedJS(NotifySetModeData, Integer.parseInt(modedata));
            break;

        case 2:
            invokedJS(NotifySetModeData, Integer.parseInt(modedata));
            break;

        default:
            throw new Exception(String.format("UX-VERSION [ %d ]   JS-Invoked Error!!!",
                    mEngine.version));
        }
    }

    /**
     * set up check system commen function , intercept click too much.
     * return true，It can be operated
     * @param value
     * @return
     */
    public boolean setCheckCommonFunc(String value) {
        // Rejects a value equal to the previous one seen within 100 ms; a different value always
        // passes.
        boolean ret = true;
        if (mCommonFuncName != null && mCommonFuncName.equals(value)) {
            long endTime = System.currentTimeMillis();
            if (endTime - mStartTime <= 100)
                ret = false;
        }

        // The timestamp is refreshed even on rejection: same value at 0, 80 and 150 ms is allowed,
        // rejected, then rejected again, since only 70 ms passed since the last call.
        mCommonFuncName = value;
        mStartTime = System.currentTimeMillis();
        return ret;
    }

}
