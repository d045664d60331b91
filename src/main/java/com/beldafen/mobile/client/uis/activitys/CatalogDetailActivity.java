/*
 * Opens a screen that lists the H5 games of one catalog under a back-arrow title bar. launch packs
 * the type, id and title into the intent. onCreate reads them back and builds the views from them.
 * The list itself is an H5GameListFragment placed in the body container. A new intent that reaches
 * a running instance restarts the screen instead of reusing it.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.fragments.H5GameListFragment;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

public class CatalogDetailActivity extends BaseActivity {

    private String catalogId;
    private int catalogType;
    private String catalogTitle;
    private BackActionBar titleBar;


    /**
     * The extra keys "type", "id" and "title" must match the ones read in loadIntentExtras.
     */
    public static void launch(Context context, int type, String id, String title) {
        Intent intent = new Intent(context, CatalogDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Finishes this instance and starts a new one with the incoming intent, so onCreate reads
        // the new extras. Updating the existing views in place is not attempted.
        this.finish();
        this.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        loadIntentExtras();
        setupViews();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void loadIntentExtras() {
        // A missing "type" extra gives 0, and a missing id or title gives null.
        catalogType = getIntent().getIntExtra("type", 0);
        catalogId = getIntent().getStringExtra("id");
        catalogTitle = getIntent().getStringExtra("title");
    }


    private void setupViews() {
        titleBar = (BackActionBar) findViewById(R.id.title);
        // A launch without a title, for example a null title passed to launch, falls back to the
        // generic category title string.
        if (catalogTitle == null) {
            titleBar.setTitle(getString(R.string.category_title));
        } else {
            titleBar.setTitle(catalogTitle);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        H5GameListFragment h5GameListFragment = H5GameListFragment.newInstance(catalogType, catalogId);
        // The fragment is marked selected before it is attached, because it is the only page shown
        // here rather than one tab among several.
        h5GameListFragment.setFragmentSelected(true);
        transaction.replace(R.id.body, h5GameListFragment);
        transaction.commit();
    }

}
