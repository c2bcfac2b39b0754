/*
 * Application subclass that installs MultiDex when the base context is attached and saves the
 * application context in a static field during onCreate; a separate static active flag is set and
 * read through static methods.
 */
package com.zalnovel.poetperfect;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class ApplicationContextProvider extends Application {

    private static boolean active;

    public static void setInactive(){
        active = false;
    }

    public static void setActive(){
        active = true;
    }

    private static Context appContext;
    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext(){
        return appContext;
    }


    public static boolean isActive(){
        return active;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
    }
}
