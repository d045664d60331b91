/*
 * A mutable holder for the update-prompt settings: the mode, the dialog texts and the download
 * address.
 */
package com.beldafen.mobile.client.beans;

/**
 * The server's version_control: update is 0 (none), 1 (optional), 2 (forced) or 3 (open the
 * store); url is the APK to download.
 */
public class UpdateBean
{
    /**
     * A bean whose setter was never called reads 0, the no-update case.
     */
    private int update;

    private String title;

    private String msg;

    private String confirm;

    private String cancel;

    /**
     * Null until setUrl is called, so code that downloads from it must check it first.
     */
    private String url;

    public int getUpdate()
    {
        return update;
    }

    public void setUpdate(int update)
    {
        this.update = update;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getConfirm()
    {
        return confirm;
    }

    public void setConfirm(String confirm)
    {
        this.confirm = confirm;
    }

    public String getCancel()
    {
        return cancel;
    }

    public void setCancel(String cancel)
    {
        this.cancel = cancel;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }
}
