/*
 * Shows ad markup in a transparent WebView, records whether a load is in progress, and routes link
 * clicks. ObderenWebViewClient opens market and Play links through an ACTION_VIEW intent and loads
 * other-host or clickAd.jsp links in a hidden second WebView. That hidden view's DspWebViewClient
 * follows redirects until it reaches a market URL, or else opens the final page externally.
 * Progress is shown through the optional ObderenAdView container and hidden when a page finishes
 * or fails. A touch listener replays the X coordinate of the last touch-down on later events.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

public class ObderenWebView extends WebView
{
	protected static final String TAG = "obderen.ObderenWebView";
	/**
	 * Null for the two AttributeSet constructors, in which case showProgress and hideProgress do
	 * nothing.
	 */
	private ObderenAdView adViewContainer;

	protected Context mContext;
	protected Activity mActivity;
	/**
	 * Zero means no fixed size. onMeasure applies them only when both are positive.
	 */
	int fixedWidth = 0, fixedHeight = 0;
	/**
	 * X of the last ACTION_DOWN, reused for move, up and cancel events.
	 */
	float lastTouchX = 0.0f;
	String errorMessage = "An error occured taking you to Google Play. Please try again.";

	public boolean showErrorToast = true;
	public boolean openBrowserForOtherLinks = true;
	public boolean expectingMarketLink = true;

	/**
	 * Set true by every load override and set false by onPageFinished or onReceivedError.
	 */
	protected boolean loading = false;
	
	protected String baseUrl = "";

	public ObderenWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ObderenWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ObderenWebView(Context context, ObderenAdView adView)
	{
		super(context);
		// The container is set before init, so that init's hideProgress reaches it.
		setAdViewContainer(adView);
		init(context);
	}

	public void setAdViewContainer(ObderenAdView adView)
	{
		this.adViewContainer = adView;
	}

	public void showProgress()
	{
		if (adViewContainer != null)
		{
			adViewContainer.showProgress();
		}
	}

	public void hideProgress()
	{
		if (adViewContainer != null)
		{
			adViewContainer.hideProgress();
		}
	}

	public void init(Context context)
	{
		mContext = context;
		this.setBackgroundColor(Color.TRANSPARENT);
		hideProgress();

		// Only an Activity context gets progress-bar updates; otherwise mActivity stays null and
		// those calls are skipped.
		if (Activity.class.isInstance(mContext))
		{
			mActivity = (Activity)mContext;
		}

		ObderenWebViewClient wvc = new ObderenWebViewClient(this);
		// Each ObderenWebView creates one hidden redirect-following WebView, and every off-host
		// click reuses it.
		wvc.setDspWebView(createDspWebView());
		this.setWebViewClient(wvc);

		this.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					lastTouchX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
					// For example, a touch-down at x=100 followed by a move at x=160 is delivered
					// as x=100. Returning false lets the WebView still handle the event.
					event.setLocation(lastTouchX, event.getY());
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	private boolean isMarketUrl(String url)
	{
		return url.startsWith("market://") || url.startsWith("http://play.google.com") || url.startsWith("https://play.google.com");
	}

	public class ObderenWebViewClient extends WebViewClient
	{
		private WebView dspWebView;
		private Uri lastUri;
		private final ObderenWebView obderenWebView;

		public ObderenWebViewClient(ObderenWebView wv)
		{
			this.obderenWebView = wv;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView view, String url)
		{
			ObderenLogger.d(TAG, "Loading resource: " + url);
			super.onLoadResource(view, url);
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String,
		 * java.lang.String)
		 * Error Code	Constant	Description
		 * -1	ERROR_UNKNOWN	Generic error
		 * -2	ERROR_HOST_LOOKUP	Server or proxy hostname lookup failed
		 * -3	ERROR_UNSUPPORTED_AUTH_SCHEME	Unsupported authentication scheme (not basic or digest)
		 * -4	ERROR_AUTHENTICATION	User authentication failed on server
		 * -5	ERROR_PROXY_AUTHENTICATION	User authentication failed on proxy
		 * -6	ERROR_CONNECT	Failed to connect to the server
		 * -7	ERROR_IO	Failed to read or write to the server
		 * -8	ERROR_TIMEOUT	Connection timed out
		 * -9	ERROR_REDIRECT_LOOP	Too many redirects
		 * -10	ERROR_UNSUPPORTED_SCHEME	Unsupported URI scheme
		 * -11	ERROR_FAILED_SSL_HANDSHAKE	Failed to perform SSL handshake
		 * -12	ERROR_BAD_URL	Malformed URL
		 * -13	ERROR_FILE	Generic file error
		 * -14	ERROR_FILE_NOT_FOUND	File not found
		 * -15	ERROR_TOO_MANY_REQUESTS	Too many requests during this load
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingURL)
		{
			ObderenLogger.i(TAG, "Error received loading URL: code: " + errorCode + " description: " + description + " URL: " + failingURL);
			obderenWebView.setLoading(false);

			// A failed market link is treated as a finished page: progress is hidden, lastUri
			// becomes that URL and no toast is shown.
			if (expectingMarketLink && failingURL.startsWith("market://"))
			{
				ObderenLogger.w(TAG, "Got an error trying to load a URL, but it's a market link, so passing it to Google Play.");
				onPageFinished(view, failingURL);
			}
			else
			{
				if (showErrorToast)
				{
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
				}

				if (mActivity != null)
				{
					mActivity.setProgressBarIndeterminateVisibility(false);
				}
				hideProgress();

				super.onReceivedError(view, errorCode, description, failingURL);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean handledLink = true;

			if (isMarketUrl(url))
			{
				ObderenLogger.d(TAG, "Market:// Override: " + url);

				try
				{
					// The intent is started on the stored context, and true is returned so this
					// view does not load the URL itself.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException ex)
				{
					ObderenLogger.e(TAG, "Unable to launch activity for: " + url + "  Error: " + ex.getMessage());
				}

			}
			else
			{

				Uri newUrl = Uri.parse(url);

				// A link to a host other than the last finished page, or any clickAd.jsp URL, is
				// taken away from this view; lastUri is set only in onPageFinished. A link without a
				// host, or one before any page finished, counts as another host.
				if (newUrl.getHost() == null || lastUri == null || !newUrl.getHost().equals(lastUri.getHost()) || url.contains("clickAd.jsp"))
				{
					ObderenLogger.d(TAG, "Redirect Override: " + url);

					// The hidden view loads the link and DspWebViewClient decides where it ends.
					// When browser opening is off, the link is swallowed: true is still returned
					// and nothing loads.
					if (openBrowserForOtherLinks && dspWebView != null)
					{
						dspWebView.setVisibility(View.INVISIBLE);
						dspWebView.loadUrl(url);

					}
					else
					{
						ObderenLogger.d(TAG, "Clicked non-market link. Not opening system browser for url: " + url);
					}

				}
				else
				{
					// Returning false lets this view load same-host links itself.
					handledLink = false;
					ObderenLogger.d(TAG, "Will suppress Override for: " + url);
				}
			}

			return handledLink;
		}

		/* (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			ObderenLogger.d(TAG, "Page finished: " + url);
			if (mActivity != null)
			{
				mActivity.setProgressBarIndeterminateVisibility(false);
			}

			hideProgress();
			obderenWebView.setLoading(false);
			// This is the only place lastUri is set, so the same-host test compares against the
			// last finished page, not the last requested one.
			lastUri = Uri.parse(url);
			super.onPageFinished(view, url);
		}

		public WebView getDspWebView()
		{
			return dspWebView;
		}

		public void setDspWebView(WebView dspWebView)
		{
			this.dspWebView = dspWebView;
		}
	}

	public synchronized void setLoading(boolean isLoading)
	{
		loading = isLoading;
	}

	@Override
	public void loadData(String data, String mimeType, String encoding)
	{
		loading = true;
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
	{
		loading = true;
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
	{
		loading = true;
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	public void loadUrl(String url)
	{
		loading = true;
		super.loadUrl(url);
	}

	public boolean isLoading()
	{
		return loading;
	}

	// Force the fixed size when one is set
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// For example, with fixedWidth=320 and fixedHeight=50, the view is measured at exactly
		// 320x50 whatever the parent asks for.
		if (fixedWidth > 0 && fixedHeight > 0)
		{
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}


	@SuppressLint("SetJavaScriptEnabled")
	private WebView createDspWebView()
	{
		WebView dspWebView = new WebView(this.getContext());
		// JavaScript is turned on only for the hidden view; the visible view keeps the WebView
		// default.
		dspWebView.getSettings().setJavaScriptEnabled(true);

		dspWebView.setWebViewClient(new DspWebViewClient());
		return dspWebView;
	}

	public class DspWebViewClient extends WebViewClient
	{
		/**
		 * Set when a market URL is reached and cleared once that chain's page finishes, so a later
		 * click that ends elsewhere still opens in a browser.
		 */
		boolean marketReached = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// True stops the hidden view from loading a market URL that has already been handed to
			// an activity. False lets it follow every other URL as part of the redirect chain.
			boolean foundMarketUrl = true;
			if (isMarketUrl(url))
			{
				ObderenLogger.i(TAG, "DSP market:// Override: " + url);

				try
				{
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException ex)
				{
					ObderenLogger.e(TAG, "Unable to launch activity for: " + url + "  Error: " + ex.getMessage());
				}
				marketReached = true;
			}
			else
			{
				foundMarketUrl = false;
				ObderenLogger.d(TAG, "Will suppress DSP Override for: " + url);
			}

			return foundMarketUrl;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// A page that finishes without a market URL being reached is opened through
			// ACTION_VIEW, so the user lands on the final redirect target.
			if (!marketReached)
			{
				ObderenLogger.d(TAG, "DSP Page did not reach market and finished at: " + url);

				try
				{
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException ex)
				{
					ObderenLogger.e(TAG, "Unable to launch activity for: " + url + "  Error: " + ex.getMessage());
				}
			}
			else
			{
				ObderenLogger.d(TAG, "DSP Page reached market and finished at: " + url);
				// Clearing the flag here means the next click's chain starts fresh.
				marketReached = false;
			}
			
			super.onPageFinished(view, url);
		}
	}

}
