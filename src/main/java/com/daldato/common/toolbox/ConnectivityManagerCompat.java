package com.daldato.common.toolbox;

import android.net.ConnectivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ConnectivityManager related methods.
 * 
 */
public class ConnectivityManagerCompat {

    private static Method getMobileDataMethod;

    private static Method setMobileDataMethod;

    static {
        try {
            Class<?>[] setMobileDataMethodParams = {boolean.class};
            getMobileDataMethod = ConnectivityManager.class.getMethod("getMobileDataEnabled");
            setMobileDataMethod = ConnectivityManager.class.getMethod("setMobileDataEnabled",
                    setMobileDataMethodParams);
        } catch (NoSuchMethodException e) {
            // If only the setter lookup fails, this also clears the getter found just before, so
            // both methods always report the same support.
            getMobileDataMethod = null;
            setMobileDataMethod = null;
        }
    }

    /**
     * @return true if non-public getMobileDataEnabled() is supported.
     */
    public static boolean isGetMobileDataSupport() {
        return getMobileDataMethod != null;
    }

    /**
     * @return true if non-public setMobileDataEnabled() is supported.
     */
    public static boolean isSetMobileDataSupport() {
        return setMobileDataMethod != null;
    }

    /**
     * Indicates whether mobile data is enabled on the device.
     * 
     * @return true if mobile data is enabled, false otherwise.
     */
    public static boolean getMobileDataEnabled(ConnectivityManager cm) {

        if (getMobileDataMethod == null) {
                return false;
            }

        try {
            // A failure thrown inside the hidden method also yields false, so false can mean
            // unsupported or failed as well as data off.
            Object mobileDataEnabledRetObj = getMobileDataMethod.invoke(cm);
            return (Boolean) mobileDataEnabledRetObj;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        }
    }

    /**
     * Controls whether mobile data is enabled on the device.
     * 
     * @param enabled Whether mobile data should be enabled or not.
     * @return true if API call succeeded.
     */
    public static boolean setMobileDataEnabled(ConnectivityManager cm, boolean enabled) {

        if (setMobileDataMethod == null) {
            return false;
        }

        try {
            Object[] mobileDataEnabledParamArr = {
                enabled
            };
            setMobileDataMethod.invoke(cm, mobileDataEnabledParamArr);
            // True only means the call returned without throwing, not that the data state actually
            // changed.
            return true;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            return false;
        }
    }
}
