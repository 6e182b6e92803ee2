/*
 * Sets up the shared image loader when the process starts and keeps a static stack of activities
 * that callers push onto with addActivity2Stack. Callers can then read the top entry, finish a
 * given activity, finish every activity of one class, or finish them all. The stack is created
 * only on the first push. Each reader and finisher checks for a null or empty stack first, so
 * calling them before any push does nothing.
 */
package com.renlerex.pet.vmeng;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Stack;

public class BaseApplication extends Application {

	public static BaseResp resp;
	/**
	 * The top of the stack, lastElement, is the most recently pushed activity; it stays null until
	 * addActivity2Stack first runs.
	 */
	private static Stack<Activity> activityStack;

	public void addActivity2Stack(Activity activity) {

		if(activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// Duplicates are not checked, so pushing the same activity twice leaves two entries, and
		// remove in finishAnyActivity drops only the first of them.
		activityStack.add(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//设置option
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_progress_bk)
		.showImageForEmptyUri(R.drawable.icon_find_q_bg)
		.showImageOnFail(R.drawable.icon_find_q_bg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and 100 files, and the
		// options above become the default for display calls that pass none of their own.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.writeDebugLogs()
		.build();

		// ImageLoader is a process-wide singleton that must be initialised before any display
		// call, which is why this runs in onCreate.
		ImageLoader.getInstance().init(config);
	}

	public Activity getCurrentActivity() {

		if(activityStack != null && activityStack.size() != 0) {
			return activityStack.lastElement();
		}
		return null;
	}

	public void finishLastActivity() {

		if(activityStack != null && activityStack.size() != 0) {

        	Activity activity = activityStack.lastElement();
        	activityStack.remove(activity);
			finishCurrentActivity();
        }
	}

	public void finishCurrentActivity() {

		if(activityStack != null && activityStack.size() != 0) {

        	Activity activity = activityStack.lastElement();
			this.finishAnyActivity(activity);
        }
	}

	public void finishAnyActivity(Activity activity) {

		if(activityStack != null && activityStack.size() != 0) {

			// A null activity is ignored, while one that is not on the stack is still finished,
			// because remove just returns false.
			if(activity == null) return;
			activityStack.remove(activity);
			activity.finish();
        }
	}

	public void finishSpecifyActivity(Class<?> cla) {

		if(activityStack != null && activityStack.size() != 0) {

        	// iterate over a copy, finishAnyActivity removes from the stack
        	for(Activity activity:new ArrayList<Activity>(activityStack)) {
        		// The class must match exactly, so subclasses of cla are left running.
        		if(activity.getClass().equals(cla)) {
           			this.finishAnyActivity(activity);
        		}
			}
        }
	}

    public void finishAllActivity() {

        if(activityStack != null && activityStack.size() != 0) {
            for(Activity activity:activityStack) {
                if(activity != null) {
                    activity.finish();
                }
            }
            // The stack is cleared after the loop rather than inside it, so it is never changed
            // while being iterated.
            activityStack.clear();
        }
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
		if(activityStack != null && activityStack.size() != 0) {
        	for(Activity activity:activityStack) {
        		activity.finish();
			}
        	activityStack.clear();
        	System.exit(0);
        }
	}

}
