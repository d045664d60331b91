/*
 * Contract for sending user data parameters to a given url.
 */
package com.obderen.clientapi;

public interface UserTrackingProvider {
	/**
	 * Posts the user data parameters to userDataUrl.
	 */
	void sendUserData(String userDataUrl, ObderenHttpApiParameters params);
}
