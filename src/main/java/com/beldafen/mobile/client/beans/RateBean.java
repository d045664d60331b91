/*
 * A mutable holder for the rate-prompt settings. The four strings are the dialog's title, message
 * and two button labels.
 */
package com.beldafen.mobile.client.beans;

/**
 * The server's popup_control for the rate prompt: popup 1 shows it, at most once every day days.
 */
public class RateBean
{
    /**
     * Kept as an int, so any value received is preserved as is; a bean whose setter was never
     * called reads 0.
     */
    private int popup;

    private String title;

    private String msg;

    private String confirm;

    private String cancel;

    /**
     * An interval in days; it stays 0 until setDay is called.
     */
    private int day;

    public int getPopup()
    {
        return popup;
    }

    public void setPopup(int popup)
    {
        this.popup = popup;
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

    public int getDay()
    {
        return day;
    }

    public void setDay(int day)
    {
        this.day = day;
    }
}
