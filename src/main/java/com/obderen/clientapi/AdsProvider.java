/*
 * Response formats a caller can request when fetching ads.
 */
package com.obderen.clientapi;

public interface AdsProvider {
	enum AcceptType {
		XML,
		HTML,
		JSON
	}
}
