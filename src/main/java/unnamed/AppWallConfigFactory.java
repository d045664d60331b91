package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import com.obderen.clientapi.AppWallConfig;
import com.obderen.clientapi.ObderenHttpApiParameters;
import com.obderen.clientapi.GetAdsConfig;
import com.obderen.sdk.Ad;
import com.obderen.sdk.Obderen;
import com.obderen.sdk.ObderenLogger;
import com.obderen.sdk.UsageTrackingParameterBuilder;

import java.util.Random;

public class AppWallConfigFactory {

	/**
	 * Looked up once per process and reused. The first lookup creates a WebView, so it must run on
	 * the main thread.
	 */
	private static String userAgent;
	private static String uniqueId;
	private static final UsageTrackingParameterBuilder usageTracking = new UsageTrackingParameterBuilder();

	public static AppWallConfig buildAppWallConfig(Context context, Ad ad) {
		if (userAgent == null) {
			WebView wv = new WebView(context);
			setUserAgent(wv.getSettings().getUserAgentString());
		}
		ObderenHttpApiParameters usageParams = usageTracking
				.buildObderenHttpApiParametersForGetAds(context);
		// Site id and wall URL come from the Obderen instance. A null ad gives no ad parameters.
		AppWallConfig config = new AppWallConfig(
				Obderen.getObderen(context).getSiteId(), Obderen.getObderen(context)
						.getAppWallUrl(), userAgent, usageParams,
				ad != null ? ad.getAdParameters() : null);
		return config;
	}

	public static GetAdsConfig buildGetAdsConfig(Context context, Ad ad,
			int adTypeId) {
		GetAdsConfig gac = new GetAdsConfig(Obderen.getObderen(context).getSiteId(),
				Obderen.getObderen(context).getAdServerUrl(),
				adTypeId,
				createUniqueId(context),
				getUserAgent(context),
				ad != null ? ad.getAdParameters() : null);

        gac.setUsageTrackingParams(new UsageTrackingParameterBuilder().buildObderenHttpApiParametersForGetAds(context));

		return gac;
	}

	/**
	 * Creates a unique ID by prefixing with a string APPIASDK followed by a 6
	 * digit random number and the end of the string is the Android ID of the
	 * device
	 * 
	 * @param context
	 * @return unique ID string
	 */
	private static String createUniqueId(Context context) {
		// The id is built once per process and reused for every config.
		if (uniqueId != null) {
			return uniqueId;
		}

		try {
			Random r = new Random();
			// nextInt(900000) yields 0 to 899999, so random is always six digits from 100000 to
			// 999999. For example, 123456 gives "APPIASDK123456" followed by the Android ID.
			int random = 100000 + r.nextInt(900000);
			uniqueId = String.format("%s%d%s", "APPIASDK", random,
					Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID));

			return uniqueId;
		} catch (Exception ex) {
			// uniqueId stays null on failure, so the next call tries again.
			ObderenLogger.w("obderen.ConfigFactory", "Unable to get Android ID. " + ex.getMessage());
		}

		return uniqueId;
	}

	public static String getUserAgent(Context context) {
		if (userAgent == null) {
			WebView wv = new WebView(context);
			setUserAgent(wv.getSettings().getUserAgentString());
		}
		return userAgent;
	}

	private static void setUserAgent(String userAgentHeader) {
		AppWallConfigFactory.userAgent = userAgentHeader;
	}
}
