/*
 * Initializes the SDK singleton with the application when the process starts, and shuts it down on
 * termination before calling the superclass.
 */
package com.GalsaBex.HuiZhan;

import android.app.Application;

import com.teldatia.shuduiab.irab.IRABK;

public class GameApp extends Application
{

    public GameApp()
    {
    }

    public void onCreate()
    {
        super.onCreate();
        IRABK.shared().ApplicationInit(this);
    }

    public void onTerminate()
    {
        IRABK.shared().applicationDestroy();
        super.onTerminate();
    }
}
