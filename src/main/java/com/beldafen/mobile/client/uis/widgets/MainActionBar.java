/*
 * Top bar of the main screen with a menu button, a search button and a right-hand text button that
 * the layout may not contain. The menu button opens a drop-down popup with feedback, settings,
 * about and Google Play entries. Each entry opens its target and then closes the popup. onClick
 * handles every button and popup entry in one place and logs most clicks under "main"/"actionbar".
 * The right text forwards its click to a listener that the host sets.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.Tools;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.activitys.AboutActivity;
import com.beldafen.mobile.client.uis.activitys.DownloadActivity;
import com.beldafen.mobile.client.uis.activitys.FeedbackActivity;
import com.beldafen.mobile.client.uis.activitys.HistoryActivity;
import com.beldafen.mobile.client.uis.activitys.SearchActivity;
import com.beldafen.mobile.client.uis.activitys.SettingsActivity;

public class MainActionBar extends RelativeLayout implements View.OnClickListener {

    private View menuButton;
    private View historyButton, searchButton, downloadButton;
    /**
     * Built once in initMenu and reused on every showMenu call.
     */
    private PopupWindow menuPopup;
    private View feedbackLayout, settingLayout, aboutLayout, praiseLayout;
    private TextView rightText;
    /**
     * Set by the host; the right text forwards clicks only while this listener is set.
     */
    private OnClickListener rightClickListener;

    public MainActionBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainActionBar(final Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        UITools.inflate(getContext(), R.layout.main_actionbar, this, true);
        menuButton = findViewById(R.id.actionbar_menu);
        searchButton = findViewById(R.id.actionbar_search);
        // The layout may lack R.id.right, so it is null-checked here. rightShow, rightHide and
        // setRightText assume the view exists.
        rightText = (TextView) findViewById(R.id.right);

        setBackgroundResource(R.drawable.title_bg);

        initMenu();
        menuButton.setOnClickListener(this);
        if (rightText != null) {
            rightText.setOnClickListener(this);
        }
        searchButton.setOnClickListener(this);
    }

    private void initMenu() {
        final View layout = View.inflate(getContext(), R.layout.window_menu,
                null);
        feedbackLayout = layout.findViewById(R.id.feedback_layout);
        settingLayout = layout.findViewById(R.id.setting_layout);
        aboutLayout = layout.findViewById(R.id.about_layout);
        praiseLayout = layout.findViewById(R.id.praise_layout);
        // Gives the popup a fixed size of 140 by 190 dp, converted to pixels.
        menuPopup = new PopupWindow(layout,
                UITools.dipToPx(140), UITools.dipToPx(190));
        // Focusable, together with a non-null background, lets the popup close on a touch outside
        // it or on Back.
        menuPopup.setFocusable(true);
        menuPopup.setBackgroundDrawable(new BitmapDrawable());

        feedbackLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
    }

    private void showMenu() {
        // Anchored below the menu button and shifted up by 15 dp, so it overlaps the button's
        // bottom edge.
        menuPopup.showAsDropDown(menuButton, 0, UITools.dipToPx(-15));
    }

    private void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    public void setPointShow(final boolean isShow) {
    }

    @Override
    public void onClick(final View v) {
        // Menu entries launch their screen before the popup is dismissed. The Google Play entry
        // logs no click event.
        if (menuButton == v) {
            showMenu();
            StatisticsTool.get().click(getContext(), "main",
                    "actionbar", "menu", null, null);
        } else if (feedbackLayout == v) {
            FeedbackActivity.launch(getContext());
            StatisticsTool.get().click(getContext(), "main",
                    "actionbar", "feedback", null, null);
            dismissMenu();
        } else if (settingLayout == v) {
            SettingsActivity.launch(getContext());
            StatisticsTool.get().click(getContext(), "main",
                    "actionbar", "settings", null, null);
            dismissMenu();
        } else if (aboutLayout == v) {
            AboutActivity.launch(getContext());
            StatisticsTool.get().click(getContext(), "main",
                    "actionbar", "about", null, null);
            dismissMenu();
        } else if (praiseLayout == v) {
            Tools.openGooglePlay(getContext());
            dismissMenu();
        } else if (historyButton == v) {
            HistoryActivity.launch(getContext());
        } else if (downloadButton == v) {
            DownloadActivity.launch(getContext());
        } else if (rightText == v) {
            if (rightClickListener != null) {
                // The listener receives rightText as its view argument, not this bar.
                rightClickListener.onClick(rightText);
            }
        } else if (searchButton == v) {
            StatisticsTool.get().click(getContext(), "main",
                    "actionbar", "search", null, null);
            SearchActivity.launch(getContext());
        }
    }

    public void rightShow() {
        rightText.setVisibility(View.VISIBLE);
    }

    public void rightHide() {
        rightText.setVisibility(View.GONE);
    }

    public void setRightClickListener(OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    public void setRightText(int resId) {
        rightText.setText(getResources().getString(resId));
    }
}
