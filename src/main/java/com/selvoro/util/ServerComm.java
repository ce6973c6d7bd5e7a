/*
 * Sends a request to one configured server URL and hands the reply to a registered listener,
 * either as text or as a decoded Bitmap. Callers set the URL, and optionally the protocol and
 * method, then call connect, connectSync or connectForBitmap. Async calls start an AsyncTask whose
 * background step runs downloadASCII or downloadBitmap, and whose onPostExecute passes the result
 * to setData and on to OnServerCommListener. The request settings are instance fields, while
 * VERSION, intent and userAgent are static and shared by every instance.
 */
package com.selvoro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebView;

import com.selvoro.marketing.UserInfos;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Holds one request configuration: url, protocol and method are read on each request, so changing
 * them between calls affects later requests only.
 */
public class ServerComm {
    public enum Method {
        METHOD_GET, METHOD_POST
    };
    public enum Protocol {
        PROTOCOL_HTTP, PROTOCOL_HTTPS
    };
    /**
     * Static, so a version passed to any constructor replaces it for every instance; it is sent as
     * the version parameter by connect().
     */
    private static int VERSION = 12;
    private static final boolean TEST = false;
    /**
     * Static intent whose EXTRA_TYPE extra, when present, forms the start of the show_type value
     * in connect().
     */
    private static Intent intent;
    private DownloadAsciiAsync downloadAsciiAsync;
    private DownloadIconAsync downloadIconAsync;
    String url;
    int port;
    Activity activity;
    Context context;
    Protocol protocol;
    Method method;
    OnServerCommListener onServerCommListener;
    public static final String EXTRA_TYPE = "ExtraType";
    /**
     * Static, so the last instance whose UI-thread runnable has run decides the stored value.
     */
    private static String userAgent;

    public ServerComm(Activity activity) {
        commInit(activity, VERSION);
    }

    public ServerComm(Activity activity, int version) {
        commInit(activity, version);
    }

    /**
     * Defaults are HTTP, POST and port 80; url stays null until setServerUrl is called.
     */
    private void commInit(Activity activity, int version) {
        this.activity = activity;
        if (version != VERSION) {
            VERSION = version;
        }
        context = activity.getApplicationContext();
        protocol = Protocol.PROTOCOL_HTTP;
        method = Method.METHOD_POST;
        port = 80;

        // WebView must be created on the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userAgent = new WebView(context).getSettings().getUserAgentString();
            }
        });
    }

    private static void logMessage(String msg) {
        logMessage("ServerComm", msg);
    }

    /**
     * Multi-line messages are split so every printed line carries the tag; a null message prints
     * as "[tag] null".
     */
    private static void logMessage(String tag, String msg) {
        if (msg != null && msg.indexOf("\n") > -1) {
            String[] lines = msg.split("\n");
            for (int i = 0; i < lines.length; i++) {
                System.out.println("[" + tag + "] " + lines[i]);
            }
        }
        else {
            System.out.println("[" + tag + "] " + msg);
        }
    }

    public String getServerUrl() {
        return url;
    }

    public void setServerUrl(String url) {
        this.url = url;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
        if (this.protocol == Protocol.PROTOCOL_HTTPS) {
            if (url.startsWith("http://")) {
                url = "https://" + url.substring(7);
            }
        }
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Builds "version=12&<user params>&show_type=<extra><activity class name>&<millis>". The
     * trailing timestamp has no "=", so the POST parser drops it, while a GET sends it as part of
     * the query string.
     */
    public void connect() {
        String showType = ((intent != null && intent.getStringExtra(EXTRA_TYPE) != null) ? intent
                .getStringExtra(EXTRA_TYPE) : "");
        String params = "version=" + VERSION + "&"
                + UserInfos.UserParams(activity).toString() + "&show_type="
                + showType + activity.getClass().getName() + "&"
                + System.currentTimeMillis();
        connect(params);
    }

    /**
     * Each call creates a new task because an AsyncTask instance can run only once. From Honeycomb
     * on, the thread pool executor lets several downloads run in parallel instead of queuing on
     * the default serial executor.
     */
    @SuppressLint("InlinedApi")
    public void connectForBitmap(String params) {
        downloadIconAsync = new DownloadIconAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadIconAsync.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            downloadIconAsync.execute(params);
        }
    }

    /**
     * The URL and parameters are printed before the request. The reply reaches
     * onServerAsciiResponse on the UI thread through onPostExecute.
     */
    @SuppressLint("InlinedApi")
    public void connect(String params) {
        logMessage(url);
        logMessage(params);
        downloadAsciiAsync = new DownloadAsciiAsync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            downloadAsciiAsync.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        else {
            downloadAsciiAsync.execute(params);
        }
    }

    /**
     * Runs the download on the calling thread and calls the listener there. On Android versions
     * that forbid network I/O on the main thread, it must not be called from the UI thread.
     */
    public void connectSync(String params) {
        logMessage(url);
        logMessage(params);
        setData(downloadASCII(params));
    }

    /**
     * Only queries[0] is used. For GET it is appended after "?"; for POST it is parsed and sent as
     * the form body. A malformed URL or any I/O error yields "", so the listener cannot tell an
     * empty reply from a failure.
     */
    private String downloadASCII(String... queries) {
        String result = "";
        URL uri = null;
        try {
            if ((queries[0] != null) && (method == Method.METHOD_GET)) {
                uri = new URL(url + (queries[0] == null ? "" : ("?" + queries[0])));
            }
            else {
                uri = new URL(url);
            }
        }
        catch (MalformedURLException e) {
            return result;
        }
        if (protocol == Protocol.PROTOCOL_HTTP) {
            try {
                HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(method == Method.METHOD_POST);

                if (method == Method.METHOD_POST) {
                    conn.setRequestMethod("POST");
                    if (queries[0] != null) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                        // Each "&" segment must split into exactly two parts on "=". For example,
                        // "a=1&b&c=" keeps only (a,1), because "b" and "c=" each split into one
                        // part.
                        for (String pairText : queries[0].split("&")) {
                            String[] pair = pairText.split("="); 
                            if (pair.length == 2) {
                                params.add(new BasicNameValuePair(pair[0], pair[1]));
                            }
                        }
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        // getQuery re-encodes names and values, so "x=a b" is sent as "x=a+b".
                        writer.write(getQuery(params));
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                }

                // readLine drops line breaks, so a two-line body "ok\n1" comes back as "ok1".
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));

                StringBuffer output = new StringBuffer("");
                String input;
                while ((input = br.readLine()) != null) {
                    output.append(input);
                }
                br.close();
                conn.disconnect();

                return output.toString();
            }
            catch (MalformedURLException e) {
                logMessage("Error: " + e.getMessage());
            }
            catch (IOException e) {
                logMessage("Error: " + e.getMessage());
            }
        }
        else {
            try {
                HttpsURLConnection conn = (HttpsURLConnection) uri
                        .openConnection();
                if (method == Method.METHOD_POST) {
                    conn.setRequestMethod("POST");
                    if (queries[0] != null) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                        for (String pairText : queries[0].split("&")) {
                            String[] pair = pairText.split("="); 
                            if (pair.length == 2) {
                                params.add(new BasicNameValuePair(pair[0], pair[1]));
                            }
                        }
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(getQuery(params));
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                }
                else {
                    // In this branch GET is set explicitly, while the HTTP branch relies on the
                    // connection default.
                    conn.setRequestMethod("GET");
                }
                InputStream in = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                // The initial capacity of 20 only sizes the buffer, which grows as bytes are
                // appended one at a time; unlike the HTTP branch, line breaks are kept.
                ByteArrayBuffer baf = new ByteArrayBuffer(20);
                for (;;) {
                    int current = bis.read();
                    if (current == -1) {
                        break;
                    }
                    baf.append((byte) current);
                }
                bis.close();
                in.close();
                // Bytes are decoded with the platform default charset, not the UTF-8 used for the
                // request body.
                return new String(baf.toByteArray());
            }
            catch (FileNotFoundException e) {
                logMessage(e.getMessage());
            }
            catch (IOException e) {
                logMessage(e.getMessage());
            }
        }

        return "";
    }

    /**
     * This mirrors downloadASCII but decodes the response as an image.
     */
    private Bitmap downloadBitmap(String... queries) {
        // On a malformed URL or an I/O failure this returns null, which is passed to
        // onServerBitmapResponse unchanged.
        URL uri = null;
        try {
            if ((queries[0] != null) && (method == Method.METHOD_GET)) {
                uri = new URL(url + (queries[0] == null ? "" : ("?" + queries[0])));
            }
            else {
                uri = new URL(url);
            }
        }
        catch (MalformedURLException e) {
            return null;
        }
        if (protocol == Protocol.PROTOCOL_HTTP) {
            try {
                HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(method == Method.METHOD_POST);

                if (method == Method.METHOD_POST) {
                    conn.setRequestMethod("POST");
                    if (queries[0] != null) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                        for (String pairText : queries[0].split("&")) {
                            String[] pair = pairText.split("="); 
                            if (pair.length == 2) {
                                params.add(new BasicNameValuePair(pair[0], pair[1]));
                            }
                        }
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(getQuery(params));
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                }

                InputStream is = conn.getInputStream();
                // decodeStream also returns null when the body is not a decodable image, so null
                // covers both failure and bad data.
                Bitmap result = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();

                return result;
            }
            catch (MalformedURLException e) {
                logMessage("Error: " + e.getMessage());
            }
            catch (IOException e) {
                logMessage("Error: " + e.getMessage());
            }
        }
        else {
            try {
                HttpsURLConnection conn = (HttpsURLConnection) uri
                        .openConnection();
                if (method == Method.METHOD_POST) {
                    conn.setRequestMethod("POST");
                    if (queries[0] != null) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
                        for (String pairText : queries[0].split("&")) {
                            String[] pair = pairText.split("="); 
                            if (pair.length == 2) {
                                params.add(new BasicNameValuePair(pair[0], pair[1]));
                            }
                        }
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(getQuery(params));
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                }
                else {
                    conn.setRequestMethod("GET");
                }
                InputStream is = conn.getInputStream();
                Bitmap result = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();

                return result;
            }
            catch (FileNotFoundException e) {
                logMessage(e.getMessage());
            }
            catch (IOException e) {
                logMessage(e.getMessage());
            }
        }

        return null;
    }

    /**
     * Joins pairs in list order as name=value with "&" between them and no leading separator; an
     * empty list gives "".
     */
    private String getQuery(List<NameValuePair> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            }
            else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Without a registered listener the result is dropped silently.
     */
    private void setData(String data) {
        if (onServerCommListener != null) {
            onServerCommListener.onServerAsciiResponse(data);
        }
    }

    private void setData(Bitmap data) {
        if (onServerCommListener != null) {
            onServerCommListener.onServerBitmapResponse(data);
        }
    }

    /**
     * A request type fires only its own callback: text requests call onServerAsciiResponse and
     * Bitmap requests call onServerBitmapResponse, so implementers must supply both methods.
     */
    public interface OnServerCommListener {
        public void onServerAsciiResponse(String result);

        public void onServerBitmapResponse(Bitmap result);
    }

    public void setServerCommListener(OnServerCommListener listener) {
        onServerCommListener = listener;
    }

    /**
     * Inner class, so it reads the enclosing instance's url, method and protocol at the moment
     * doInBackground runs.
     */
    private final class DownloadAsciiAsync extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... queries) {
            return downloadASCII(queries);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the listener may touch views directly.
            setData(result);
        }
    }

    /**
     * Same lifecycle as DownloadAsciiAsync, but its result goes to the Bitmap overload of setData.
     */
    private class DownloadIconAsync extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... queries) {
            return downloadBitmap(queries);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            setData(result);
        }
    }
}
