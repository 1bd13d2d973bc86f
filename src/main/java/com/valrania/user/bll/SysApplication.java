/*
 * An Application subclass that also keeps a list of open activities so they can be finished
 * together. onCreate stores the running instance in the static field that getInstance returns.
 * Screens register with addActivity, and killAllActivity, killNotActivity and kill finish
 * registered activities and drop them from the list. All methods that touch the list are
 * synchronized on the instance.
 */
package com.valrania.user.bll;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口，同时管理打开的 Activity，便于一次关闭
 */
public class SysApplication extends Application {
    private static SysApplication instance;
    /**
     * Holds strong references until an activity is removed, either by the pruning in a later
     * addActivity or by one of the kill methods.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (SysApplication.class) {
            // Replaces any instance getInstance created earlier, so later callers get the one the
            // system started.
            instance = this;
        }
    }

    /** 加入容器（已关闭的 Activity 顺便移除） */
    public synchronized void addActivity(Activity activity) {
        // Walks backwards, so removing by index does not shift the entries still to be checked.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) {
                activities.remove(i);
            }
        }
        // An activity registered twice is kept only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** 关闭所有登记的 Activity */
    public synchronized void killAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, since removing inside a for-each loop would throw
        // ConcurrentModificationException.
        activities.clear();
    }

    /** 关闭除 cls 以外的所有登记的 Activity */
    public synchronized void killNotActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // An exact class match, so a subclass of cls is finished as well.
            if (activity.getClass() != cls) {
                activity.finish();
                activities.remove(i);
            }
        }
    }

    /** 关闭登记的 cls 类型的 Activity */
    public synchronized void kill(Class<?> cls) {
        // The same backward walk, so every registered instance of cls is finished, not only the
        // first.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == cls) {
                activity.finish();
                activities.remove(i);
            }
        }
    }
}
