/*
 * Immutable result filled once in the constructor. Callers read hasError first, because view and
 * errorText hold whatever the creator passed.
 */
package com.obderen.sdk;

import android.view.View;

/**
 * Result of a request for an embedded app wall: its view, or an error and its text.
 */
public class WallResult {
	private final View view;
	private final boolean error;
	private final String errorText;

	public WallResult(View view, boolean error, String errorText) {
		this.view = view;
		this.error = error;
		this.errorText = errorText;
	}

	public View getView() {
		return view;
	}

	public boolean hasError() {
		return error;
	}

	public String getErrorText() {
		return errorText;
	}
}
