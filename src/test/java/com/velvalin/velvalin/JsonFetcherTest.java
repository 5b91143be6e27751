/*
 * Runs JsonFetcher.request against the replacement server that Screens.server starts. A GET with
 * two parameters must reach the server with both in the query string, and its answer is read from
 * the onion array. A host made unreachable must give null and clear AppSettings.connectionOk. Each
 * request runs on its own thread, because Screens.server installs a ProxySelector that throws
 * NetworkOnMainThreadException on the main looper's thread.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import replacement.ReplacementServer;

@RunWith(AppRunner.class)
public class JsonFetcherTest {
    /** A GET request, made off the main thread as the app's tasks make it. */
    private static JSONObject get(JsonFetcher fetcher, String url, List<NameValuePair> params) throws Exception {
        // Wrapping the call in a FutureTask makes get() below wait for the worker thread and
        // rethrow any failure of the call inside an ExecutionException.
        FutureTask<JSONObject> request = new FutureTask<>(() -> fetcher.request(url, "GET", params));
        new Thread(request).start();
        return request.get();
    }

    @Test
    public void getEncodesEveryParameterIntoTheQueryStringAndReadsTheAnswerAsUtf8() throws Exception {
        ReplacementServer server = Screens.server();
        // The space in "e libri" must arrive as a plus sign, and the parameters must keep their
        // list order.
        List<NameValuePair> params = Arrays.asList(
                new BasicNameValuePair("ricerca", "e libri"), new BasicNameValuePair("limitericerca", "1"));
        JSONArray rows = get(new JsonFetcher(), "https://search.example/script/get_all_search.php", params)
                .getJSONArray("onion");
        // The server records each request as host, path and query without the scheme. The last
        // entry is the request this call made.
        assertEquals("search.example/script/get_all_search.php?ricerca=e+libri&limitericerca=1",
                server.requests().get(server.requests().size() - 1));
        assertEquals(1, rows.length());
        assertEquals("3", rows.getJSONObject(0).getString("id"));
        assertEquals("Un forum su libri e caffè, aperto a tutti.", rows.getJSONObject(0).getString("contenuto"));
    }

    @Test
    public void anUnreachableHostGivesNullAndClearsConnectionOk() throws Exception {
        ReplacementServer server = Screens.server();
        JsonFetcher fetcher = new JsonFetcher();
        List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("id", "1"));
        JSONObject answer = get(fetcher, "http://hidden.example/checktor/checkconnectiontor.php", params);
        assertEquals("si", answer.getJSONArray("onion").getJSONObject(0).getString("verifica"));

        // Set to true first, so the assertion after the failed call proves that the fetcher itself
        // cleared it.
        AppSettings.connectionOk = true;
        server.setHiddenReachable(false);
        try {
            assertNull(get(fetcher, "http://hidden.example/checktor/checkconnectiontor.php", params));
            assertFalse(AppSettings.connectionOk);
        } finally {
            // Restored even when an assertion fails, so the shared server is left with its hidden
            // host reachable.
            server.setHiddenReachable(true);
        }
    }
}
