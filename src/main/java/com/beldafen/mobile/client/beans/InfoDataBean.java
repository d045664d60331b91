/*
 * Gathers screenshots, recommended games, an ad and one game's basic info.
 */
package com.beldafen.mobile.client.beans;

import java.util.List;

public class InfoDataBean
{
    public List<ScreenShotBean> pictureList;
    public List<H5GameBean> recommendList;
    public H5GameAd infoAd;
    public H5GameBean basicInfo;
}
