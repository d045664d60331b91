/*
 * Pairs a count with a list of H5GameBean entries.
 */
package com.beldafen.mobile.client.beans;

import java.util.List;

public class H5ListDataBean
{
    public int count;
    public List<H5GameBean> list;
}
