/*
 * Ad subclass that builds its own AppWallHelper at construction and forwards display requests and
 * orientation changes to it, so Obderen configures that helper before display runs.
 */
package com.obderen.sdk;

import android.content.Context;

import unnamed.AppWallHelper;

public class AppWall extends Ad {
    
    protected AppWallHelper appWallHelper;
    
    public AppWall() {
        super();
        appWallHelper = new AppWallHelper(this);
    }
    
    public void display(Context context,
           Obderen.WallDisplayType wallDisplayType) {
        appWallHelper.displayWall(context, wallDisplayType);
    }

    @Override
    public void willRotateToInterfaceOrientation(int toInterfaceOrientation, double duration) {
        appWallHelper.onOrientationChanged(toInterfaceOrientation, duration);
    }
}
