/*
 * Keeps a process-wide record of live activities in one shared static stack, so any code can read
 * the top activity, find one by class, or finish a group of screens. Activities enter through push
 * or addActivity. They leave through removeActivity, or through finishActivity, which calls
 * finish() and then drops the entry. Each bulk method first copies the stack into a list and walks
 * the copy, because finishing an item removes it from the stack during the walk. Until the first
 * push creates the stack, lookups return null and bulk methods do nothing.
 */
package com.ralreno.oncon.application;

import android.app.Activity;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class ActivityStackManager {

    private static ActivityStackManager instance;

    /**
     * Guards only the creation of the stack in getStack; push, remove and every read touch the
     * stack without taking this lock.
     */
    private static final Object stackLock = new Object();

    private ActivityStackManager() {
    }

    /**
     * Public and static, so every manager instance and any outside code share the same stack. It
     * stays null until the first push, which is why each reader checks for null. The top of the
     * stack is the last element, because push appends.
     */
    public static Stack<Activity> activityStack;

    private Stack<Activity> getStack() {
        // Lazy initialization
        if (activityStack == null) {
            synchronized (stackLock) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a stack; without it, the pushes made into the first stack would be
                // lost.
                if (activityStack == null) {
                    activityStack = new Stack<Activity>();
                }
            }
        }
        return activityStack;
    }

    /**
     * Creates the single instance on first call; the constructor is private, so every caller gets
     * this object.
     */
    public static ActivityStackManager getInstance() {
        if (instance == null)
            instance = new ActivityStackManager();
        return instance;
    }

    /**
     * Reports the pause to the analytics agent only when analytics is switched on in AppSettings
     * and AppUtil reports a valid session; otherwise it does nothing. onActivityResume applies the
     * same two conditions.
     */
    public static void onActivityPause(Activity activity) {
        if (AppSettings.umengEnabled) {
            if (AppUtil.isSessionValid()) {
                MobclickAgent.onPause(activity);
            }
        }

    }

    public static void onActivityResume(Activity activity) {
        if (AppSettings.umengEnabled) {
            if (AppUtil.isSessionValid()) {
                MobclickAgent.onResume(activity);
            }
        }
    }

    public Activity getTopActivity() {
        // An empty stack, or one that was never created, yields null. Otherwise the result is the
        // most recently pushed activity.
        return activityStack == null || activityStack.empty() ? null : activityStack.lastElement();
    }

    /**
     * Returns the bottom-most entry whose exact runtime class equals actClass. Class.equals is
     * used rather than isInstance, so subclasses never match. Example: for the stack [A1, B, A2]
     * with A1 and A2 of class A, find(A.class) returns A1.
     */
    public Activity findActivity(Class actClass) {
        if (activityStack == null) {
            return null;
        }
        Iterator<Activity> list = activityStack.iterator();
        if (null == list) {
            return null;
        }
        // The copy gives a fixed snapshot to walk; null entries are skipped by the check below.
        List<Activity> container = new ArrayList<Activity>();
        while (list.hasNext()) {
            container.add(list.next());
        }
        if (0 < container.size()) {
            int i = 0;
            for (i = 0; i < container.size(); i++) {
                Activity item = container.get(i);
                if (item != null && item.getClass().equals(actClass)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Same result as getTopActivity: the last pushed activity, or null when the stack is missing
     * or empty.
     */
    public Activity getCurrentActivity() {
        if (activityStack != null && activityStack.size() != 0) {
            return activityStack.get(activityStack.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Finishes the activity first and then drops its entry. Stack.remove drops only the first
     * matching entry, so an activity that was pushed twice keeps one entry. A null argument does
     * nothing.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    // 结束所有的指定类型的Activity
    public void finishActivitiesOf(Class actClass) {
        if (activityStack == null) {
            return;
        }
        Iterator<Activity> list = activityStack.iterator();
        if (null == list) {
            return;
        }
        // The snapshot is needed because finishActivity removes entries from the stack. Walking
        // the stack's own fail-fast iterator while it shrinks would throw
        // ConcurrentModificationException.
        List<Activity> container = new ArrayList<Activity>();
        while (list.hasNext()) {
            container.add(list.next());
        }
        if (0 < container.size()) {
            int i = 0;
            for (i = 0; i < container.size(); i++) {
                Activity item = container.get(i);
                if (item != null && item.getClass().equals(actClass)) {
                    // Every exact-class match is finished, in order from the bottom of the stack
                    // to the top.
                    finishActivity(item);
                }
            }
        }
    }

    // 结束所有的指定类型的Activity
    public void finishActivitiesOfName(String className) {
        try {
            // An unknown class name, or any error while loading the class, is caught and logged,
            // and no activity is finished.
            finishActivitiesOf(Class.forName(className));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    // 结束指定类型中除给定实例外的Activity
    public void finishOthersOf(Class actClass, Activity except) {
        if (activityStack == null) {
            return;
        }
        Iterator<Activity> list = activityStack.iterator();
        if (null == list) {
            return;
        }
        List<Activity> container = new ArrayList<Activity>();
        while (list.hasNext()) {
            container.add(list.next());
        }
        if (0 < container.size()) {
            int i = 0;
            for (i = 0; i < container.size(); i++) {
                Activity item = container.get(i);
                // The activity to keep is compared by reference, so only that exact instance
                // survives. Other instances of the same class are finished.
                if (item != null && item.getClass().equals(actClass) && item != except) {
                    finishActivity(item);
                }
            }
        }
    }

    // 结束所有Activity
    public void finishAll() {
        // The whole walk sits inside one try. If one finish throws, the exception is logged under
        // the package name and the activities after it in the snapshot stay open.
        try {
        if (activityStack == null) {
            return;
        }
        Iterator<Activity> list = activityStack.iterator();
        if (null == list) {
            return;
        }
        List<Activity> container = new ArrayList<Activity>();
        while (list.hasNext()) {
            container.add(list.next());
        }
        if (0 < container.size()) {
            int i = 0;
            for (i = 0; i < container.size(); i++) {
                Activity item = container.get(i);
                if (item != null) {
                    finishActivity(item);
                }
            }
        }
        } catch(Exception e){
            Log.w(AppSettings.packageName, e.getMessage(), e);
        }
    }

    /**
     * 结束除指定类型外的所有Activity
     *
     * @param actClass 不结束的Activity类型
     */
    public void finishAllExcept(Class actClass) {
        if (activityStack == null) {
            return;
        }
        Iterator<Activity> list = activityStack.iterator();
        if (null == list) {
            return;
        }
        List<Activity> container = new ArrayList<Activity>();
        while (list.hasNext()) {
            container.add(list.next());
        }
        if (0 < container.size()) {
            int i = 0;
            for (i = 0; i < container.size(); i++) {
                Activity item = container.get(i);
                // Only activities whose exact class is actClass are kept; subclasses of actClass
                // are finished along with everything else.
                if (item != null && !item.getClass().equals(actClass)) {
                    finishActivity(item);
                }
            }
        }

    }


    // 结束所有Activity,排除给付的.
    public void finishAllExceptName(String className) {
        try {
            finishAllExcept(Class.forName(className));
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Creates the stack on first use. There is no duplicate check, and a null can be stored; the
     * lookups and bulk methods skip null items.
     */
    public void push(Activity activity) {
        getStack().add(activity);
    }

    /**
     * Removes the entry without finishing the activity; for activities that finish themselves.
     */
    public void removeActivity(Activity activity) {
        // Before the first push there is nothing to remove, so the call does nothing.
        if (activityStack != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * These methods are aliases for the methods above. remove ignores actClass, and
     * finishActivity(Class) finishes every instance of the class, unlike finishActivity(Activity),
     * which finishes one activity.
     */
    public void remove(Class actClass, Activity activity) { removeActivity(activity); }
    public void addActivity(Activity activity) { push(activity); }
    public Activity currentActivity() { return getCurrentActivity(); }
    public Activity getTop() { return getTopActivity(); }
    public Activity find(Class actClass) { return findActivity(actClass); }
    public Activity getActivity(Class actClass) { return findActivity(actClass); }
    public void finishActivities(Class actClass) { finishActivitiesOf(actClass); }
    public void finishActivity(Class actClass) { finishActivitiesOf(actClass); }
    public void finishActivityByName(String className) { finishActivitiesOfName(className); }

    /** The class of the screen that started the main screen after login. */
    public Class launcherClass;

    public void setLauncherClass(Class launcherClass) {
        this.launcherClass = launcherClass;
    }

}
