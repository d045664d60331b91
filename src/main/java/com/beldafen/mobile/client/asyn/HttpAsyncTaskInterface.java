/*
 * Callbacks an HTTP task supplies: a pre-check, a background fetch returning a DataHull, and a
 * result handler.
 */
package com.beldafen.mobile.client.asyn;

import com.xl.http.bean.BaseBean;
import com.xl.http.bean.DataHull;

public interface HttpAsyncTaskInterface<T extends BaseBean>
{
	public boolean onPreExecute();
	
	public DataHull<T> doInBackground();
	
	public void onPostExecute(int updateId, T t);
}
