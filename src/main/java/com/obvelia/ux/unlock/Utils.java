/*
 * Static helpers for RenderView: reading a UX whole from a raw resource or a file, logging, and
 * the screen's size and status bar height in pixels.
 */
package com.obvelia.ux.unlock;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Utils
{
	private final static String TAG = "Utils";

	/**
	 * Reads a raw resource whole; null when it can't be read.
	 */
	public static byte[] getBytesFromUX(Context context, int resId)
	{
		try (InputStream in = context.getResources().openRawResource(resId)) {
			return readAll(in);
		} catch (IOException e) {
			Log(TAG, e.toString());
			return null;
		}
	}

	/**
	 * Reads a file whole; null when it can't be read.
	 */
	public static byte[] getBytesFromUX(String path)
	{
		try (InputStream in = new FileInputStream(path)) {
			return readAll(in);
		} catch (IOException e) {
			Log(TAG, e.toString());
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void Log(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}

	public static int GetScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int GetScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The framework's status bar height, 0 where it has none.
	 */
	public static int getStatusBar(Context context)
	{
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
