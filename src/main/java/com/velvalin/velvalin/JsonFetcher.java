package com.velvalin.velvalin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are static, so every instance and every call share the same stream, text and parsed
 * object. The request is blocking, so it must run off the main thread.
 */
public class JsonFetcher
{

    //input stream
    static InputStream responseStream = null;

    //json object
    static JSONObject responseJson = null;

    //json string
    static String responseText = "";

    //performs the request with the given method and parameters and parses the response as json
    public JSONObject request(String url, String method, List<NameValuePair> params)
    {
        // A failed request must not hand back the previous call's response.
        responseStream = null;
        responseText = "";
        responseJson = null;

        //making http request
        try
        {

            //check for request method
            if ("POST".equals(method))
            {
                //request method is post
                //defaulthttpclient
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();
                responseStream = httpEntity.getContent();
            }

            else if ("GET".equals(method))
            {
                //request method is get
                DefaultHttpClient httpClient = new DefaultHttpClient();

                // Parameters are appended as a new query, e.g. id=42 gives
                // "...dettaglio.php?id=42". The url passed in must have no query of its own.
                String paramString = URLEncodedUtils.format(params, "utf-8");
                url += "?" + paramString;

                HttpGet httpGet = new HttpGet(url);

                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity httpEntity = response.getEntity();
                responseStream = httpEntity.getContent();
            }

        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (ClientProtocolException e)
        {
            e.printStackTrace();

            // Only protocol and IO failures clear connectionOk; nothing here sets it back to true.
            AppSettings.connectionOk = false;
        } catch (IOException e)
        {
            e.printStackTrace();

            AppSettings.connectionOk = false;
        }

        // The body is read as UTF-8, the encoding of JSON, and closed even when reading fails.
        // Lines are rejoined with "\n".
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "utf-8"), 8))
        {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
                sb.append(line + "\n");

            responseText = sb.toString();

        } catch (Exception e)
        {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        //try parse the string to a json object
        try
        {
            responseJson = new JSONObject(responseText);
        } catch (JSONException e)
        {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        //return json object
        return responseJson;
    }
}
