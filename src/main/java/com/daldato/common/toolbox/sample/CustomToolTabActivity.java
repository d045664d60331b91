/*
 * Tool tab screen that titles its back action bar once the base activity is created, plus a static
 * helper that launches the offers screen from any context.
 */
package com.daldato.common.toolbox.sample;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daldato.common.toolbox.ToolboxManager;
import com.daldato.common.toolbox.v2.ui.ToolTabActivity;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;

import com.beldafen.mobile.client.R;

public class CustomToolTabActivity extends ToolTabActivity{
    BackActionBar actionBar;
    /**
     * Builds the same own-package SHOW_OFFERS intent as ToolboxManager.showOffers and adds a
     * tabType extra of games. NEW_TASK lets a non-Activity context start it.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(ToolboxManager.ACTTION_SHOW_OFFERS);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setPackage(context.getPackageName());
        intent.putExtra("tabType", "games");
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar lookup runs only after super.onCreate has finished the base activity's
        // setup.
        parseIntent();
    }


    private void parseIntent() {
        actionBar= (BackActionBar)findViewById(R.id.title);
        actionBar.setTitle(R.string.tab_recommend);
    }
}
