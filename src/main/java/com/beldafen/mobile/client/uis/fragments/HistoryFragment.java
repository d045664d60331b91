/*
 * Shows the user's play history from the local database as a list, with an edit mode for selecting
 * rows and deleting them. Each resume starts LoadHistoryTask, which queries on a background thread
 * and passes the rows to refreshList to fill the adapter. While the fragment is resumed, a
 * broadcast receiver redraws download state on the rows. Long-pressing a row or tapping the edit
 * button switches to edit mode. The adapter then reports selection counts through
 * SelectedCountListener, which drives the delete label and the select-all toggle. Deleting runs
 * DeleteHistoryTask, which removes rows by id, tells HomeHistoryManager and StateReceiver, and
 * reloads the list.
 */
package com.beldafen.mobile.client.uis.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.adapter.HistoryListAdapter;
import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.receiver.StateReceiver;
import com.beldafen.mobile.client.tools.HomeHistoryManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.BaseFragment;
import com.beldafen.mobile.client.uis.widgets.CacheOnScrollListener;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.beldafen.mobile.client.uis.widgets.PublicLoadLayout;

import java.util.List;

/**
 * 历史记录
 */
public class HistoryFragment extends BaseFragment {

    private ListView listView;
    private ViewGroup enterEditLayout;
    private TextView editButton;
    private TextView cancelButton;
    private HistoryListAdapter adapter;
    private H5GameListBean historyList;
    /**
     * Kept across view re-creation together with historyList, so setupList on a new view sees the
     * last loaded rows. It is null before the first load.
     */
    private PublicLoadLayout loadLayout;
    /**
     * Download-manager update stamp last applied to the rows; refreshDownloadState redraws only
     * when the manager's stamp is greater than this.
     */
    private long lastDownloadUpdate;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is built once and reused; a view can have only one parent, so it is detached
        // from an earlier container before being returned.
        if (loadLayout == null) loadLayout = UITools.createPage(getActivity(), R.layout.fragment_history);
        ViewGroup parent = (ViewGroup) loadLayout.getParent();
        if (parent != null) parent.removeView(loadLayout);
        return loadLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so loadLayout exists for every findViewById in initViews.
        initViews();
    }

    private FragmentActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for DeleteHistoryTask callbacks and statistics, which run later on the main
        // thread.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so entries added while away appear; the rows arrive
        // asynchronously through onLoaded.
        new LoadHistoryTask(getActivity()).start();
        refreshDownloadState();
        // Paired with unregisterReceivers in onPause, so the receiver is live only while the
        // fragment is resumed.
        registerReceivers();
        StatisticsTool.get().access(activity, "history");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    private void registerReceivers() {
        if (this != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_FINISH");
            filter.addAction("BROADCAST_START");
            getActivity().registerReceiver(downloadReceiver, filter);
        }
    }

    private void unregisterReceivers() {
        if (this != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both finish and start actions are registered, but only a finished download changes
            // what the rows show.
            if (intent.getAction().equals("BROADCAST_FINISH")) {
                refreshDownloadState();
            }
        }
    };

    public void refreshDownloadState() {
        // For example, a stamp of 5 against a stored 3 redraws the visible rows and stores 5,
        // while an equal stamp does nothing. With no adapter or no rows the stamp is not stored,
        // so the next call tries again.
        if (DownloadManager.getInstance().getDownloadUpdata() > lastDownloadUpdate &&
                adapter != null && adapter.getCount() > 0) {
            adapter.notifyShowItem(listView);
            lastDownloadUpdate = DownloadManager.getInstance().getDownloadUpdata();
        }
    }

    private void initViews() {
        listView = (ListView) loadLayout.findViewById(R.id.listview);
        enterEditLayout = (ViewGroup) loadLayout.findViewById(R.id.enter_edit);
        editButton = (TextView) loadLayout.findViewById(R.id.btn_edit);
        cancelButton = (TextView) loadLayout.findViewById(R.id.cancel_btn);
        initEditViews();
        setupList();
    }

    private void setupList() {
        // On first creation historyList is still null, so the empty branch below runs until
        // LoadHistoryTask delivers rows.
        loadLayout.defaultDataNull();
        editButton.setOnClickListener(editClickListener);
        listView.setLongClickable(true);
        // A long press enters edit mode and selects the pressed row; returning true consumes the
        // event so no normal click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showEditMode();
                adapter.selectOne(i);
                return true;
            }
        });
        if (historyList != null && historyList.size() > 0) {
            // An adapter is built only when the list has none, so a reused list keeps its existing
            // adapter.
            if (listView != null && listView.getAdapter() == null) {
                adapter = new HistoryListAdapter(getActivity());
                adapter.setPage("history");
                adapter.setModId("list");
                listView.setAdapter(adapter);
            }
            refreshList();
            showNormalMode();
            loadLayout.finish();
        } else {
            // With no rows the adapter is dropped, so edit and refresh code sees null rather than
            // an empty adapter.
            adapter = null;
            listView.setAdapter(null);
            showNormalMode();
            loadLayout.downloadDataNull();
        }
    }

    private View editLayout;
    private CheckBox checkAllBox;
    private TextView checkAllText;
    private TextView deleteButton;

    private void showEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        enterEditLayout.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.edit();
        }
    }

    private void initEditViews() {
        editLayout = loadLayout.findViewById(R.id.edit_layout);
        checkAllBox = (CheckBox) loadLayout.findViewById(R.id.checkall);
        checkAllText = (TextView) loadLayout.findViewById(R.id.checkalltext);
        deleteButton = (TextView) loadLayout.findViewById(R.id.delete);
        // The delete label starts at a selected count of 0 until the adapter reports counts.
        deleteButton.setText(getString(R.string.download_delete, 0));
        checkAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is selected yet, so the box starts as select-all. onCountChange replaces
                // this listener on every count change, switching between cancelAll and selectAll.
                adapter.selectAll();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs at least one selected row and a confirmation; the task receives
                // the adapter's selection as it stands when the dialog is confirmed.
                if (adapter.getSelectedList().size() > 0) {
                    UITools.showCustomDialog(getActivity(), R.string.download_delete_dialog_title,
                            R.string.download_delete_dialog_msg,
                            R.string.download_delete_dialog_ok, R.string.download_delete_dialog_cancel,
                            new CustomDialog() {
                                @Override
                                public void OnClick() {
                                    new DeleteHistoryTask(getActivity(), adapter.getSelectedList()).start();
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
                // Leaving edit mode also clears the adapter's edit state through showNormalMode.
                showNormalMode();
            }
        });
    }

    private SelectedCountListener selectedCountListener = new SelectedCountListener() {
        @Override
        public void onCountChange(int count) {
            // For example, with 3 rows and 3 selected the box is checked and a tap clears
            // everything. With 2 of 3 selected it is unchecked and a tap selects all.
            deleteButton.setText(getString(R.string.download_delete, count));
            if (count == adapter.getCount()) {
                checkAllBox.setChecked(true);
                checkAllText.setText(R.string.download_none);
                checkAllBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.cancelAll();
                    }
                });
            } else {
                checkAllBox.setChecked(false);
                checkAllText.setText(R.string.download_all);
                checkAllBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.selectAll();
                    }
                });
            }
        }
    };

    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button toggles modes; when no adapter exists it always enters edit mode, and
            // showEditMode then only swaps the bars.
            if (adapter != null && adapter.isEdit()) {
                showNormalMode();
            } else {
                showEditMode();
            }
        }
    };

    /**
     * Fills the adapter from historyList after each load, creating and attaching one if the list
     * has none.
     */
    private void refreshList() {
        if (historyList != null && historyList.size() > 0) {
            if (listView != null && listView.getAdapter() == null) {
                adapter = new HistoryListAdapter(getActivity());
                listView.setAdapter(adapter);
                listView.setOnScrollListener(new CacheOnScrollListener());
            }
            adapter.setList(historyList);
            // Set on every refresh, so count callbacks start only once the adapter has been
            // filled.
            adapter.setSelectedCountListener(selectedCountListener);
            adapter.notifyDataSetChanged();
            if (loadLayout != null) loadLayout.finish();
        } else {
            if (loadLayout != null) loadLayout.defaultDataNull();
        }
    }

    /**
     * Shows the edit-entry bar, hides the edit bar and takes the adapter out of edit mode.
     */
    private void showNormalMode() {
        enterEditLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.cancel();
        }
    }

    /**
     * The list and adapter are released here; onLoaded checks listView for null so a late load
     * does not touch them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
            listView.removeAllViewsInLayout();
            listView = null;
        }
        adapter = null;
    }

    /**
     * Reads every play-history row from the database in doInBackground and passes the result to
     * refreshList. loadHistory only runs the query.
     */
    class LoadHistoryTask extends SimpleAsyncTask {

        public LoadHistoryTask(Context context) {
            super(context);
        }

        /**
         * Runs on the background thread from doInBackground; returns every stored play-history
         * row.
         */
        public H5GameListBean loadHistory() {
            return DBManager.getInstance().getPlayHistoryDBHandler().getAll();
        }

        public void onLoaded(H5GameListBean result) {
            historyList = result;
            // After onDestroy the list and its adapter are gone, so there is nothing to fill.
            if (listView != null) refreshList();
        }

        @Override
        public Object doInBackground() {
            return loadHistory();
        }

        @Override
        public void onPostExecute(Object o) {
            onLoaded((H5GameListBean) o);
        }
    }

    /**
     * Deletes the selected rows on a background thread, then on the main thread notifies other
     * history views and reloads this list.
     */
    class DeleteHistoryTask extends SimpleAsyncTask {

        private List<H5GameBean> selectedBeans;

        public DeleteHistoryTask(Context context, List<H5GameBean> bean) {
            super(context, true);
            selectedBeans = bean;
        }


        public Void deleteSelected() {
            if (selectedBeans != null) {
                // Rows are deleted one at a time by id; a null selection deletes nothing but still
                // runs the completion steps.
                for (int i = 0; i < selectedBeans.size(); i++) {
                    DBManager.getInstance().getPlayHistoryDBHandler().delete(selectedBeans.get(i).getId());
                }
            }
            return null;
        }

        public void onDeleteFinished(Void result) {
            // Uses the activity cached in onActivityCreated to update the home history data and
            // broadcast the change before reloading.
            HomeHistoryManager.updata(activity);
            StateReceiver.updataHistory(activity);
            new LoadHistoryTask(activity).start();
        }

        @Override
        public Object doInBackground() {
            return deleteSelected();
        }

        @Override
        public void onPostExecute(Object o) {
            onDeleteFinished((Void) o);
        }
    }

    /**
     * Implemented by selectedCountListener; the adapter calls it with the number of rows currently
     * selected.
     */
    public interface SelectedCountListener {
        public void onCountChange(int count);
    }
}
