/*
 * Base ad type that keeps one AdParameters object for its whole life and offers lifecycle hooks
 * for subclasses to override; the hooks here only log or do nothing, and dismiss simply runs
 * didDisappear.
 */
package com.obderen.sdk;

import android.view.View;

public class Ad {
    public static final String TAG = "obderen.Ad";
    private AdParameters adParameters = new AdParameters();

    public AdParameters getAdParameters() {
        return adParameters;
    }

    /**
     * Copies both maps into the existing AdParameters instead of keeping the caller's object, so
     * later edits to the argument never reach this ad; null empties both maps.
     */
    public void setAdParameters(AdParameters adParameters) {
        if (adParameters == null) {
            this.adParameters.clear();
        } else {
            this.adParameters.setObderenParameters(adParameters.getObderenParameters());
            this.adParameters.setUserParameters(adParameters.getUserParameters());
        }
    }
    
    public void refresh() {
        
    }
    
    public void dismiss() {
        didDisappear();
    }

    public void willAppear() {
        ObderenLogger.v(TAG, "willAppear()");
    }
    
    public void didDisappear() {
        ObderenLogger.v(TAG, "didDisappear");
    }
    
    public void presentFromMainWindow() {
        
    }
    
    public void presentInView(View view) {
        
    }

    public void willRotateToInterfaceOrientation(int toInterfaceOrientation, double duration) {
        ObderenLogger.v(TAG, "Rotate " + toInterfaceOrientation);
    }
}
