package com.lantevik.LogiHelpV2.data;

import c.a0;
import c.u;
import c.v;
import c.y;
import c.z;

import org.json.JSONArray;
import org.json.JSONObject;

import app.codec.AppLog;

/**
 * Asks the app server for the latest version code of a package; 0 means unknown.
 */
public class VersionChecker {

    /**
     * Returns 0 on any failure, a non-200 status or a package name mismatch.
     */
    public static int fetchVersionCode(String packageName) {
        try {
            String POST_URL = "http://www.appserver.example/query";
            String CHARSET_UTF = "utf-8";
            z RequestBody = z.c(u.c("application/json; charset=" + CHARSET_UTF), buildRequestBody(packageName, 1).toString());

            y.a_2 builder = new y.a_2();

            builder.h(POST_URL);
            builder.a("Accept", "application/json; charset=" + CHARSET_UTF);
            builder.a("Content-Type", "application/json");
            builder.f(RequestBody);

            a0 response = new v().p(builder.b()).execute();

            String responseBody = response.C().I();
            String headers = response.I().toString();

            AppLog.info("RESPONSE BODY : " + responseBody);
            AppLog.info("RESPONSE HEADERS : " + headers);

            if ( response.E() == 200 ) {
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


    /**
     * Expects "columns" as objects with a "name" and "rows" as a JSON array. Brackets are stripped
     * and the rest is split on commas, so values match columns by position, only the first row is
     * read, and a comma inside a value shifts positions. Example: columns packagename, versioncode
     * with rows [["com.x","42"]] gives "com.x" and 42.
     */
    private static int parseVersionCode(String responseBody, String packageName) {

        try {
            JSONObject json = new JSONObject(responseBody);

            JSONArray jArray    = json.getJSONArray("columns");
            String rows		    = json.getString("rows");

            rows				= rows.replace("[", "");
            rows				= rows.replace("]", "");

            String   rowData[]	= rows.split(",");

            String   code       = "";
            String   pcName     = "";

            for(int loop=0; loop<jArray.length(); loop++)
            {
                if ( jArray.getJSONObject(loop).getString("name").equalsIgnoreCase("packagename") ) {
                    pcName = rowData[loop].replace("\"", "").trim();
                }
                else if ( jArray.getJSONObject(loop).getString("name").equalsIgnoreCase("versioncode") ) {
                    code = rowData[loop].replace("\"", "").trim();
                }
            }

            // The match ignores case. A missing or non-numeric code throws and yields 0.
            if ( pcName.equalsIgnoreCase(packageName) ) {
                return Integer.parseInt(code);
            }

        } catch(Throwable e) {
            AppLog.logException(e);
        }
        return 0;
    }
}
