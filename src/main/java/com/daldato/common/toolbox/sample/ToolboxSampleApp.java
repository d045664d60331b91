package com.daldato.common.toolbox.sample;

import android.app.Application;

import com.daldato.common.toolbox.ToolboxManager;

/**
 * Initializing here lets getInstance, which throws before init, succeed in every later component.
 */
public class ToolboxSampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Init toolbox with the application context, log disabled
        ToolboxManager.init(this, false);

        // init image loader
        ToolboxManager.initImageLoader(this);
    }
}
