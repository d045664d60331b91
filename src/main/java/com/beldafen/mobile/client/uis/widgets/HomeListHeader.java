/*
 * Builds the home list's header: two large focus banners fed from a game list and up to four tag
 * shortcuts fed from a tag list. Callers first store data with setData, then call fillingData.
 * fillingData shows a slot only when its list has an entry at that slot's index, and registers
 * this view as that slot's click handler. onClick maps the clicked slot back to the same index in
 * games or tags, opens the game detail or the tag's game list, and records a click event under
 * "home". Slots with no matching entry keep the visibility the layout gives them.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.KVPBean;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.H5GameListType;
import com.beldafen.mobile.client.uis.activitys.CatalogDetailActivity;
import com.beldafen.mobile.client.uis.activitys.InfoActivity;
import com.squareup.picasso.Picasso;
import com.xl.cache.CacheMannager;

import java.util.ArrayList;
import java.util.List;

public class HomeListHeader extends LinearLayout implements View.OnClickListener {
    private final Context context;

    /**
     * Focus banners for the games at index 0 and 1. Each banner holds its own image under
     * R.id.image, so both images are looked up inside their own layout rather than from this view.
     */
    private View focus1Layout, focus2Layout;
    private ImageView focus1Image, focus2Image;

    private View special1Layout, special2Layout, special3Layout, special4Layout;
    private ImageView special1Image, special2Image, special3Image,
            special4Image;
    private TextView special1Text, special2Text, special3Text, special4Text;

    /**
     * Both lists are kept by reference and read again on every click, so later changes to them
     * change which item a slot opens.
     */
    private List<H5GameBean> games;
    private List<KVPBean> tags;

    /**
     * The attribute set is not passed on; this constructor builds the same view as the
     * one-argument form.
     */
    public HomeListHeader(Context context, AttributeSet attrs) {
        this(context);
    }

    public HomeListHeader(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    /**
     * The only way to supply tags, since fillingData never sets them. Call this before fillingData
     * for the tag slots to appear.
     */
    public void setData(ArrayList<H5GameBean> games, ArrayList<KVPBean> tags) {
        this.games = games;
        this.tags = tags;
    }

    /**
     * Replaces only the games and leaves any earlier tags in place.
     */
    public void setData(List<H5GameBean> games) {
        this.games = games;
    }

    /**
     * Inflates the header layout into this view and caches every slot view. It runs once from the
     * constructor, so the fields are non-null before fillingData or onClick run.
     */
    private void initViews() {
        UITools.inflate(getContext(), R.layout.home_list_head, this, true);

        focus1Layout = findViewById(R.id.focus1);
        focus2Layout = findViewById(R.id.focus2);
        focus1Image = (ImageView) focus1Layout.findViewById(R.id.image);
        focus2Image = (ImageView) focus2Layout.findViewById(R.id.image);

        special1Image = (ImageView) findViewById(R.id.special1_image);
        special2Image = (ImageView) findViewById(R.id.special2_image);
        special3Image = (ImageView) findViewById(R.id.special3_image);
        special4Image = (ImageView) findViewById(R.id.special4_image);
        special1Text = (TextView) findViewById(R.id.special1_text);
        special2Text = (TextView) findViewById(R.id.special2_text);
        special3Text = (TextView) findViewById(R.id.special3_text);
        special4Text = (TextView) findViewById(R.id.special4_text);
        special1Layout = findViewById(R.id.special1_layout);
        special2Layout = findViewById(R.id.special2_layout);
        special3Layout = findViewById(R.id.special3_layout);
        special4Layout = findViewById(R.id.special4_layout);

        // Focus banners pass the 142 by 87 pair to UITools.zoomView, and tag slots pass the 67 by
        // 38 pair.
        UITools.zoomView(142, 87, focus1Layout);
        UITools.zoomView(142, 87, focus2Layout);

        UITools.zoomView(67, 38, special1Layout);
        UITools.zoomView(67, 38, special2Layout);
        UITools.zoomView(67, 38, special3Layout);
        UITools.zoomView(67, 38, special4Layout);
    }

    /**
     * Each slot index maps to one list index. With three games and two tags, focus 1 and 2 show
     * games 0 and 1, tag slots 1 and 2 show tags 0 and 1, and tag slots 3 and 4 stay as the layout
     * left them. Calling this again re-binds the slots from the current lists.
     */
    public void fillingData(List<H5GameBean> list) {
        setData(list);
        // Tags are checked inside this block, so a null game list also leaves every tag slot
        // unfilled.
        if (games != null) {
            if (games.size() > 0) {
                focus1Layout.setVisibility(View.VISIBLE);
                // Picasso fits the focus image to the view bounds and scales it to fit inside
                // them, keeping its aspect ratio.
                Picasso.with(context).load(games.get(0).getFocusImage()).fit()
                        .centerInside().into(focus1Image);
                focus1Layout.setOnClickListener(this);
            }

            if (games.size() > 1) {
                focus2Layout.setVisibility(View.VISIBLE);
                Picasso.with(context).load(games.get(1).getFocusImage()).fit()
                        .centerInside().into(focus2Image);
                focus2Layout.setOnClickListener(this);
            }
            if (tags != null) {
                if (tags.size() > 0) {
                    special1Layout.setVisibility(View.VISIBLE);
                    special1Text.setText(tags.get(0).getName());
                    // Tag icons are loaded through CacheMannager rather than Picasso.
                    CacheMannager.getInstance().loadImage(tags.get(0).getIcon(), special1Image);
                    special1Layout.setOnClickListener(this);
                }

                if (tags.size() > 1) {
                    special2Layout.setVisibility(View.VISIBLE);
                    special2Text.setText(tags.get(1).getName());
                    CacheMannager.getInstance().loadImage(tags.get(1).getIcon(), special2Image);
                    special2Layout.setOnClickListener(this);
                }

                if (tags.size() > 2) {
                    special3Layout.setVisibility(View.VISIBLE);
                    special3Text.setText(tags.get(2).getName());
                    CacheMannager.getInstance().loadImage(tags.get(2).getIcon(), special3Image);
                    special3Layout.setOnClickListener(this);
                }

                if (tags.size() > 3) {
                    special4Layout.setVisibility(View.VISIBLE);
                    special4Text.setText(tags.get(3).getName());
                    CacheMannager.getInstance().loadImage(tags.get(3).getIcon(), special4Image);
                    special4Layout.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Each slot index matches the game or tag bound in fillingData, so games and tags must still
     * hold that entry when the slot is clicked. A tag slot opens the tag's game list.
     */
    @Override
    public void onClick(View v) {
        if (focus1Layout == v) {
            InfoActivity.launch(getContext(), games.get(0));
            StatisticsTool.get().click(getContext(), "home",
                    "focus", "1", null, null);
        } else if (focus2Layout == v) {
            InfoActivity.launch(getContext(), games.get(1));
            StatisticsTool.get().click(getContext(), "home",
                    "focus", "2", null, null);
        } else {
            // Tag slots are matched by their position in this array, so slot i opens tags.get(i)
            // and reports i + 1 as the slot label.
            View[] specials = {special1Layout, special2Layout, special3Layout, special4Layout};
            for (int i = 0; i < specials.length; i++) {
                if (specials[i] == v) {
                    CatalogDetailActivity.launch(getContext(), H5GameListType.LIST_TYPE_CATEGORY, tags.get(i).getId(), tags.get(i).getName());
                    StatisticsTool.get().click(getContext(), "home",
                            "special", String.valueOf(i + 1), null, null);
                }
            }
        }
    }
}
