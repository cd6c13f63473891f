/*
 * Checks the SDK's app key against the REST server and reports invoke statistics, each through a
 * GET request on a new thread. setBaseUrl must run first, as SdkConfig.initConfig does, because
 * both requests are built on tmapUrl. authenticate answers only through its callback, while
 * sendStatistics blocks until its request ends and returns whether the server reported success.
 */
package app.maps;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 인증서비스.
 * 
 */
public class AuthService {
	private static String baseUrl;
	/**
	 * Set only by setBaseUrl; while it is null, both requests build a URL starting with "null",
	 * which fails inside their try blocks.
	 */
	private static String tmapUrl;

	static {
		new LinkedHashMap<String, String>();
	}
	
	/**
	 * Called on the request thread, not the caller's, with "OK", the server's error message or an
	 * exception message.
	 */
	protected static interface AuthCallback {
		void onResult(String message);
	}

	protected static void authenticate(final AuthCallback callback) {

		Thread thread = new Thread() {

			@Override
			public void run() {

				StringBuilder path = new StringBuilder();
				
				if (SdkConfig.isOp) {
					path.append(tmapUrl).append("auth/android?format=json&appKey=").append(SdkConfig.appKey);
				}else if(SdkConfig.isPickat){
					path.append(tmapUrl).append("auth/android?format=json&appKey=").append(SdkConfig.appKey);
				} else {
					// Any other SDK type returns without calling the callback at all.
					return;
				}

				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(path.toString()).openConnection();
					connection.setRequestMethod("GET");
					
					if (connection.getResponseCode() == 200) {
						SdkConfig.isGenericType = true;
						callback.onResult("OK");
					} else {
						BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
						StringBuffer buf = new StringBuffer();

						String line;
						while ((line = in.readLine()) != null) {
							buf.append(line);
						}
						in.close();

						// A body that is not JSON or lacks error.message leaves this null, and
						// null or empty falls back to the default message.
						String errMessage = null;
						try {
							JSONObject json = new JSONObject(buf.toString()); 
							errMessage = json.getJSONObject("error").getString("message");
						} catch (Exception e) {
						}

						if (errMessage == null || errMessage.equals("")) {
							errMessage = "ApiKey 인증에 실패 했습니다.";
						}

						callback.onResult(errMessage);
					}

				} catch (Exception e) {
					callback.onResult(e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Written by the request thread and read after join, which makes its writes visible;
	 * synchronized keeps two calls from sharing it at once.
	 */
	private static boolean authorized = false;
	
	
	public synchronized static boolean sendStatistics(final String category, final boolean success) {

		authorized = false;
		Thread thread = new Thread() {

			@Override
			public void run() {

				String result = success ? "su" : "fa";
				StringBuilder path = new StringBuilder()
					.append(tmapUrl).append("invokeStatistics?version=1&format=xml&invokeCate=").append(category).append("&invokeResult=").append(result);

				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(path.toString()).openConnection();
					connection.setRequestMethod("GET");
					
					connection.setRequestProperty("appKey", SdkConfig.appKey);

					if (connection.getResponseCode() == 200) {
						InputStream in = connection.getInputStream();
						

						DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance(); 
						// the response comes from the network, so no DTDs or external entities
						try {
							builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException e) {
							// feature not supported by this parser
						}
						builderFactory.setExpandEntityReferences(false);
						DocumentBuilder builder = builderFactory.newDocumentBuilder(); 
						Document document = builder.parse(in);
						
						// Only the first result element's text counts; a response without one
						// throws inside the try, leaving authorized false.
						if(document.getElementsByTagName("result").item(0).getFirstChild().getNodeValue().equals("success")){
							authorized = true;
						}

						if(in != null)
							SdkConfig.closeQuietly(in);
					} else {
						authorized = false;
					}
				} catch (SAXException e) {
					authorized = false;
				} catch (Exception e) {
						authorized = false;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		};
		thread.start();

		boolean interrupted = false;
		// join is retried after each interrupt so the method never returns before the request
		// ends; the interrupt is then restored.
		while (true) {
			try {
				thread.join();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		return authorized;
	}
	
	/**
	 * For example, a url of X gives tmapUrl X/tmap/; a url ending in a slash gives a double slash.
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
		tmapUrl = baseUrl + "/tmap/";
	}
}
