/*
 * Keeps one shared instance for the process that holds an UpdateBean and a RateBean, both null
 * until set; no data key is kept.
 */
package com.beldafen.mobile.client.beans;

import com.xl.http.bean.BaseBean;

public class StartUpBean implements BaseBean
{
    private static StartUpBean instance;
    
    private UpdateBean updateBean;
    
    private RateBean rateBean;
    
    /**
     * Synchronized so that calls racing on the first use still create only one instance, and later
     * calls return that same object. The constructor is the implicit public one, so new
     * StartUpBean() builds a separate object that does not share this state.
     */
    public static synchronized StartUpBean getInstance()
    {
        if (instance == null)
            instance = new StartUpBean();    
        return instance;
    }
    
    public UpdateBean getUpdateBean()
    {
        return updateBean;
    }

    public void setUpdateBean(UpdateBean updateBean)
    {
        this.updateBean = updateBean;
    }

    public RateBean getRateBean()
    {
        return rateBean;
    }

    public void setRateBean(RateBean rateBean)
    {
        this.rateBean = rateBean;
    }

    @Override
    public void setDataKey(String dataKey)
    {
        
    }

    @Override
    public String getDataKey()
    {
        return null;
    }

}
