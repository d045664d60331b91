/*
 * Shows the detail screen for one game. It opens with the H5GameBean passed in the launch intent
 * and fills the title, icon, rating and size from it at once. It then sends an info request
 * through the shared Volley queue, and on success refreshes those fields and adds the intro,
 * screenshots, recommendations and an optional ad. Screenshots appear twice, as a horizontal
 * thumbnail RecyclerView and as a full-screen ViewPager inside largePicContainer; both get the
 * same pictureList, so a thumbnail's position is also its page index. The download button is
 * redrawn from DownloadManager state when the screen is created and on finish broadcasts received
 * while the activity is resumed.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.beans.H5GameAd;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.InfoDataBean;
import com.beldafen.mobile.client.beans.ScreenShotBean;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.volley.BaseGsonRequest;
import com.beldafen.mobile.client.uis.H5GameListType;
import com.beldafen.mobile.client.uis.widgets.BackActionBar;
import com.beldafen.mobile.client.uis.widgets.CircleViewPagerIndicator;
import com.beldafen.mobile.client.uis.widgets.DownloadButton;
import com.beldafen.mobile.client.uis.widgets.SpacesItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class InfoActivity extends Activity {
    /**
     * Game passed by launch under the "gameBean" extra; its id keys both the info request and
     * every DownloadManager lookup in this class.
     */
    private H5GameBean gameBean;
    private BackActionBar actionBar;
    private RecyclerView screenShotsView;
    private ImageView iconView;
    private ImageView infoAdImage;
    private TextView titleView;
    private RatingBar ratingBar;
    private TextView fileSizeView;
    private TextView introView;
    private ScreenShotAdapter screenShotAdapter;
    private ViewGroup playButtonContainer;
    private DownloadButton downloadButton;
    /**
     * Five fixed slots for recommended games, filled in list order by bindRecommendList; a slot is
     * made visible only when a game is bound to it.
     */
    private LinearLayout recommendGameLayout1;
    private LinearLayout recommendGameLayout2;
    private LinearLayout recommendGameLayout3;
    private LinearLayout recommendGameLayout4;
    private LinearLayout recommendGameLayout5;

    private CircleViewPagerIndicator indicator;
    private ScreenShotPagerAdapter screenShotPagerAdapter;
    private ViewPager viewPager;
    /**
     * Full-screen screenshot overlay holding viewPager; whether it is VISIBLE decides what Back
     * does.
     */
    private ViewGroup largePicContainer;
    /**
     * Assigned only by the info response, so it is null until then and read only from bindInfo
     * onward.
     */
    private InfoDataBean infoData;

    /**
     * This receiver is registered only between onResume and onPause. A BROADCAST_FINISH action
     * redraws the button from this game's own download state.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver does not check which game finished, so any finished download triggers a
            // fresh state lookup for gameBean.
            if (intent.getAction().equals("BROADCAST_FINISH")) {
                updateDownloadButton();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        gameBean = getIntent().getParcelableExtra("gameBean");
        // findViews must run before initContent, which uses every view it looked up.
        findViews();
        initContent();
        // The request is sent after the views are set up because its success listener calls
        // bindInfo, which writes to them; only a success listener is attached here, so without a
        // response the screen keeps the values taken from gameBean.
        BaseGsonRequest<InfoDataBean> infoDataRequest = HttpApi.getInfoRequest(gameBean.id);
        infoDataRequest.setSuccessListener(new Response.Listener<InfoDataBean>() {
            @Override
            public void onResponse(InfoDataBean infoData) {
                InfoActivity.this.infoData = infoData;
                bindInfo();
            }
        });
        FunApplication.requestQueue.add(infoDataRequest);
    }

    @Override
    public void onBackPressed() {
        // Visibility becomes VISIBLE only when the fade-in of showLargePic ends, so a Back press
        // during that 250 ms fade leaves the activity instead of closing the pager.
        if (largePicContainer.getVisibility() == View.VISIBLE) {
            hideLargePic();
        } else {
            super.onBackPressed();
        }
    }

    private void bindInfo() {
        introView.setText(infoData.basicInfo.intro);
        screenShotAdapter.setScreenShots(infoData.pictureList);
        titleView.setText(infoData.basicInfo.name);
        actionBar.setTitle(R.string.info_title);
        // The score is cast to float before halving onto the star scale, so a score of 7 gives 3.5
        // stars rather than 3.
        ratingBar.setRating((float) infoData.basicInfo.getScore() / 2);
        fileSizeView.setText(infoData.basicInfo.getFileSize());
        bindRecommendList();
        // Same list as the thumbnail adapter, keeping thumbnail positions and pager pages aligned;
        // this call also updates the indicator's total.
        screenShotPagerAdapter.setScreenShots(infoData.pictureList);
        // The ad image and its click handler are set only when the response carries an ad;
        // otherwise infoAdImage is left as the layout defines it.
        if (infoData.infoAd != null) {
            Picasso.with(this)
                    .load(infoData.infoAd.image)
                    .fit()
                    .centerInside()
                    .into(infoAdImage);
            infoAdImage.setOnClickListener(new AdClickListener(infoData.infoAd));
        }
    }

    /**
     * Binds the recommended games to the five slots in order; with three games only slots 1 to 3
     * are bound and made visible, and entries past the fifth are ignored.
     */
    private void bindRecommendList() {
        List<H5GameBean> games = infoData.recommendList;
        if (games.size() > 0) {
            bindRecommendItem(recommendGameLayout1, games.get(0));
        }
        if (games.size() > 1) {
            bindRecommendItem(recommendGameLayout2, games.get(1));
        }
        if (games.size() > 2) {
            bindRecommendItem(recommendGameLayout3, games.get(2));
        }
        if (games.size() > 3) {
            bindRecommendItem(recommendGameLayout4, games.get(3));
        }
        if (games.size() > 4) {
            bindRecommendItem(recommendGameLayout5, games.get(4));
        }
    }

    /**
     * Tapping a slot goes through launch, so a recommended game with isCpGame 1 opens PlayActivity
     * directly rather than another InfoActivity; each tap logs an info/recommend click.
     */
    private void bindRecommendItem(LinearLayout layout, final H5GameBean game) {
        ImageView img = (ImageView) layout.findViewById(R.id.image);
        TextView title = (TextView) layout.findViewById(R.id.game_title);
        layout.setVisibility(View.VISIBLE);
        Picasso.with(this)
                .load(game.getImage())
                .fit()
                .centerInside()
                .into(img);
        title.setText(game.getName());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoActivity.launch(InfoActivity.this, game);
                StatisticsTool.get().click(InfoActivity.this, "info", "recommend", null, null, null);
            }
        });
    }

    /**
     * Runs once from initContent for all five slots, whether or not they are later bound, so
     * sizing does not depend on how many recommendations arrive.
     */
    private void zoomRecommendViews() {
        UITools.zoomView(52, 52, recommendGameLayout1.findViewById(R.id.layout));
        UITools.zoomView(52, 52, recommendGameLayout2.findViewById(R.id.layout));
        UITools.zoomView(52, 52, recommendGameLayout3.findViewById(R.id.layout));
        UITools.zoomView(52, 52, recommendGameLayout4.findViewById(R.id.layout));
        UITools.zoomView(52, 52, recommendGameLayout5.findViewById(R.id.layout));
    }

    private void initContent() {
        // Thumbnails scroll horizontally with a dip_13 gap from SpacesItemDecoration;
        // setHasFixedSize lets the RecyclerView skip re-measuring itself when the adapter's
        // contents change.
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        screenShotsView.setLayoutManager(lm);
        screenShotsView.setHasFixedSize(true);
        screenShotsView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.dip_13), RecyclerView.HORIZONTAL));
        screenShotAdapter = new ScreenShotAdapter();
        screenShotsView.setAdapter(screenShotAdapter);
        titleView.setText(gameBean.getName());
        actionBar.setTitle(R.string.info_title);
        // Provisional values from the launch bean; bindInfo overwrites the title, rating and size
        // once the info response arrives.
        ratingBar.setRating(gameBean.getScore() / 2);
        fileSizeView.setText(gameBean.getFileSize());
        Picasso.with(this).load(gameBean.getImage()).fit().centerInside().into(iconView);
        // The play control opens PlayActivity for this game and logs an info/play click.
        playButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayActivity.launch(InfoActivity.this, gameBean);
                StatisticsTool.get().click(InfoActivity.this, "info", "play", null, null, null);
            }
        });
        zoomRecommendViews();
        screenShotPagerAdapter = new ScreenShotPagerAdapter();
        viewPager.setAdapter(screenShotPagerAdapter);
        // dipToPx(8) leaves an 8 dip gap between full-screen pages while swiping.
        viewPager.setPageMargin(UITools.dipToPx(8));
        // The indicator must be found before any screenshot list reaches the pager adapter,
        // because ScreenShotPagerAdapter.setScreenShots calls indicator.setTotal.
        indicator = (CircleViewPagerIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // Initial button state; later redraws come from finishReceiver and from the download click
        // handler.
        updateDownloadButton();
    }

    /**
     * DownloadManager gives a Boolean for this game id with three meanings: null means no download
     * exists, so the button offers Download; true means finished, shown as Downloaded; false means
     * in progress, shown as Downloading. Only the null case keeps a click listener; the other two
     * clear it.
     */
    private void updateDownloadButton() {
        if (DownloadManager.getInstance().getDownloadStatesIsFinished(gameBean.getId()) == null) {
            downloadButton.setTextDownload();
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label switches to Downloading only when addDownload returns true, while
                    // the click is logged either way.
                    if (DownloadManager.getInstance().addDownload(InfoActivity.this, gameBean.getId(), gameBean)) {
                        downloadButton.setTextDownloading();
                    }
                    StatisticsTool.get().click(InfoActivity.this, "info", "download", null, null, null);
                }
            });
        } else if (DownloadManager.getInstance().getDownloadStatesIsFinished(gameBean.getId())) {
            downloadButton.setTextDownloaded();
            downloadButton.setOnClickListener(null);
        } else {
            downloadButton.setTextDownloading();
            downloadButton.setOnClickListener(null);
        }
    }

    /**
     * Fades the overlay to transparent over 250 ms with an accelerating curve and sets it GONE
     * when the fade ends, after which onBackPressed no longer treats it as open.
     */
    private void hideLargePic() {
        largePicContainer.animate()
                .alpha(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        largePicContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .setDuration(250)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Fades the overlay in over 250 ms and marks it VISIBLE only when that fade ends.
     */
    private void showLargePic(int position) {
        largePicContainer.animate()
                .alpha(1)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        largePicContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .setDuration(250)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        // With smoothScroll false the pager jumps straight to the page of the tapped thumbnail,
        // which lines up because both adapters hold the same pictureList.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Looks up every view field except indicator, which initContent finds itself; the
     * recommendation slots use the recent_played_1 to recent_played_5 ids.
     */
    private void findViews() {
        actionBar = (BackActionBar) findViewById(R.id.title);
        screenShotsView = (RecyclerView) findViewById(R.id.screen_shots);
        iconView = (ImageView) findViewById(R.id.icon_view);
        titleView = (TextView) findViewById(R.id.game_title);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        fileSizeView = (TextView) findViewById(R.id.filesize);
        playButtonContainer = (ViewGroup) findViewById(R.id.btn_play);
        introView = (TextView) findViewById(R.id.game_intro);
        infoAdImage = (ImageView) findViewById(R.id.info_ad);
        downloadButton = (DownloadButton) findViewById(R.id.download);
        recommendGameLayout1 = (LinearLayout) findViewById(R.id.recent_played_1);
        recommendGameLayout2 = (LinearLayout) findViewById(R.id.recent_played_2);
        recommendGameLayout3 = (LinearLayout) findViewById(R.id.recent_played_3);
        recommendGameLayout4 = (LinearLayout) findViewById(R.id.recent_played_4);
        recommendGameLayout5 = (LinearLayout) findViewById(R.id.recent_played_5);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        largePicContainer = (ViewGroup) findViewById(R.id.large_pic_container);
    }

    /**
     * Puts the bean in the intent as a Parcelable under "gameBean", the key onCreate reads. A bean
     * with isCpGame equal to 1 opens PlayActivity instead and never reaches this screen; any other
     * value starts InfoActivity.
     */
    public static void launch(Context context, H5GameBean bean) {
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("gameBean", (Parcelable) bean);
        if (bean.isCpGame == 1) {
            PlayActivity.launch(context, bean);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Thumbnail list for the screenshots; each item loads internal_picture into a
     * screen_shot_list_item, with a vertical placeholder shown while it loads.
     */
    class ScreenShotAdapter extends RecyclerView.Adapter {
        List<ScreenShotBean> screenShots;

        class ScreenShotViewHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public ScreenShotViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(InfoActivity.this).inflate(R.layout.screen_shot_list_item, viewGroup, false);
            return new ScreenShotViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ScreenShotViewHolder holder = (ScreenShotViewHolder) viewHolder;
            Picasso.with(InfoActivity.this)
                    .load(screenShots.get(position).internal_picture)
                    .placeholder(R.drawable.screenshot_vertical)
                    .fit()
                    .centerInside()
                    .into(holder.image);
            // The click opens the overlay at the position this item was bound with; setScreenShots
            // calls notifyDataSetChanged, which rebinds every item, so the positions stay current.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLargePic(position);
                    StatisticsTool.get().click(InfoActivity.this, "info", "screenshots", null, null, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero items until the info response supplies a list.
            return screenShots == null ? 0 : screenShots.size();
        }

        /**
         * A null list is ignored and any previous list stays; a non-null list is held as given.
         */
        public void setScreenShots(List<ScreenShotBean> data) {
            if (data != null) {
                screenShots = data;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Full-screen pager over the same screenshots, loading original_picture into a zoomable
     * PhotoView on each page.
     */
    class ScreenShotPagerAdapter extends PagerAdapter {
        List<ScreenShotBean> screenShots;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return screenShots == null ? 0 : screenShots.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the whole check.
            return view == object;
        }

        public View createPageView(ViewGroup container, final int position) {
            View view = getLayoutInflater().inflate(R.layout.photoview_item, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
            Picasso.with(InfoActivity.this)
                    .load(screenShots.get(position).original_picture)
                    .fit()
                    .centerInside()
                    .into(photoView);
            // A tap on the image or on the space around it closes the overlay.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    hideLargePic();
                }
            });
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    hideLargePic();
                }
            });
            // The page is added to the container here, and destroyItem removes the same view when
            // the pager drops the page.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Unlike the thumbnail adapter, this one accepts null, which gives zero pages. The
         * indicator total is read from getCount after the change, so 4 screenshots give a total of
         * 4.
         */
        public void setScreenShots(List<ScreenShotBean> data) {
            screenShots = data;
            notifyDataSetChanged();
            indicator.setTotal(getCount());
        }
    }

    /**
     * Routes an ad click by ad.type. "link" opens ad.link with an ACTION_VIEW intent; "tag" opens
     * a category list and "theme" a topic list in CatalogDetailActivity, passing ad.link and
     * ad.content. Any other type does nothing, and each handled case logs an info/ad click with
     * its type and link.
     */
    class AdClickListener implements View.OnClickListener {
        private final H5GameAd ad;

        public AdClickListener(H5GameAd ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if (ad != null) {
                if (ad.type.equals("link")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.link));
                    startActivity(intent);
                    StatisticsTool.get().click(InfoActivity.this, "info", "ad", "link", ad.link, null);
                } else if (ad.type.equals("tag")) {
                    CatalogDetailActivity.launch(InfoActivity.this, H5GameListType.LIST_TYPE_CATEGORY, ad.link, ad.content);
                    StatisticsTool.get().click(InfoActivity.this, "info", "ad", "tag", ad.link, null);
                } else if (ad.type.equals("theme")) {
                    CatalogDetailActivity.launch(InfoActivity.this, H5GameListType.LIST_TYPE_TOPIC, ad.link, ad.content);
                    StatisticsTool.get().click(InfoActivity.this, "info", "ad", "theme", ad.link, null);
                }
            }
        }
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_FINISH");
        registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerFinishReceiver();
        // Each resume is logged as an access to the info screen.
        StatisticsTool.get().access(this, "info");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each onPause unregisters what the matching onResume registered, keeping the pair
        // balanced.
        unregisterFinishReceiver();
    }
}
