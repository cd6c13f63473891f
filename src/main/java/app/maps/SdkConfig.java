package app.maps;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 앱 assets 의 properties/config.properties 파일에서 설정값을 불러옵니다.
 *
 */
public class SdkConfig {
	public static String appKey;
	public static boolean isOp;
	protected static boolean isGenericType;
	public static boolean isPickat;
	private static boolean configLoaded = false;

	/**
	 * Closes a {@link Closeable}, ignoring any {@link IOException}.
	 *
	 * @param closeable the closeable object to close, or null
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * Returns null when the asset is missing or unreadable; the stream is closed on both paths.
	 */
	private static Properties loadProperties(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open("properties/config.properties");
			Properties props = new Properties();
			props.load(in);
			return props;
		} catch (IOException ex) {
			ex.toString();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.toString();
				}
			}
		}
	}
	/**
	 * 설정 파일을 한 번만 읽어 URL 과 SDK 종류를 초기화합니다.
	 * @param context 
	 */
	public static void initConfig(Context context) {

		if(configLoaded)
			return;
		
		// The flag is set before loading; a missing or unreadable config clears it, so a later
		// call loads it again.
		configLoaded = true;

		Properties config = loadProperties(context);
		if (config == null) {
			configLoaded = false;
			return;
		}

		String tileUrl = config.getProperty("tileUrl");
		String restUrl = config.getProperty("restUrl");
		String sdkType = config.getProperty("sdkType");
		config.getProperty("version");

		TmsUrls.buildTmsUrl(tileUrl);
		AuthService.setBaseUrl(restUrl);
		
		
		// Matching ignores case. Any other or missing sdkType, null included, selects the generic
		// type. Only one flag is set per load.
		if ("OP".equalsIgnoreCase(sdkType)) {
			isOp = true;
		} else if("Pickat".equalsIgnoreCase(sdkType)){
			isPickat = true;
		} else {
			isGenericType = true;
		}
	}
}
