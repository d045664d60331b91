/*
 * Runs one HTML5 game inside a view adapter and keeps a loading mask, progress bar and Facebook
 * ads over it until loading is done. onCreate reads the game from the intent, sets orientation and
 * layout, wires the adapter and ads, then starts PlayLoadTask. That task looks in the background
 * for a finished local download and prefers its file URL over the online play URL. Its result
 * leads to the tool panel, an optional mobile-data prompt and openUrl, whose createTime anchors
 * the play statistics sent from onDestroy. EventBus relays page messages back into JavaScript.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.SimpleAsyncTask;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.download.DownloadTaskBean;
import com.beldafen.mobile.client.download.DownloadTools;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.tools.NetWorkTypeUtils;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.ZIPTools;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.beldafen.mobile.client.uis.widgets.PlayToolPanel;
import com.beldafen.mobile.client.webview.ViewAdapter;
import com.beldafen.mobile.client.webview.ViewAdapterFactory;
import com.beldafen.mobile.client.webview.WebEvent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qualator.global.duplayerloader.bean.DownloadInfo;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

public class PlayActivity extends BaseActivity implements PlayToolPanel.OnToolPanelButtonClick {

  /**
   * Placement codes passed to loadFbAd: 0 fills the facebook_ad layout and 1 the houtie_ad layout.
   * The number is also sent to statistics as the ad-click label.
   */
  public static final int FB_AD_LOADING = 0;
  public static final int FB_AD_HOUTIE = 1;

  /**
   * 游戏启动参数
   */
  private H5GameBean gameBean = null;

  private ImageView loadingImage;
  private ViewGroup houtieLayout;
  private TextView houtieAdTimer;

  private TextView hideMaskButton;
  private TextView hideMaskText;

  /**
   * Set by PlayLoadTask on its background thread and read again by its unzip and delete helpers,
   * which assume it is non-null.
   */
  private DownloadTaskBean downloadTask;

  public ViewAdapter mViewAdapter;
  /* 是否使用WEBVIEW */
  private boolean useWebView = false;
  /* 本地游戏URL */
  private String localGameUrl;
  /* create时间 */
  protected long createTime;
  /* 从download打开时传入 */
  private boolean isPush;
  /* 是否显示移动网络下的弹窗 */
  private boolean showNetPrompt =
      PreferencesManager.getInstance().isNetRemind() && FunApplication.get()
          .isPlayNetPrompt();

  /* 游戏加载时间 */
  public long onLoadTime;
  /* 游戏开始时间 */
  public long onStartTime;

  /* 平均fps */
  public int curFps;
  private UiLifecycleHelper uiLifecycleHelper;
  private TwitterAuthClient twitterAuthClient;
  private PlayToolPanel toolPanel;
  private ProgressBar progressBar;
  private TextView progressText;
  private ValueAnimator progressAnimator;

  /**
   * Page progress from the adapter in percent. updateProgress combines it with animatedProgress,
   * and closeLoadingMask requires it to reach 100.
   */
  private int loadProgress;
  private int animatedProgress;
  private AdView defaultAdView;
  private AdView houtieAdView;
  /**
   * Set when the houtie ad fails to load, so showHoutie never opens an empty ad layout.
   */
  private boolean houtieAdFailed;
  /**
   * Flips to true when the 8-second progress animation ends; closeLoadingMask needs it together
   * with full page progress.
   */
  private boolean animationFinished;

  /**
   * A non-activity context needs NEW_TASK. SINGLE_TOP sends a repeat launch to onNewIntent of a
   * running top instance.
   */
  public static void launch(Context context, H5GameBean gameBean) {
    Intent intent = new Intent(context, PlayActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("gameBean", (Serializable) gameBean);
    context.startActivity(intent);
  }

  /**
   * Same as the two-argument launch, plus isPush, which makes back open MainTabsActivity and
   * triggers an AppsFlyer tracking call.
   */
  public static void launch(Context context, H5GameBean gameBean, boolean isPush) {
    Intent intent = new Intent(context, PlayActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("gameBean", (Serializable) gameBean);
    intent.putExtra("isPush", isPush);
    context.startActivity(intent);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    useWebView = false;
    int portraitLayout = R.layout.activity_play;
    int landLayout = R.layout.activity_play_land;
    if (useWebView) {
      portraitLayout = R.layout.activity_play_webview;
      landLayout = R.layout.activity_play_land_webview;
    }

    /* 读取INTENT信息 */
    loadIntentExtras();
    // gameBean must be read before this point, since orientation and layout both depend on it.
    // Only PORTRAIT and LANDSCAPE change the requested orientation, but any value other than
    // PORTRAIT, including an unset one, gets the landscape layout.
    if (gameBean.getOrientation() == H5GameBean.PORTRAIT) {
      UITools.screenPortrait(this);
    } else if (gameBean.getOrientation() == H5GameBean.LANDSCAPE) {
      UITools.screenLandscape(this);
    }
    super.onCreate(savedInstanceState);
    setContentView(gameBean.getOrientation() != H5GameBean.PORTRAIT ? landLayout : portraitLayout);
    /** WEBVIEW 初始化 */
    setupViewAdapter();

    // A cp game (isCpGame == 1) drops the mask at once, because closeLoadingMask hides it for such
    // games regardless of progress.
    if (gameBean.getIsCpGame() == 1) {
      closeLoadingMask();
    }

    initSocialSdks(savedInstanceState);

    // Ads are loaded only for non-cp games and only after setContentView, since loadFbAd looks up
    // its container views.
    if (gameBean.getIsCpGame() != 1) {
      loadFbAd(FB_AD_LOADING);
      loadFbAd(FB_AD_HOUTIE);
    }

    // The local-game lookup starts last, once the adapter, progress listener and views exist for
    // applyLoadResult to use.
    new PlayLoadTask(this).start();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Builds one 250-high AdView for a placement and starts loading it. Ids come from a cached JSON
   * object of key to id; a missing or malformed cache gives an empty map. The key is the channel
   * from getGPChannel, with "_back" added for the houtie placement, so channel "abc" looks up
   * "abc_back". If that is absent or empty, the code tries "default_back" (or "default"), then a
   * fixed id.
   */
  private void loadFbAd(final int adPlacement) {
    //  尝试用channel获取广告id
    String str = CacheManager.getCacheOfKey(this, "key_cache_fbads_id_channel");
    Gson gson = new Gson();
    Type type = new TypeToken<Map<String, String>>() {
    }.getType();
    Map<String, String> fbAdsId;
    try {
      // Gson returns null for a null or empty string, which is why null is replaced by an empty
      // map.
      fbAdsId = gson.fromJson(str, type);
      if (fbAdsId == null) {
        fbAdsId = new HashMap<>();
      }
    } catch (JsonSyntaxException e) {
      fbAdsId = new HashMap<>();
    }

    String channelIdKey = PreferencesManager.getInstance().getGPChannel();
    ViewGroup layout = null;
    if (adPlacement == FB_AD_HOUTIE) {
      channelIdKey += "_back";
      layout = (ViewGroup) findViewById(R.id.houtie_ad);
    } else {
      layout = (ViewGroup) findViewById(R.id.facebook_ad);
    }
    String channelId = fbAdsId.get(channelIdKey);

    AdView view = null;
    if (adPlacement == FB_AD_HOUTIE) {
      if (channelId == null || channelId.length() == 0) {
        //  没找到注册id， 查找default id
        channelId = fbAdsId.get("default_back");
        //  没找到default， 使用写死的default id
        if (channelId == null || channelId.length() == 0) {
          channelId = "YOUR_FB_PLACEMENT_ID_BACK"; // houtie
        }
      }
      view = new AdView(this, channelId, AdSize.RECTANGLE_HEIGHT_250);
      // Each view is kept in a field so onDestroy can destroy it.
      houtieAdView = view;
    } else {
      if (channelId == null || channelId.length() == 0) {
        //  没找到注册id， 查找default id
        channelId = fbAdsId.get("default");
        //  没找到default， 使用写死的default id
        if (channelId == null || channelId.length() == 0) {
          channelId = "YOUR_FB_PLACEMENT_ID_DEFAULT"; // default
        }
      }
      view = new AdView(this, channelId, AdSize.RECTANGLE_HEIGHT_250);
      defaultAdView = view;
    }

    // The view is attached to its layout and given its listener before loadAd runs.
    layout.addView(view);
    view.setAdListener(new AdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
        // Ad error callback
        Log.e("PlayActivity", adError.getErrorMessage());
        // Only houtie failures are recorded; a failed loading-placement ad just leaves its layout
        // empty.
        if (adPlacement == FB_AD_HOUTIE) {
          houtieAdFailed = true;
        }
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Ad loaded callback
        Log.d("PlayActivity", "Facebook book ad loaded");
      }

      @Override
      public void onAdClicked(Ad ad) {
        // Ad clicked callback
        StatisticsTool.get().click(PlayActivity.this, "play", "fb-ad", String.valueOf(adPlacement),
            null, null);
      }
    });

    view.loadAd();
  }

  /**
   * 记录游玩历史，加载本地或线上游戏地址
   */
  public void openUrl() {
    DBManager.getInstance().getPlayHistoryDBHandler().save(gameBean);
    // createTime is the zero point for the load, start and play durations reported in onDestroy.
    createTime = System.currentTimeMillis();
    // A local URL set by PlayLoadTask wins over the online play URL. The tool panel is hidden only
    // for cp games played online.
    if (TextUtils.isEmpty(localGameUrl)) {
      if (gameBean.getIsCpGame() == 1 && toolPanel != null) {
        toolPanel.setVisibility(View.GONE);
      }
      mViewAdapter.loadUrl(gameBean.getPlayUrl(), null);
    } else {
      mViewAdapter.loadUrl(localGameUrl, null);
    }
  }

  /**
   * Adds the tool panel to the R.id.layout FrameLayout and routes its button clicks to this
   * activity. measure(0, 0) measures it with unspecified size specs before it is added.
   */
  protected void initToolPanel() {
    toolPanel = new PlayToolPanel(this, gameBean);
    toolPanel.measure(0, 0);
    FrameLayout containerLayout = (FrameLayout) findViewById(R.id.layout);
    containerLayout.addView(toolPanel);
    toolPanel.setOnToolPanelButtonClickListener(this);
  }

  /**
   * WEBVIEW 依赖
   */
  private void setupViewAdapter() {
    View ableView = findViewById(R.id.webview);
    // useWebView picks the adapter kind; it is the same flag that chose the layout, so the adapter
    // matches the webview view inside it.
    mViewAdapter = ViewAdapterFactory.createViewAdapter(useWebView, this);
    mViewAdapter.setView(ableView);
    // A settings failure is only reported to statistics, and setup goes on.
    try {
      mViewAdapter.setSettings(gameBean);
    } catch (Exception e) {
      StatisticsTool.get().soLibError(this, e.getMessage());
    }
    mViewAdapter.addJavascriptInterface();

    loadingImage = (ImageView) findViewById(R.id.loading_image);
    initProgressBar();
    // Page progress only updates the bar through loadProgress; it never hides the mask by itself.
    mViewAdapter.setOnProgressChangedListener(new ViewAdapter.OnProgressChangedListener() {
      @Override
      public void onProgressChanged(View view, int progressInPercent) {
        loadProgress = progressInPercent;
        updateProgress();
      }
    });


    houtieLayout = (ViewGroup) findViewById(R.id.houtie);
    houtieAdTimer = (TextView) findViewById(R.id.houtie_ad_timer);
    hideMaskButton = (TextView) findViewById(R.id.btn_hide_mask);
    hideMaskText = (TextView) findViewById(R.id.hide_mask_text);
    // This button appears two seconds after the animation ends and lets the user drop the mask
    // even when loading has not reached 100.
    hideMaskButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ViewGroup fl = (ViewGroup) findViewById(R.id.loading_mask);
        if (fl != null) {
          fl.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Resets the bar to 0 and runs an animator from 0 to 100 over 8000 ms that caps the shown
   * progress. Any earlier animator is cancelled first, so two never drive the bar at once. When it
   * ends, it marks animationFinished and tries to close the mask. Two seconds later it swaps the
   * bar and text for the hide-mask button.
   */
  public void initProgressBar() {
    progressBar = (ProgressBar) findViewById(R.id.progress);
    progressText = (TextView) findViewById(R.id.progress_text);
    progressBar.setProgress(0);
    progressText.setText(getString(R.string.play_loading_text, 0));
    if (progressAnimator != null) {
      progressAnimator.cancel();
    }
    progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(8000);
    progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        animatedProgress = (int) animation.getAnimatedValue();
        updateProgress();
      }
    });
    progressAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        animationFinished = true;
        closeLoadingMask();
        // Interval equals duration, so the timer acts as a single 2-second delay and only onFinish
        // matters.
        new CountDownTimer(2000, 2000) {
          @Override
          public void onTick(long millisUntilFinished) {

          }

          @Override
          public void onFinish() {
            showHideMaskButton();
          }
        }.start();
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    progressAnimator.start();
  }

  private void showHideMaskButton() {
    hideMaskButton.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    progressText.setVisibility(View.GONE);
  }

  /**
   * Shows the slower of the two sources. With the animator at 40 and the page at 90 it shows 40;
   * with the animator at 100 and the page at 60 it shows 60. So it reaches 100 only when both do.
   */
  private void updateProgress() {
    int progress = Math.min(animatedProgress, loadProgress);
    progressBar.setProgress(progress);
    progressText.setText(getString(R.string.play_loading_text, progress));
  }

  /**
   * 收到postMessage 信息后，发回给js
   */
  public void onEvent(WebEvent event) {
    // EventBus delivers WebEvents here while registered, from onStart to onDestroy. Messages other
    // than "postMessage" are ignored.
    if (event.message.equals("postMessage")) {
      postMessageToJs(event.data);
    }
  }

  /**
   * Backslashes are escaped first, so the ones added for quotes and line breaks are not doubled
   * again. For example, it's becomes it\'s inside the single-quoted JS literal. A null data is
   * concatenated as the text null.
   */
  private void postMessageToJs(String data) {
    // 转义后放入js单引号字符串
    String escaped = data;
    if (escaped != null) {
      escaped = escaped.replace("\\", "\\\\").replace("'", "\\'")
          .replace("\n", "\\n").replace("\r", "\\r");
    }
    // The page must define window.beldafenLogin; the payload arrives as the data field of an
    // object.
    String javascript =
        "(function() { window.beldafenLogin({data:'" + escaped + "'}) })();";
    mViewAdapter.evaluateJavascript(javascript);
  }

  /**
   * Shows the houtie ad layout with a countdown that delays closing. The timer view starts at 3
   * with no background or click handler, and each tick writes the current count and then
   * decrements it. When the four-second timer finishes, the view becomes a close button that hides
   * the layout. Nothing is shown if that ad failed to load.
   */
  public void showHoutie() {
    if (!houtieAdFailed) {
      houtieLayout.setVisibility(View.VISIBLE);
      houtieAdTimer.setBackgroundResource(0);
      houtieAdTimer.setOnClickListener(null);
      houtieAdTimer.setText(String.valueOf(3));

      new CountDownTimer(4000, 1000) {
        int count = 3;

        @Override
        public void onTick(long l) {
          // runOnUiThread keeps the view updates on the main thread, and count is touched only
          // inside these runnables.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              houtieAdTimer.setText(String.valueOf(count));
              count--;
            }
          });
        }

        @Override
        public void onFinish() {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              houtieAdTimer.setText("");
              houtieAdTimer.setBackgroundResource(R.drawable.close_mask);
              houtieAdTimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  houtieLayout.setVisibility(View.GONE);
                }
              });
            }
          });
        }
      }.start();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
  }

  /**
   * 读取INTENT信息
   */
  private void loadIntentExtras() {
    Intent intent = getIntent();
    // Normal launches carry a serialized H5GameBean under "gameBean".
    gameBean = (H5GameBean) intent.getSerializableExtra("gameBean");
    if (gameBean == null) {
      AppsFlyerLib.sendTracking(getApplicationContext());
    }
    // Without a serialized bean, the game is rebuilt from flat "gameBean.*" extras and reported as
    // a shortcut click. Missing isHorizontal or iscpgame extras become 0, and a missing score
    // becomes 0.0.
    if (gameBean == null) {
      gameBean = new H5GameBean();
      gameBean.setId(intent.getStringExtra("gameBean.id"));
      gameBean.setName(intent.getStringExtra("gameBean.name"));
      gameBean.setDownloadUrl(intent.getStringExtra("gameBean.downloadUrl"));
      gameBean.setImage(intent.getStringExtra("gameBean.icon_pic"));
      gameBean.setOrientation(intent.getIntExtra("gameBean.isHorizontal", 0));
      gameBean.setPlayNum(intent.getStringExtra("gameBean.playNum"));
      gameBean.setPlayUrl(intent.getStringExtra("gameBean.play_url"));
      gameBean.setScore(intent.getFloatExtra("gameBean.score", 0.0f));
      gameBean.setDataKey(intent.getStringExtra("gameBean.dataKey"));
      gameBean.setFileSize(intent.getStringExtra("gameBean.size"));
      gameBean.setTips(intent.getStringExtra("gameBean.tips"));
      gameBean.setIsCpGame(intent.getIntExtra("gameBean.iscpgame", 0));
      StatisticsTool.get().shortcutClick(this, gameBean.getId(), gameBean.getName(),
          gameBean.getPlayUrl());
    }
    // isPush defaults to false when the extra is absent.
    isPush = intent.getBooleanExtra("isPush", false);
    if (isPush) {
      AppsFlyerLib.sendTracking(getApplicationContext());
    }
  }

  /**
   * onResume and onPause mirror each other across Facebook app events, the UiLifecycleHelper, and
   * the adapter's timers and lifecycle.
   */
  @Override
  protected void onResume() {
    super.onResume();
    AppEventsLogger.activateApp(this);
    uiLifecycleHelper.onResume();

    if (mViewAdapter != null) {
      mViewAdapter.resumeTimers();
      mViewAdapter.onResume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    AppEventsLogger.deactivateApp(this);
    uiLifecycleHelper.onPause();

    if (mViewAdapter != null) {
      mViewAdapter.pauseTimers();
      mViewAdapter.onPause();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The registration check is needed because onStart runs again after every onStop, while
    // unregistering happens only in onDestroy.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    uiLifecycleHelper.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    EventBus.getDefault().unregister(this);

    uiLifecycleHelper.onDestroy();

    // Adapter teardown and statistics each have their own try block, so a failure in one does not
    // stop the statistics or ad cleanup that follows.
    try {
      if (mViewAdapter != null) {
        // 关闭WEBVIEW
        mViewAdapter.stopLoading();
        mViewAdapter.destroy();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // 统计游戏游玩数据
    try {
      // createTime stays 0 when openUrl never ran (the mobile data prompt was declined).
      if (gameBean != null && createTime != 0) {
        // Durations are measured from createTime. A start time at or before it, such as an
        // onStartTime never set (0 minus createTime is negative), is reported as -1. ifCache tells
        // whether a local copy was played.
        long loadtime = onLoadTime - createTime;
        long starttime = onStartTime - createTime;
        starttime = starttime <= 0 ? -1 : starttime;
        long playTime = System.currentTimeMillis() - createTime;
        boolean ifCache = !TextUtils.isEmpty(localGameUrl);
        StatisticsTool.get()
            .playGameEnd(this, gameBean.getId(), gameBean.getName(), gameBean.getPlayUrl(),
                loadtime, starttime, playTime, curFps, ifCache);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (defaultAdView != null) {
      defaultAdView.destroy();
    }
    if (houtieAdView != null) {
      houtieAdView.destroy();
    }
  }

  /**
   * Forwards results to the adapter, the Twitter login client and the Facebook helper, so each can
   * finish flows started from here.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (mViewAdapter != null) {
      mViewAdapter.onActivityResult(requestCode, resultCode, data);
    }
    twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    // With SINGLE_TOP, a second launch reaches this running instance. It finishes and starts a
    // fresh activity with the new intent, so onCreate loads the new game from scratch.
    super.onNewIntent(intent);
    finish();
    startActivity(intent);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back always closes the game; a push launch first opens MainTabsActivity. Returning true
    // stops the default back handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (isPush) {
        MainTabsActivity.launch(this);
        finish();
      } else {
        finish();
      }
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Returns true only when the dialog was shown; applyLoadResult then leaves openUrl to the
   * dialog's OK button. It returns false when the prompt is off, when no network info is
   * available, or on Wi-Fi, so the game opens directly. OK calls cancelPlayNetPrompt and then
   * openUrl; cancel closes the activity.
   */
  private boolean showMobileDataPrompt() {
    if (showNetPrompt) {
      NetworkInfo networkInfo = NetWorkTypeUtils.getAvailableNetWorkInfo();
      if (networkInfo == null) {
        return false;
      }
      boolean isPrompt = NetWorkTypeUtils.isWifi() == false;
      if (isPrompt) {
        UITools.showCustomDialog(this, R.string.player_dialog_title, R.string.player_dialog_msg,
            R.string.player_dialog_ok, R.string.player_dialog_cancel, new CustomDialog() {
              @Override
              public void OnClick() {
                // 确定玩游戏
                if (gameBean != null) {
                  FunApplication.get().cancelPlayNetPrompt();
                  openUrl();
                  StatisticsTool.get()
                      .playGame(PlayActivity.this, gameBean.getId(), gameBean.getName(),
                          gameBean.getPlayUrl());
                }
              }
            }, new CustomDialog() {
              @Override
              public void OnClick() {
                finish();
              }
            }, false);
      }
      return isPrompt;
    }
    return false;
  }


  /**
   * Looks for a playable local copy off the main thread, then continues startup on the main thread
   * in onPostExecute.
   */
  class PlayLoadTask extends SimpleAsyncTask {

    public PlayLoadTask(Context context) {
      super(context);
    }

    @Override
    public Object doInBackground() {
      return findLocalGame();
    }

    @Override
    public void onPostExecute(Object o) {
      // findLocalGame always returns null; its real results are the localGameUrl and showNetPrompt
      // fields it sets.
      applyLoadResult((Void) o);
    }

    public Void findLocalGame() {
      downloadTask = DownloadManager.getInstance().getDownloadTask(gameBean.getId());
      if (downloadTask != null && downloadTask.getInfo().getState() == DownloadInfo.DownloadState.FINISHED) {
        String path = ZIPTools.findGamePath(downloadTask.getPath(), downloadTask.getGameBean().getId());
        File webRoot = new File(path);
        File zip = new File(downloadTask.getPath());
        if (webRoot.exists()) {
          showNetPrompt = false;
          localGameUrl = "file://localhost" + path;
        } else if (zip.exists()) {
          unzipDownloadedGame();
          if (!webRoot.exists()) {
            deleteDownloadedGame();
          } else {
            showNetPrompt = false;
            localGameUrl = "file://localhost" + path;
          }
        } else {
          deleteDownloadedGame();
        }
      }
      return null;
    }

    /**
     * Unzip errors are only printed; the caller's second exists check decides the outcome.
     */
    private void unzipDownloadedGame() {
      try {
        ZIPTools.upZipFile(downloadTask.getPath(), DownloadTools.gamesAbsPath,
            downloadTask.getGameBean().getId());
      } catch (ZipException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Besides deleteDownloaded, the zip and the unpacked folder are removed here, so the next
     * launch finds no partial copy.
     */
    private void deleteDownloadedGame() {
      DownloadManager.getInstance().deleteDownloaded(downloadTask.getInfo().getTaskId(), true);
      final File file = new File(downloadTask.getPath());
      if (file.exists()) {
        file.delete();
      }
      File gameFile =
          new File(DownloadTools.gamesAbsPath, downloadTask.getGameBean().getId());
      ZIPTools.delete(gameFile);
    }

    public void applyLoadResult(Void aVoid) {
      // Skips everything if the activity was destroyed while the task ran. The tool panel is added
      // before openUrl, which may hide it for cp games.
      if (!isActivityDestroyed()) {
        initToolPanel();
        if (!showMobileDataPrompt() && gameBean != null) {
          openUrl();
          StatisticsTool.get().playGame(context, gameBean.getId(), gameBean.getName(),
              gameBean.getPlayUrl());
        }
      }
    }
  }

  @Override
  public void onDownloadClicked() {
    // A null result from getDownloadStatesIsFinished lets a new download be added; any other
    // result shows the failure toast. With no download URL, the empty-link toast shows, and
    // addDownload returning false shows nothing.
    if (DownloadManager.getInstance().getDownloadStatesIsFinished(gameBean.getId()) ==
        null) {
      if (TextUtils.isEmpty(gameBean.getDownloadUrl())) {
        Toast.makeText(this, R.string.download_add_null, Toast.LENGTH_SHORT).show();
      } else if (DownloadManager.getInstance().addDownload(this, gameBean.getId(), gameBean)) {
        Toast.makeText(this, R.string.download_add_success, Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(this, R.string.download_add_fail, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onFacebookClicked() {
    shareFacebook(getString(R.string.share_title, gameBean.getName()),
        null,
        getString(R.string.share_description, gameBean.getName()),
        gameBean.getPlayUrl(),
        gameBean.getImage());
  }

  @Override
  public void onTwitterClicked() {
    // No image is passed, so shareTwitterComposer leaves the tweet without one.
    shareTwitter(getString(R.string.share_description, gameBean.getName()), gameBean.getPlayUrl(),
        null);
  }

  @Override
  public void onLikeClicked() {
    toolPanel.increaseLikeCount();
  }


  /**
   * Read permissions requested when a Facebook session must be opened for sharing.
   */
  private static final List<String> readPermissions = new ArrayList<String>() {
    {
      add("user_friends");
      add("public_profile");
    }
  };

  /**
   * Must run in onCreate: the lifecycle callbacks and onActivityResult use both objects without
   * null checks.
   */
  private void initSocialSdks(Bundle savedInstanceState) {
    twitterAuthClient = new TwitterAuthClient();
    uiLifecycleHelper = new UiLifecycleHelper(this, null);
    uiLifecycleHelper.onCreate(savedInstanceState);
  }

  /**
   * Shares at once when a session is open. Otherwise it opens one with login UI allowed and shares
   * from the callback only if it opens, so a declined login shares nothing.
   */
  private void shareFacebook(final String name, final String caption, final String description,
      final String link, final String picture) {
    if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
      shareFacebookWithDialog(name, caption, description, link, picture);
    } else {
      Session.openActiveSession(this, true, readPermissions, new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState sessionState, Exception e) {
          if (session != null && session.isOpened()) {
            shareFacebookWithDialog(name, caption, description, link, picture);
          }
        }
      });
    }
  }

  /**
   * Prefers the native share dialog and falls back to the web feed dialog; any exception is
   * printed and the share is dropped.
   */
  private void shareFacebookWithDialog(String name, String caption, String description, String link,
      String picture) {
    try {
      boolean canPresent = FacebookDialog.canPresentShareDialog(this,
          FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
      if (canPresent) {
        shareFacebookNative(name, caption, description, link, picture);
      } else {
        shareFacebookWebDialog(name, caption, description, link, picture);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void shareFacebookNative(String name, String caption, String description, String link,
      String picture) {
    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
        .setName(name)
        .setCaption(caption)
        .setDescription(description)
        .setLink(link)
        .setPicture(picture)
        .build();
    // Tracking the pending call lets uiLifecycleHelper receive the dialog's result through
    // onActivityResult.
    uiLifecycleHelper.trackPendingDialogCall(shareDialog.present());
  }

  /**
   * Posts the same five fields as Bundle params through the active session. The result shows
   * separate toasts for posted, cancelled and other errors.
   */
  private void shareFacebookWebDialog(String name, String caption, String description, String link,
      String picture) {
    Bundle params = new Bundle();
    params.putString("name", name);
    params.putString("caption", caption);
    params.putString("description", description);
    params.putString("link", link);
    params.putString("picture", picture);

    WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
        Session.getActiveSession(),
        params))
        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
          @Override
          public void onComplete(Bundle values, FacebookException error) {
            if (error == null) {
              // When the story is posted, echo the success
              Toast.makeText(PlayActivity.this, "成功", Toast.LENGTH_SHORT).show();
            } else if (error instanceof FacebookOperationCanceledException) {
              // User clicked the "x" button
              Toast.makeText(PlayActivity.this.getApplicationContext(),
                  "Publish cancelled",
                  Toast.LENGTH_SHORT).show();
            } else {
              // Generic, ex: network error
              Toast.makeText(PlayActivity.this.getApplicationContext(),
                  "Error posting story",
                  Toast.LENGTH_SHORT).show();
            }
          }
        })
        .build();
    feedDialog.show();
  }

  /**
   * Logs in first when there is no active Twitter session. The composer opens only after a
   * successful login, and a failed login shows a toast.
   */
  private void shareTwitter(final String text, final String url, final String image) {
    TwitterSession session =
        Twitter.getSessionManager().getActiveSession();
    if (session == null) {
      Twitter.logIn(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
          shareTwitterComposer(text, url, image);
        }

        @Override
        public void failure(TwitterException e) {
          Toast.makeText(PlayActivity.this, R.string.share_login_fail,
              Toast.LENGTH_SHORT).show();
        }
      });
    } else {
      shareTwitterComposer(text, url, image);
    }
  }

  /**
   * new URL throws for a null or malformed play URL; the exception is printed and no composer is
   * shown.
   */
  private void shareTwitterComposer(String text, String url, String image) {
    try {
      TweetComposer.Builder builder = new TweetComposer.Builder(this)
          .text(text)
          .url(new URL(url));
      if (!TextUtils.isEmpty(image)) {
        builder.image(Uri.parse(image));
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Hides the mask at once for cp games. Otherwise it hides it only when page progress has reached
   * 100 and the animation has ended, since && binds tighter than ||. For example, progress 100
   * with the animation still running leaves the mask up. It is called from onCreate and the
   * animation end, and after that the hide-mask button lets the user remove the mask.
   */
  public synchronized void closeLoadingMask() {
    if (gameBean.getIsCpGame() == 1 || loadProgress >= 100 && animationFinished) {
      final ViewGroup fl = (ViewGroup) findViewById(R.id.loading_mask);
      if (fl != null) {
        fl.setVisibility(View.GONE);
      }
    }
  }
}
