/*
 * Shows the downloads held in DownloadStaticPool as a list, with an edit mode for picking rows and
 * deleting them. loadList builds the adapter once per view, fills it, and wires the edit button
 * and long press. On an empty pool it drops the adapter and shows the empty page instead. Edit
 * mode swaps the enter_edit bar for edit_layout, and the adapter's selection count drives the
 * delete label and the select-all checkbox through selectedCountListener. Deletion runs
 * DeleteDownloadsTask in the background and then reloads the list. While resumed, a receiver for
 * "BROADCAST_FINISH" refreshes the rows unless edit mode is on.
 */
package com.beldafen.mobile.client.uis.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.adapter.DownloadListAdapter;
import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadStaticPool;
import com.beldafen.mobile.client.download.DownloadTaskBean;
import com.beldafen.mobile.client.download.DownloadTools;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.ZIPTools;
import com.beldafen.mobile.client.uis.BaseFragment;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.beldafen.mobile.client.uis.widgets.MainActionBar;
import com.beldafen.mobile.client.uis.widgets.PublicLoadLayout;

import java.io.File;
import java.util.ArrayList;

public class DownloadFragment extends BaseFragment {
	private PublicLoadLayout page;
	private ListView listView;

	/**
	 * Null whenever the pool is empty, so the edit-mode helpers and the receiver check it before
	 * use.
	 */
	private DownloadListAdapter adapter;
	private MainTabsActivity tabsActivity;
	/**
	 * Set in initViews and nulled in onDestroyView; DeleteDownloadsTask reads it to tell whether
	 * the view still exists.
	 */
	private MainActionBar actionBar;
	
	private ViewGroup enterEdit;
	private TextView editButton;
	private TextView cancelButton;
	
	private View editLayout;
	private CheckBox checkAll;
	private TextView checkAllText;
	private TextView deleteText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a MainTabsActivity, or this cast throws ClassCastException.
		tabsActivity = (MainTabsActivity) getActivity();
		tabsActivity.hideRedPoint(getString(R.string.tab_id_download));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page layout also shows the loading and empty states that loadList switches between.
		page = UITools.createPage(getActivity(), R.layout.fragment_download);
		return page;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so rows are refreshed only
		// while the fragment is in the foreground.
		registerFinishReceiver();
		StatisticsTool.get().access(tabsActivity, "download");
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterFinishReceiver();
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		actionBar = null;
	}

	private void initViews() {
		listView = (ListView) page.findViewById(R.id.listview);
		actionBar = ((MainTabsActivity) getActivity()).getMainActionBar();
		enterEdit = (ViewGroup) page.findViewById(R.id.enter_edit);
		editButton = (TextView) page.findViewById(R.id.btn_edit);
		cancelButton = (TextView) page.findViewById(R.id.cancel_btn);
		initEditViews();
		loadList();
	}

	private void initEditViews() {
		editLayout = page.findViewById(R.id.edit_layout);
		checkAll = (CheckBox) page.findViewById(R.id.checkall);
		checkAllText = (TextView) page.findViewById(R.id.checkalltext);
		deleteText = (TextView) page.findViewById(R.id.delete);

		// The label starts at a count of 0 to match the empty selection, before any count change
		// arrives.
		deleteText.setText(getString(R.string.download_delete, 0));

		// This first listener selects all, as nothing is selected yet, and only lasts until the
		// first count change. After that, selectedCountListener replaces it with either select-all
		// or cancel-all.
		checkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				adapter.selectAll();
			}
		});

		deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int count = adapter.getSelectedList().size();
				// With nothing selected, a toast is shown instead of the confirmation dialog.
				if (count > 0) {
					UITools.showCustomDialog(getActivity(), R.string.download_delete_dialog_title, 
							R.string.download_delete_dialog_msg, 
							R.string.download_delete_dialog_ok, R.string.download_delete_dialog_cancel, new CustomDialog() {	
						@Override
						public void OnClick() {
							// The selection is read when the user confirms, not when the dialog
							// opens.
							new DeleteDownloadsTask(getActivity(), adapter.getSelectedList()).start();
						}
					}, null, true);

				} else {
					Toast.makeText(getActivity(), R.string.download_delete_toast_none, Toast.LENGTH_SHORT).show();
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				exitEditMode();
			}
		});
	}

	private void loadList() {
		page.defaultDataNull();
		ArrayList<DownloadTaskBean> list = DownloadStaticPool.all();
		if (list != null && list.size() > 0) {
			// The adapter is created only when the list has none, so later reloads reuse it and
			// only replace its rows; after the empty branch clears it, the next non-empty load
			// builds a new one.
			if (listView != null && listView.getAdapter() == null) {
				adapter = new DownloadListAdapter(getActivity());
				listView.setAdapter(adapter);
				adapter.setSelectedCountListener(selectedCountListener);
			}
			adapter.setList(DownloadStaticPool.all());
			// Each reload leaves edit mode, and adapter.cancel then resets the selection state.
			exitEditMode();
			editButton.setOnClickListener(editClickListener);
			listView.setLongClickable(true);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// A long press enters edit mode and selects the pressed row; returning true
					// consumes the event.
					enterEditMode();
					adapter.selectOne(position);
					StatisticsTool.get().click(tabsActivity, "download", "list", "longclick", null, null);
					return true;
				}
			});
			page.finish();
		} else {
			// With no adapter, the edit helpers and the receiver skip the list.
			adapter=null;
			listView.setAdapter(null);
			exitEditMode();
			// The action bar's right side is hidden while there is nothing to edit.
			actionBar.rightHide();
			page.downloadDataNull();
		}
	}

	private void registerFinishReceiver(){
		if(this!=null){
			IntentFilter iFilter=new IntentFilter();
			iFilter.addAction("BROADCAST_FINISH");
			getActivity().registerReceiver(finishReceiver, iFilter);
		}
	}

	private void unregisterFinishReceiver(){
		if(this!=null){
			getActivity().unregisterReceiver(finishReceiver);	
		}
	}

	private void enterEditMode() {
		editLayout.setVisibility(View.VISIBLE);
		enterEdit.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.edit();
		}
	}

	/**
	 * Reads actionBar without a null check; loadList, its main caller, runs only from initViews or
	 * behind the actionBar guard in onDeleteFinished.
	 */
	private void exitEditMode() {
		enterEdit.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		actionBar.setRightText(R.string.download_edit);
		if (adapter != null) {
			adapter.cancel();
		}
	}

	private BroadcastReceiver finishReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (intent.getAction().equals("BROADCAST_FINISH")) {
			 	// Refreshes are skipped while edit mode is on or while the list is empty.
			 	if (adapter != null && !adapter.isEdit()) {
			 		adapter.notifyDataSetNotChanged(listView);
			 	}
			 }
		}
	};
	
	class DeleteDownloadsTask extends SimpleAsyncTask {

		private ArrayList<DownloadTaskBean> tasks;
		
		public DeleteDownloadsTask(Context context, ArrayList<DownloadTaskBean> list) {
			super(context, true);
			tasks = list;
		}
		
		@Override
		public Object doInBackground() {
			return deleteTasks();
		}
		
		public Void deleteTasks() {
			// The records are removed from DownloadManager first, and then each task's files are
			// deleted.
			DownloadManager.getInstance().deleteDownloaded(tasks);
			for (DownloadTaskBean task : tasks) {
				File file = new File(task.getPath());
				// The game's shortcut icon is removed only when the file existed and was actually
				// deleted.
				if (file.exists() && file.delete()) {
					UITools.deleteGameShortCutIcon(FunApplication.get(), task.getGameBean());
				}
				
				// The folder named by the game id under gamesAbsPath is removed whether or not the
				// file delete above succeeded.
				File gamefile = new File(DownloadTools.gamesAbsPath, task.getGameBean().getId());
				ZIPTools.delete(gamefile);
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Object result) {
			// deleteTasks always returns null, so this cast only passes null on.
			onDeleteFinished((Void) result);
		}
	
		public void onDeleteFinished(Void result) {
			// Reloading drops the deleted rows and leaves edit mode. If nothing remains, the empty
			// page is shown. Once the view is destroyed (actionBar nulled) there is nothing to
			// reload; initViews loads the list again when the view comes back.
			if (actionBar != null) loadList();
		}
	}
	
	/**
	 * Each count change rewrites the delete label and replaces the checkbox's click action. With 3
	 * rows, selecting all 3 makes the count equal getCount(), so the box is checked, its text
	 * becomes download_none and the next click cancels all. With 2 of 3 selected, the box is
	 * unchecked and the next click selects all.
	 */
	private DownloadListAdapter.SelectedCountListener selectedCountListener=new DownloadListAdapter.SelectedCountListener() {
		@Override
		public void onCountChange(int count) {
			deleteText.setText(getString(R.string.download_delete, count));
			if (count == adapter.getCount()) {
				checkAll.setChecked(true);
				checkAllText.setText(R.string.download_none);
				checkAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adapter.cancelAll();
					}
				});
			} else {
				checkAll.setChecked(false);
				checkAllText.setText(R.string.download_all);
				checkAll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adapter.selectAll();
					}
				});
			}
		}
	};

	private View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The toggle follows the adapter's own edit flag, not the visibility of the views.
			if (adapter.isEdit()) {
				exitEditMode();
			} else {
				enterEditMode();
			}
			StatisticsTool.get().click(tabsActivity, "download", "edit_button", null, null, null);
		}
	};
}
