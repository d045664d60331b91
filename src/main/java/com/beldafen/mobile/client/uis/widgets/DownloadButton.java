/*
 * TextView used as a button whose text and enabled flag always change together through setState.
 * Because the downloading and downloaded states disable it, touch clicks reach the caller's
 * listener only in the download state.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldafen.mobile.client.R;

/**
 * Download button with three states. Only the "download" state is enabled; the click listener is
 * set by the caller.
 */
public class DownloadButton extends TextView {

	public DownloadButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextDownload() {
		setState(R.string.download_btn_download, true);
	}

	public void setTextDownloading() {
		setState(R.string.download_btn_downloading, false);
	}

	public void setTextDownloaded() {
		setState(R.string.download_btn_downloaded, false);
	}

	private void setState(int textId, boolean enabled) {
		setText(textId);
		setEnabled(enabled);
	}
}
