/*
 * Unchecked, so it passes through callers of getBannerMarkup that do not catch it.
 */
package com.obderen.clientapi;

/**
 * The ad server returned no ad for the request.
 */
public class EmptyGetAdsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EmptyGetAdsException(String detailMessage) {
        super(detailMessage);
    }
}
