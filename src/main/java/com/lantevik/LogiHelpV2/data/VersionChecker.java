/*
 * Asks a server for the latest version code of a package. fetchVersionCode posts a JSON query
 * built by buildRequestBody, and parseVersionCode pulls the package name and version code out of
 * the reply's column and row table. Any exception, a status other than 200 or a package name that
 * does not match yields 0, so an error looks the same as version 0.
 */
package com.lantevik.LogiHelpV2.data;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.codec.AppLog;

public class VersionChecker {

    public static int fetchVersionCode(String packageName) {
        try {
            // The URL comes from the VersionCheckUrl system property, with a built-in default when
            // that property is unset.
            String POST_URL = System.getProperty("VersionCheckUrl", "http://www.appserver.example/query");
            String CHARSET_UTF = "utf-8";
            RequestBody RequestBody = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=" + CHARSET_UTF), buildRequestBody(packageName, 1).toString());

            Request.Builder builder = new Request.Builder();

            builder.url(POST_URL);
            builder.addHeader("Accept", "application/json; charset=" + CHARSET_UTF);
            builder.addHeader("Content-Type", "application/json");
            builder.post(RequestBody);

            // execute() blocks until the reply arrives. On Android it must run off the main
            // thread, where network calls throw NetworkOnMainThreadException.
            Response response = new OkHttpClient().newCall(builder.build()).execute();

            String responseBody = response.body().string();
            String headers = response.headers().toString();

            AppLog.info("RESPONSE BODY : " + responseBody);
            AppLog.info("RESPONSE HEADERS : " + headers);

            if ( response.code() == 200 ) {
                return parseVersionCode(responseBody, packageName);
            }
        } catch(Exception e) {
            AppLog.logException(e);
        }
        return 0;
    }

    private static JSONObject buildRequestBody(String packageName, int mode) {

        try {
            JSONObject jobj1 = new JSONObject();
            jobj1.put("packagename", packageName);
            jobj1.put("mode", mode);

            JSONObject jobj2 = new JSONObject();
            jobj2.put("ws", "fprocess");
            jobj2.put("query", "QUERY_ID_PLACEHOLDER");
            jobj2.put("params", jobj1);
            return jobj2;

        } catch(Throwable e) {
            AppLog.logException(e);
        }
        return null;
    }


    private static int parseVersionCode(String responseBody, String packageName) {

        try {
            JSONObject json = new JSONObject(responseBody);

            JSONArray jArray    = json.getJSONArray("columns");
            // rows is read as text, stripped of brackets and split on commas. The i-th piece lines
            // up with the i-th column only when the reply holds a single row and no value contains
            // a comma or bracket.
            String rows		    = json.getString("rows");

            rows				= rows.replace("[", "");
            rows				= rows.replace("]", "");

            String   rowData[]	= rows.split(",");

            String   code       = "";
            String   pcName     = "";

            // Example: columns [{"name":"packagename"},{"name":"versioncode"}] with rows
            // [["com.a.b",42]] flatten to "com.a.b",42. That splits into "com.a.b" with quotes and
            // 42, giving pcName com.a.b and code 42.
            for(int loop=0; loop<jArray.length(); loop++)
            {
                if ( jArray.getJSONObject(loop).getString("name").equalsIgnoreCase("packagename") ) {
                    pcName = rowData[loop].replace("\"", "").trim();
                }
                else if ( jArray.getJSONObject(loop).getString("name").equalsIgnoreCase("versioncode") ) {
                    code = rowData[loop].replace("\"", "").trim();
                }
            }

            // The package names are compared without regard to case. If no versioncode column was
            // found, code stays empty, parseInt throws, and the catch returns 0.
            if ( pcName.equalsIgnoreCase(packageName) ) {
                return Integer.parseInt(code);
            }

        } catch(Throwable e) {
            AppLog.logException(e);
        }
        return 0;
    }
}
