/*
 * Carries one feedback record: a description, email and feedback type, a product line and a
 * success flag, plus device and app details such as brand, model, OS name and version, app name
 * and version, network type, cuid and screen size. Each getter and setter reads or stores its
 * field exactly as given, with no checks or conversion. No data key is kept: setDataKey does
 * nothing and getDataKey returns null.
 */
package com.beldafen.mobile.client.beans;

import com.xl.http.bean.BaseBean;

public class FeedBackBean implements BaseBean
{
    private static final long serialVersionUID = 1L;

    @Override
    public void setDataKey(String dataKey)
    {
    }

    @Override
    public String getDataKey()
    {
        return null;
    }

    /**
     * False until setSuccess(true) is called, since a boolean field starts as false.
     */
    public boolean isSuccess()
    {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess)
    {
        this.isSuccess = isSuccess;
    }

    public String getProductLine()
    {
        return productLine;
    }

    public void setProductLine(String productLine)
    {
        this.productLine = productLine;
    }

    private String productLine;

    private boolean isSuccess;

    /**
     * Public while the other fields are private, so callers can read or write it directly as well
     * as through getDescription and setDescription, which do nothing more.
     */
    public String description;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getFeedback_type()
    {
        return feedback_type;
    }

    public void setFeedback_type(String feedback_type)
    {
        this.feedback_type = feedback_type;
    }

    public String getMobile_brand()
    {
        return mobile_brand;
    }

    public void setMobile_brand(String mobile_brand)
    {
        this.mobile_brand = mobile_brand;
    }

    public String getMobile_model()
    {
        return mobile_model;
    }

    public void setMobile_model(String mobile_model)
    {
        this.mobile_model = mobile_model;
    }

    public String getMobile_os_name()
    {
        return mobile_os_name;
    }

    public void setMobile_os_name(String mobile_os_name)
    {
        this.mobile_os_name = mobile_os_name;
    }

    public String getMobile_os_version()
    {
        return mobile_os_version;
    }

    public void setMobile_os_version(String mobile_os_version)
    {
        this.mobile_os_version = mobile_os_version;
    }

    public String getMobile_app_name()
    {
        return mobile_app_name;
    }

    public void setMobile_app_name(String mobile_app_name)
    {
        this.mobile_app_name = mobile_app_name;
    }

    public String getMobile_app_version()
    {
        return mobile_app_version;
    }

    public void setMobile_app_version(String mobile_app_version)
    {
        this.mobile_app_version = mobile_app_version;
    }

    public String getMobile_net_type()
    {
        return mobile_net_type;
    }

    public void setMobile_net_type(String mobile_net_type)
    {
        this.mobile_net_type = mobile_net_type;
    }

    public String getMobile_cuid()
    {
        return mobile_cuid;
    }

    public void setMobile_cuid(String mobile_cuid)
    {
        this.mobile_cuid = mobile_cuid;
    }

    public String getMobile_screen_size()
    {
        return mobile_screen_size;
    }

    public void setMobile_screen_size(String mobile_screen_size)
    {
        this.mobile_screen_size = mobile_screen_size;
    }


    /**
     * Each of these strings is null until its setter is called.
     */
    private String email;
    private String feedback_type;
    private String mobile_brand;
    private String mobile_model;
    private String mobile_os_name;
    private String mobile_os_version;
    private String mobile_app_name;
    private String mobile_app_version;
    private String mobile_net_type;
    private String mobile_cuid;
    private String mobile_screen_size;
}
