/*
 * Contract for forwarding an install, with its request parameters, to a given url.
 */
package com.obderen.clientapi;

public interface InstallAdProvider {
	/**
	 * Reports an install that came from an Obderen click to the install tracking server.
	 */
	void sendObderenInstall(String requestUrl, ObderenHttpApiParameters params);
}
