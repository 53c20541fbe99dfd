/*
 * Listens to the accelerometer and reports every sample's x and y to an OnShakeListener, flagged 1
 * when the integer x reading differs by more than 10 from a running average of up to five recent x
 * values, else 0. onResume registers with the first accelerometer found and resets the last
 * readings; onPause unregisters. getX, getY and getZ expose the raw values of the latest event.
 */
package com.obvelia.ux.unlock;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeListener implements SensorEventListener
{
	private Context mContext;
	private SensorManager mSensorManager;
	private float mLastX, mLastY, mLastZ;
	private OnShakeListener mListener;
	
	private int range=5;//之前的数据个数 
	/**
	 * Threshold: x must differ from the average by strictly more than this for the flag to be 1.
	 */
	private int mrange=10;
	private int []num=new int[range];  //装之前数据的数组 
	private int average; //得到的平均数据 
	/**
	 * Samples counted so far, capped at range; it is incremented before the division, so it is at
	 * least 1 there.
	 */
	private int len; 
	/**
	 * Next slot in num; once it reaches range, the following event resets it to 0 without storing.
	 */
	private int s_count;// 下标 
	
	public interface OnShakeListener
	{
		/**
		 * x and y are the truncated axis readings; x_start is 1 for a deviation beyond mrange, 0
		 * otherwise.
		 */
		public void onShake(int x,int y,int x_start);
	}
	
	public ShakeListener(Context context)
	{
		mContext = context;
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public float getX()
	{
		return mLastX;
	}

	public float getY()
	{
		return mLastY;
	}

	public float getZ()
	{
		return mLastZ;
	}

	public void setShakeInit() {
		mLastX = 0;
		mLastY = 0;
		mLastZ = 0;
	}

	public void setOnShakeListener(OnShakeListener listener)
	{
		mListener = listener;
	}

	// register the sensor listener
	public void onResume()
	{
		List<Sensor> sensors = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer nothing is registered and the last readings keep their old values.
		if (sensors.size() < 1) {
			return;
		}
		mSensorManager.registerListener(this, sensors.get(0),
				SensorManager.SENSOR_DELAY_UI);
		// 重置变量
		setShakeInit();
	}

	// unregister the sensor listener
	public void onPause()
	{
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
      int x = (int) event.values[0]; //当前数据 
      
      mLastX = event.values[0];
      mLastY = event.values[1];
      mLastZ = event.values[2];
      
      if(s_count < range) //每次只给数组中得到一个数据，需要range次才装满，才能开始判断 
      { 
           num[s_count++] = x; 
      } 
      else {
    	  // The reset costs one sample: this event's x is not written, so every sixth event is
    	  // left out of the window.
    	  s_count=0; //让下标重新从0开始
      }
      
      if(len<range)// 判断数组是否满了，但是为了防止在判断是否满时，数组又有数据，所以加一个数字记录 
      { 
         len++; 
       } 
      
      // Sums all range slots; unfilled slots are 0 and len grows in step with the filled count, so
      // early averages cover only real samples: the first event gives average equal to x.
      int value = 0; 
      for(int y1:num) //取得器数组里所有的数字
      { 
           value += y1; 
      } 
      // Integer division truncates: slots {2,3,4,5,6} sum to 20, len 5, average 4.
      average = value/len; 

      // With average 4, x 15 differs by 11 > 10 and the flag is 1; x 14 differs by exactly 10 and
      // the flag is 0.
      if(x-average>mrange || average -x>mrange) //判断当前数据与之前平均值是否大于指定范围 
      { 
    	  if(mListener != null ){
    		  mListener.onShake((int)mLastX ,(int)mLastY, 1);
    	  }
      } 
      else 
      {      	  
    	  if(mListener != null ){
    		  mListener.onShake((int)mLastX ,(int)mLastY, 0);
    	  } 
      } 
	}
	
}
