/*
 * Fetches a URL with an HTTP GET through one shared Apache client and returns the response body,
 * either as a raw stream or read fully into a string, with failures raised as
 * HttpRequestException.
 */
package drink.water.http;

import android.util.Log;

import drink.water.AppUtils;
import drink.water.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserAgent {

    private HttpClient client = new DefaultHttpClient();
    /**
     * When true, each request asks for US English XML; the no-argument constructor leaves it
     * false.
     */
    private boolean header = false;

    public UserAgent() {
    }

    public UserAgent(boolean header) {
        this.header = header;
    }

    public InputStream getUrlAsStream(String url) throws HttpRequestException {
        HttpGet get = new HttpGet(url);
        if (header) {
            get.setHeader("Accept-Language", "en_US");
            get.setHeader("Accept", "application/xml");
        }
        try {
            Log.d(UserAgent.class.toString(), url);
            HttpResponse res = client.execute(get);
            // The caller receives the open entity stream and must close it.
            return res.getEntity().getContent();
        } catch (Exception e) {
            // Aborting frees the connection held by the failed request before the cause is
            // wrapped.
            get.abort();
            throw new HttpRequestException("Http request failed", e);
        }
    }

    public String getUrlAsString(String url) throws HttpRequestException {
        InputStream in = null;
        try {
            in = getUrlAsStream(url);
            return IOUtils.toString(in);
        } catch (IOException e) {
            throw new HttpRequestException(e.getMessage(), e);
        } finally {
            // Runs even when the request throws, in which case in is still null.
            AppUtils.closeQuietly(in);
        }

    }


}
