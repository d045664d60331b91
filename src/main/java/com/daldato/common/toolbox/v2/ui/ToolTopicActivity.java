/*
 * Hosts a TopicFragment in a plain container and hands out click handlers bound to itself.
 */
package com.daldato.common.toolbox.v2.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldato.common.toolbox.R;

/**
 * The "more" page of a topic or banner group. The intent extras topic, entry and level become the
 * TopicFragment's arguments.
 */
public class ToolTopicActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_fragment_container);
        ShowReportManager.getInstance().init(getApplicationContext());

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            TopicFragment fragment = new TopicFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    public ToolClickHandler getToolClickHandler() {
        // Returns a new handler on each call, holding this activity as the context its loading
        // dialog needs.
        return new ToolClickHandler(this);
    }
}
