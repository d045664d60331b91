/*
 * Empty shadows for TabHost and its TabSpec: because they declare no shadowed methods, both
 * classes' own code runs under Robolectric.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's ShadowTabHost and ShadowTabSpec (registered in robolectric.properties), which puts the
 * tab indicators on the host itself instead of its TabWidget: with no methods of its own, TabHost runs
 * as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
