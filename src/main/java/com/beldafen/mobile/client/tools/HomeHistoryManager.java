/*
 * Keeps an in-memory copy of the play history and refreshes it off the calling thread. updata
 * starts a HistoryLoader, whose doInBackground reads the records through DBManager and swaps them
 * into the singleton, and getList returns whatever list is current at that moment. The update time
 * is only stored and returned here; nothing in this class sets it.
 */
package com.beldafen.mobile.client.tools;

import android.content.Context;

import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;

import java.util.ArrayList;

public class HomeHistoryManager {
	/**
	 * Replaced as a whole by each load, so callers should fetch it again through getList after a
	 * refresh.
	 */
	private ArrayList<H5GameBean> list = new ArrayList<H5GameBean>();
	private static HomeHistoryManager instance = new HomeHistoryManager();
	private long historyUpdataTime;
	
	private HomeHistoryManager(){}
	
	public static HomeHistoryManager get(){
		return instance;
	}
	
	/**
	 * Returns at once; the list changes later, on the task's background work.
	 */
	public static void updata(Context context){
		new HistoryLoader(context).start();
	}
	
	public ArrayList<H5GameBean> getList(){
		return list;
	}

	public long getHistoryUpdataTime() {
		return historyUpdataTime;
	}

	public void setHistoryUpdataTime(long historyUpdataTime) {
		this.historyUpdataTime = historyUpdataTime;
	}
	
	static class HistoryLoader extends SimpleAsyncTask{

		public HistoryLoader(Context context) {
			super(context);
		}

		/**
		 * The database read; it runs from doInBackground().
		 */
		public Void loadHistory() {
			// Assigns a new list reference instead of filling the old one, so a list obtained
			// earlier from getList keeps the old contents.
			instance.list = DBManager.getInstance().getPlayHistoryDBHandler().get5All();
			return null;
		}
		
		public void handleResult(Void result) {}
		
		@Override
		public Object doInBackground() {
			return loadHistory();
		}

		@Override
		public void onPostExecute(Object result) {
			handleResult((Void)result);
		}
	}
}
