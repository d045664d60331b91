/*
 * Posts user data and event data to caller-given URLs on Android background threads, through
 * AsyncTask subclasses that call the inherited makeHttpPostRequest. User data is sent
 * fire-and-forget, while event data is sent and then waited for so its response body can be
 * returned.
 */
package com.obderen.clientapi;

import android.os.AsyncTask;

import com.obderen.sdk.ObderenLogger;

public class UserTrackingProviderImpl extends HttpCommBase implements UserTrackingProvider {
	private static boolean enabled = false;

	public void sendUserData(String userDataUrl, ObderenHttpApiParameters params) {
		new SendUserDataTask().execute(userDataUrl, params);
    }

    /**
     * Blocks the calling thread on get() until the background POST finishes; an interruption or
     * task failure is logged and "" is returned, as it is for a failed POST itself.
     */
    public String sendEventData(String apiUrl, ObderenHttpApiParameters params) {

		SendEventDataTask eventData = new SendEventDataTask();
		eventData.execute(apiUrl, params);
		String result = "";
		try {
			result = (String) eventData.get();
		} catch(Exception e) {
            ObderenLogger.e("obderen.clientapi", "Connection to " + apiUrl + " failed with error: " + e);
		}
		return result;
    }

    class SendUserDataTask extends AsyncTask {
        private SendUserDataTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return postRequest(params);
        }

        protected String postRequest(Object... objParams) {
            // Arguments must arrive as URL then parameters, matching the execute call; anything
            // else is logged and yields "" without a request.
            if (objParams[0] instanceof String && objParams[1] instanceof ObderenHttpApiParameters) {
                return makeHttpPostRequest((String) objParams[0], (ObderenHttpApiParameters)objParams[1]);
            } else {
                ObderenLogger.d("obderen.clientapi", "Invalid parameters for SendUserDataTask: " + objParams[0]+","+objParams[1]);
            }
            return "";
        }
	}

	class SendEventDataTask extends AsyncTask {
	    private SendEventDataTask() {
	    }

	    @Override
	    protected Object doInBackground(Object[] params) {
            return postRequest(params);
	    }

	    protected String postRequest(Object... objParams) {
	    	if (objParams[0] instanceof String && objParams[1] instanceof ObderenHttpApiParameters) {
	    			return makeHttpPostRequest((String) objParams[0], (ObderenHttpApiParameters)objParams[1]);
	    	} else {
                ObderenLogger.w("obderen.clientapi", "Invalid parameters for SendEventDataTask: " + objParams[0]+","+objParams[1]);
	    	}
	    	return "";
	    }
    }
}
