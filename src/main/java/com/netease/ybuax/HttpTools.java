/*
 * Shared OkHttp client for JSON calls. init must run first: it builds the client with the platform
 * trust store, a host allow-list in hostname checks, three-minute timeouts and an in-memory cookie
 * jar keyed by host. HttpRequest then issues GETs or JSON POSTs with up to ten attempts.
 * GetSessionId reads the unisec_sessionId cookie that earlier responses stored for a host.
 */
package com.netease.ybuax;

import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Cookie;
import com.netease.ntunisdk.okhttp3.CookieJar;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.MediaType;
import com.netease.ntunisdk.okhttp3.OkHttpClient;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.RequestBody;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpTools {

    /**
     * Pause after each failed attempt; with retrymax_num at 10, the sleeps alone add up to 5
     * seconds when every attempt fails.
     */
    private static final int retry_interval_ms = 500;
    private static final int retrymax_num = 10;
    private static OkHttpClient okHttpClient = null;
    /**
     * Cookies per host name, written by the cookie jar and read by loadForRequest and
     * GetSessionId.
     */
    public static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    public static boolean init()
    {
        // A host passes only if it exactly matches an entry in VERIFY_HOST_NAME_ARRAY and the
        // platform default verifier also accepts the session for it, so subdomains of listed hosts
        // are rejected.
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostName, SSLSession session) {
                //验证主机名是否匹配
                if(TextUtils.isEmpty(hostName))
                {
                    return false;
                }
                Boolean rt = Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostName)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
                return rt;
            }
        };

        X509TrustManager trustManager = null;
        SSLContext sslContext = null;
        try {
            // platform default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The first trust manager from the default factory is used as the X509 one, which
            // OkHttp needs alongside the socket factory.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        okHttpClient = new OkHttpClient().newBuilder().connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3,TimeUnit.MINUTES)
                .writeTimeout(3,TimeUnit.MINUTES)
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .hostnameVerifier(hostnameVerifier)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Each response's cookies are merged into the host's list, replacing
                        // stored cookies of the same name and keeping the rest.
                        List<Cookie> merged = new ArrayList<>(cookies);
                        // Example: stored a=1 and b=2, response sets b=3; the merged list is b=3
                        // then a=1.
                        List<Cookie> old = cookieStore.get(url.host());
                        if (old != null) {
                            for (Cookie c : old) {
                                boolean replaced = false;
                                for (Cookie n : cookies) {
                                    if (n.name().equals(c.name())) replaced = true;
                                }
                                if (!replaced) merged.add(c);
                            }
                        }
                        cookieStore.put(url.host(), merged);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Unknown hosts get an empty list, so the request carries no stored
                        // cookies.
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                }).build();
        return true;

    }
    /**
     * Host names the verifier accepts; being static, the array is set when the class loads, before
     * init can run.
     */
    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{
            "service.example",
            "service-gcp.example",
    };
    /**
     * Takes a host name, not a URL, to match the cookieStore key; returns an empty string when the
     * host or the cookie is absent.
     */
    public static String GetSessionId(String args){

        List<Cookie> cookies = cookieStore.get(args);
        if(null == cookies)
            cookies = new ArrayList<>();
        for (Cookie cookie : cookies  ) {
            if(cookie.name().equals("unisec_sessionId"))
                return cookie.value();
        }
        return "";
    }

    /**
     * type 0 sends a GET and ignores jsonString; any other value POSTs it as UTF-8 JSON. Needs
     * init first, since okHttpClient starts null.
     */
    public static String HttpRequest(String jsonString, String url, int type) throws IOException {

        Request request;
        if(type==0)
        {
            request = new Request.Builder().url(url).build();
        }
        else
        {
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

            request = new Request.Builder().post(body).url(url).build();
        }

        Call call = okHttpClient.newCall(request);

        for (int i = 0; i < retrymax_num; i++) {
            try {
                // An OkHttp Call can be executed only once, so each attempt runs a fresh clone.
                Call clone = call.clone();
                Response response = clone.execute();
                if (response.isSuccessful()) {
                    String rt = response.body().string();
                    response.close();
                    return rt;
                }
                else
                {
                    int status = response.code();
                    String rt = response.body().string();
                    response.close();
                    Log.d("netdebug", "responseis not Successful : " + url + " code : " + status + "  " + rt);
                    // A 404 ends the retries at once with an empty string; other error codes and
                    // exceptions fall through to the sleep and another attempt.
                    if(status == 404) return "";
                }
            } catch (Exception ex) {
                Log.d("netdebug", "network Exception : " + url + "  " + ex.toString());
            }
            try {
                TimeUnit.MILLISECONDS.sleep(retry_interval_ms);
            }
            catch (Exception ex){

            }
        }
        // Reached after ten failed attempts, returning the same empty string as the 404 case.
        return "";
    }
}
