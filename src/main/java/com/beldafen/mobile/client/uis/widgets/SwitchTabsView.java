/*
 * A two-tab switch that highlights the chosen tab by showing its background and hiding the
 * other's. A tab click switches, then logs a statistics click. switchToLeft and switchToRight are
 * public so a caller can set the starting tab. They notify the listener too, with 0 for left and 1
 * for right, if one is set.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;

public class SwitchTabsView extends LinearLayout {

    private Context context;

    View leftTab;
    View rightTab;
    View leftBackground;
    View rightBackground;

    private OnSwitchListener switchListener;

    public SwitchTabsView(Context context) {
        super(context);
        this.context = context;
        // Set before inflating, so the tabs from the layout are placed side by side.
        setOrientation(HORIZONTAL);
        initViews();
    }

    private void initViews() {
        View view = UITools.inflate(context, R.layout.home_switch_tabs, this, true);
        leftTab = view.findViewById(R.id.left);
        leftTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToLeft();
                // Logged after the switch, so the listener runs before the statistics call.
                StatisticsTool.get().click(context,"home","tabs","left",null,null);
            }
        });
        leftBackground = view.findViewById(R.id.left_bg);
        rightTab = view.findViewById(R.id.right);
        rightTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToRight();
                StatisticsTool.get().click(context,"home","tabs","right",null,null);
            }
        });
        rightBackground = view.findViewById(R.id.right_bg);
    }

    public void switchToLeft() {
        leftBackground.setVisibility(VISIBLE);
        rightBackground.setVisibility(INVISIBLE);
        if (switchListener != null) {
            // Called on every switch, even when this tab is already selected.
            switchListener.onSwitch(0);
        }
    }

    public void switchToRight() {
        leftBackground.setVisibility(INVISIBLE);
        rightBackground.setVisibility(VISIBLE);
        if (switchListener != null) {
            switchListener.onSwitch(1);
        }
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null turns notification off.
     */
    public void setOnSwitchListener(OnSwitchListener listener) {
        this.switchListener = listener;
    }

    public interface OnSwitchListener {
        void onSwitch(int position);
    }
}
