/*
 * Binds H5 game rows, each switching the same layout between two looks by the bean's isCpGame
 * flag, with an optional ad banner. Rows with isCpGame 1 show a tip and an image overlay, and
 * other rows show rating, file size and the inherited download button. Ad clicks go to
 * AdClickListener, which picks a browser link, a category list or a topic list by the ad's type
 * and records a statistics click for each.
 */
package com.beldafen.mobile.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameAd;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.H5GameListType;
import com.beldafen.mobile.client.uis.activitys.CatalogDetailActivity;
import com.beldafen.mobile.client.uis.widgets.DownloadButton;
import com.squareup.picasso.Picasso;

//web游戏列表
public class H5GameListAdapter extends GameListAdapter {


    public H5GameListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        H5GameBean bean = (H5GameBean) this.list.get(position);
        final int isCpGame = bean.getIsCpGame();
        final GameViewHolder viewholder;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in the holder stored in the tag.
            convertView = UITools.inflate(mContext, R.layout.h5gamelist_item_shendu, parent, false);
            viewholder = new GameViewHolder();
            viewholder.image = (ImageView) convertView.findViewById(R.id.image);
            viewholder.title = (TextView) convertView.findViewById(R.id.title);
            viewholder.playNum = (TextView) convertView.findViewById(R.id.playNum);
            viewholder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
            viewholder.downloadButton = (DownloadButton) convertView.findViewById(R.id.download);
            viewholder.fileSize = (TextView) convertView.findViewById(R.id.filesize);
            viewholder.tip = (TextView) convertView.findViewById(R.id.gametip);
            viewholder.ratingBox = (LinearLayout) convertView.findViewById(R.id.ratingbarbox);
            viewholder.fileSizeBox = (LinearLayout) convertView.findViewById(R.id.filesizebox);
            viewholder.adContainer = (ViewGroup) convertView.findViewById(R.id.list_ad);
            viewholder.adImage = (ImageView) convertView.findViewById(R.id.list_ad_img);
            viewholder.overlayImage = (ImageView) convertView.findViewById(R.id.imgoverlay);
            viewholder.overlayText = (TextView) convertView.findViewById(R.id.imgoverlaytext);
            convertView.setTag(viewholder);
        } else {
            viewholder = (GameViewHolder) convertView.getTag();
        }
        // Storing the bean lets initDownloadBtn and notifyShowItem read the game currently shown
        // in this row.
        viewholder.game = bean;
        Picasso.with(mContext).load(bean.getImage())
                .fit().centerInside().into(viewholder.image);

        viewholder.title.setText(bean.getName());
        viewholder.playNum.setText(bean.getPlayNum());
        viewholder.tip.setText(bean.getTips());
        // The ad container is hidden again when the bean has no ad, because a recycled row may
        // still show an earlier row's ad.
        if (bean.ad != null) {
            viewholder.adContainer.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(bean.ad.image)
                    .fit().centerInside().into(viewholder.adImage);
            // A new listener on each bind carries this row's ad and position.
            viewholder.adContainer.setOnClickListener(new AdClickListener(bean.ad, position));
        } else {
            viewholder.adContainer.setVisibility(View.GONE);
        }
        // Each branch sets every view it toggles, so a recycled row coming from the other branch
        // ends fully switched.
        if (isCpGame == 1) {
            viewholder.ratingBox.setVisibility(View.GONE);
            viewholder.fileSizeBox.setVisibility(View.GONE);
            viewholder.downloadButton.setVisibility(View.GONE);
            viewholder.tip.setVisibility(View.VISIBLE);
            viewholder.overlayText.setVisibility(View.VISIBLE);
            viewholder.overlayImage.setVisibility(View.VISIBLE);
            viewholder.tip.setText(bean.getTips());
        } else {
            viewholder.downloadButton.setVisibility(View.VISIBLE);
            viewholder.ratingBox.setVisibility(View.VISIBLE);
            viewholder.fileSizeBox.setVisibility(View.VISIBLE);
            // The score is halved for the rating bar, so a score of 7 gives 3.5 stars.
            viewholder.ratingBar.setRating(bean.getScore() / 2.0F);
            viewholder.fileSize.setText(bean.getFileSize());
            viewholder.tip.setVisibility(View.GONE);
            viewholder.overlayText.setVisibility(View.GONE);
            viewholder.overlayImage.setVisibility(View.GONE);
            // Only rows other than 1 set up the download button; the 1 branch hides it and leaves
            // its state unset.
            initDownloadBtn(viewholder);
        }

        // The item click opens the game's info screen and records the row position.
        bindItemOnClick(convertView, bean, position);
        return convertView;
    }

    /**
     * Keeps the ad and row position so the click can be attributed; each branch records under
     * module list_ad with the ad link and position.
     */
    class AdClickListener implements View.OnClickListener {
        H5GameAd ad;
        int position;

        public AdClickListener(H5GameAd ad, int position) {
            this.ad = ad;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (ad != null) {
                // Types other than link, tag and theme do nothing on click and send no statistics.
                if (ad.type.equals("link")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ad.link is parsed as a URI and opened with ACTION_VIEW, so whichever app
                    // handles that URI takes the click.
                    intent.setData(Uri.parse(ad.link));
                    mContext.startActivity(intent);
                    StatisticsTool.get().click(mContext, getPage(), "list_ad", "link", ad.link, String.valueOf(position));


                } else if (ad.type.equals("tag")) {
                    // For tag and theme ads, ad.link and ad.content go to the catalog detail
                    // screen along with the category or topic list type.
                    CatalogDetailActivity.launch(mContext, H5GameListType.LIST_TYPE_CATEGORY, ad.link, ad.content);
                    StatisticsTool.get().click(mContext, getPage(), "list_ad", "tag", ad.link, String.valueOf(position));

                } else if (ad.type.equals("theme")) {
                    CatalogDetailActivity.launch(mContext, H5GameListType.LIST_TYPE_TOPIC, ad.link, ad.content);
                    StatisticsTool.get().click(mContext, getPage(), "list_ad", "theme", ad.link, String.valueOf(position));

                }
            }
        }
    }

}
