/*
 * Sends one form-encoded POST and returns the response body as text. sendPost copies the caller's
 * parameters, adds the stored token, URL-encodes every pair as UTF-8, writes the body, and then
 * reads either the normal stream or the error stream to the end.
 */
package kr.co.lanretra.terravpn.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

/**
 * Form POST to the API server. The token issued by setMobileLogin ("api_token") is sent with every
 * call as "token". A failed call returns "", which callers' JSONException path handles.
 */
public class HttpUrlConnection {

    public String sendPost(String url, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Copied so adding "token" leaves the caller's map unchanged; a "token" the caller
            // supplied is overwritten by the stored one.
            HashMap<String, String> all = new HashMap<>(params);
            all.put("token", PrefsharedManager.getString(App.app, "api_token", "", null));
            for (Map.Entry<String, String> entry : all.entrySet()) {
                // Null values are dropped because URLEncoder.encode cannot take null; {id=a,
                // pass=null} plus token t gives "id=a&token=t", in HashMap iteration order.
                if (entry.getValue() == null) continue;
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 15 s per read; a timeout raises an IOException, so the
            // call returns "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            // Status 400 and above reads the error stream, so a server's error body is still
            // returned; a null stream skips the loop and yields "".
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            return result.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on both the success path and the exception path, so the connection is released
            // either way.
            if (conn != null) conn.disconnect();
        }
    }
}
