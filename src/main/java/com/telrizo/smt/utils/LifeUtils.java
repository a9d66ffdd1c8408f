/*
 * Decides whether an Android component is still usable, so callers can skip work for one that has
 * gone away. isAlive dispatches on the object's runtime type to a check for services, activities,
 * both kinds of fragment, or image views. The fragment checks defer to the activity behind the
 * fragment, and the image view check defers to the view's context. isForeground separately
 * compares an activity with the top activity of the most recent task.
 */
package com.telrizo.smt.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.telrizo.smt.core.MyApplication;

import java.util.List;

public class LifeUtils {

	/**
	 * null is never alive, and any type not listed below is assumed alive.
	 */
	public static boolean isAlive(Object object)
	{
		boolean isAlive = true;
		if (object == null)
		{
			isAlive = false;
		}
		else if (object instanceof android.app.Service)
		{
			isAlive = isServiceAlive((android.app.Service)object);
		}
		else if (object instanceof Activity)
		{
			isAlive = isActivityAlive((Activity)object);
		}
		else if (object instanceof android.app.Fragment)
		{
			isAlive = isFragmentAlive((android.app.Fragment)object);
		}
		else if (object instanceof android.support.v4.app.Fragment)
		{
			isAlive = isV4FragmentAlive((android.support.v4.app.Fragment)object);
		}
		else if (object instanceof ImageView)
		{
			isAlive = isImageAlive((ImageView)object);
		}
		return isAlive;
	}
	
	
	static boolean isServiceAlive(android.app.Service service)
	{
		if (service != null)
		{
			ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service on the device, and the match is by
            // class name only.
            List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
            if (serviceList != null)
            {
            	for( ActivityManager.RunningServiceInfo serviceInfo :serviceList)
            	{
            		if (service.getClass().getName().equals(serviceInfo.service.getClassName()))
            		{
            			return true;
            		}
            	}
            }
		}
		return false;
	}
	
	static boolean isActivityAlive(Activity activity)
	{
		if (activity == null)
		{
			return false;
		}
		// isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return !activity.isFinishing();
		}
		else
		{
			return !activity.isFinishing() && !activity.isDestroyed();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	static boolean isFragmentAlive(Fragment fragment)
	{
		// A fragment whose getActivity returns null fails the first test, and a detached one fails
		// the second.
		return isActivityAlive(fragment.getActivity()) && !fragment.isDetached();
	}
	
	static boolean isV4FragmentAlive(android.support.v4.app.Fragment fragment)
	{
		return isActivityAlive(fragment.getActivity()) && !fragment.isDetached();
	}
	
	static boolean isImageAlive(ImageView imageView)
	{
		// The view's context decides. An application context or any other context that is neither
		// a Service nor an Activity is treated as alive.
		Context context = imageView.getContext();
		if (context instanceof android.app.Service)
		{
			return isServiceAlive((android.app.Service)context);
		}
		else if (context instanceof Activity)
		{
			return isActivityAlive((Activity)context);
		}
		else
		{
			return true;
		}
	}

	/**
	 * 是否位于前台
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isForeground(Activity activity) {
		final ActivityManager mActivityManager = (ActivityManager) MyApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, and its top activity is compared by class name, so
		// any instance of the same class counts as foreground.
		List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (cpn.getClassName().equals(activity.getClass().getName())) {
				return true;
			}
		}
		return false;
	}
}
