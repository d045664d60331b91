/*
 * Shows a web page in a Crosswalk XWalkView. The address comes from the "url" string of the bundle
 * that launch passes under "extra". onCreate checks the URL, installs resource and UI clients,
 * appends an app marker to the user agent, registers two JavaScript objects and then loads the
 * page. The page can close the screen and send messages that are posted on the default EventBus.
 * The resource client drives the progress bar and turns load errors into a dialog that offers
 * retry or close.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.ConfigurationTools;
import com.beldafen.mobile.client.tools.Constant;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.beldafen.mobile.client.uis.widgets.CustomDialog;
import com.beldafen.mobile.client.webview.WebEvent;

import de.greenrobot.event.EventBus;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Hosts an XWalkView that loads the "url" string from the "extra" bundle. It exposes two
 * JavaScript objects, beldafen and opener.
 */
public class WebActivity extends BaseActivity {

	/**
	 * Keeps this activity for the JavaScript interface and the dialog callbacks in the inner
	 * classes.
	 */
	private Activity activity;

	private XWalkView webView;

	private ProgressBar progressBar;
	
	/**
	 * The bundle must carry a non-null "url" string, or onCreate throws.
	 */
	static public void launch(Context context, Bundle bundle)
	{
		Intent intent = new Intent(context, WebActivity.class);

		intent.putExtra("extra", bundle);
		
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web);

		activity = this;
		
		final String url = getUrlBundle().getString("url");

		webView = (XWalkView)findViewById(R.id.webview);

		progressBar = (ProgressBar)findViewById(R.id.progress);
		
		// Clients and JavaScript objects are set up before load, so the first page already has
		// them.
		setupWebView();

		webView.load(url, null);
	}
	
	private Bundle getUrlBundle() {
		Bundle bundle = getIntent().getBundleExtra("extra");
		
		// A missing "url" throws NullPointerException here. A missing "extra" bundle also fails
		// with a NullPointerException on this call.
		if (bundle.getString("url") == null) {
			throw new NullPointerException("URL \u4e3a\u7a7a");
		}
		
		return bundle;
	}

	private void setupWebView()
	{
		// 设置client
		webView.setResourceClient(new WebResourceClient(webView));
		webView.setUIClient(new WebUIClient(webView));

		// Appended so pages can detect the app. Example: "<default UA>/beldafen_android_app/"
		// followed by Constant.Global.VERSION.
		String ua = webView.getSettings().getUserAgentString();

		// 添加标志
		ua += "/beldafen_android_app/"+ Constant.Global.VERSION;

		// 设置UA
		webView.getSettings().setUserAgentString(ua);

		// 不支持非主框架（iframe/frame）打开window
		webView.getSettings().setSupportMultipleWindows(false);

		// Addjavascriptinterface
		webView.addJavascriptInterface(new MyXWalkViewInterface(), MyXWalkViewInterface.NAMESPACE);

		// Second object, reachable from the page as opener, so the page can call
		// opener.postMessage.
		webView.addJavascriptInterface(new PostMessageToOpenerInterface(), PostMessageToOpenerInterface.NAMESPACE);

		// Remote debugging is turned on only when ConfigurationTools.isDebug() is true.
		if (ConfigurationTools.isDebug())
		{
			XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
		}
	}
	
	public class MyXWalkViewInterface
	{
		static public final String NAMESPACE = "beldafen";
		
		/**
		 * Lets the page close this screen by calling beldafen.close().
		 */
		@JavascriptInterface
		public void close()
		{
			activity.finish();
		}
	}

	public class PostMessageToOpenerInterface
	{
		static public final String NAMESPACE = "opener";
		@JavascriptInterface
		public void postMessage(String message, String targetOrigin)
		{
			// targetOrigin is ignored. Every message is posted as a WebEvent named "postMessage"
			// to the default EventBus.
			EventBus.getDefault().post(new WebEvent("postMessage", message));
		}
	}

	class WebUIClient extends XWalkUIClient
	{
		public WebUIClient(XWalkView view)
		{
			super(view);
		}
	}
	
	class WebResourceClient extends XWalkResourceClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url)
		{
			// Defers to the default handling, so no URL is intercepted here.
			return super.shouldOverrideUrlLoading(view, url);
		}

		public WebResourceClient(XWalkView view)
		{
			super(view);
		}

		@Override
		public void onProgressChanged(XWalkView view, int progressInPercent)
		{
			if (progressBar != null)
			{
				progressBar.setProgress(progressInPercent);
			}

			super.onProgressChanged(view, progressInPercent);
		}

		@Override
		public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl)
		{
			// Uses the engine's description when it is non-empty, otherwise a generic message from
			// resources. Retry reloads with RELOAD_NORMAL, and cancel closes the screen.
			String errorMsg = activity.getString(R.string.player_dialog_unknow_error);

			if (!TextUtils.isEmpty(description))
			{
				errorMsg = description;
			}

			UITools.showCustomDialog(activity, activity.getString(R.string.player_dialog_title), errorMsg, activity
							.getString(R.string.player_dialog_retry), activity
							.getString(R.string.player_dialog_cancel), new CustomDialog()
			{
				@Override
				public void OnClick()
				{
					webView.reload(XWalkView.RELOAD_NORMAL);
				}
			}, new CustomDialog()
			{

				@Override
				public void OnClick()
				{
					activity.finish();
				}
			}, false);
		}

		@Override
		public void onLoadStarted(XWalkView view, String url)
		{
			// Shown at each load start and hidden at finish, so it also covers reloads started
			// from the retry dialog.
			progressBar.setVisibility(View.VISIBLE);
			super.onLoadStarted(view, url);
		}
		
		@Override
		public void onLoadFinished(XWalkView view, String url)
		{
			progressBar.setVisibility(View.GONE);
			super.onLoadFinished(view, url);
		}
	}
}
