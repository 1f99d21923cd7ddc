// Stand-in for the cn.rick app framework's HttpAPIAdapter(the original is not available); see the class comment.
package cn.rick.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.rick.core.bean.VersionInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;

/**
 * Stand-in for the cn.rick app framework's HttpAPIAdapter (the original is not available): the
 * HTTP layer the app's HttpApi extends. Sends GET / urlencoded POST / multipart POST requests with
 * java.net.HttpURLConnection and maps the JSON answers onto beans (by field name, see ReflectUtil).
 * Failures: NetworkUnavailableException when there is no network or the server cannot be reached,
 * HtppApiException on HTTP/I-O errors, HttpParseException when the answer is not the expected JSON.
 */
public abstract class HttpAPIAdapter {

    /** Character encoding of requests and answers. */
    public static final String CHARENCODE = "UTF-8";

    /** Default connect / read timeouts in ms. */
    protected static final int CONNECT_TIMEOUT = 15000;
    protected static final int READ_TIMEOUT = 30000;

    protected final Context context;
    private String encode = CHARENCODE;

    public HttpAPIAdapter(Context context) {
        this.context = context;
    }

    /** Asks the server for the newest app version (null when unknown). */
    public abstract VersionInfo getAppNewVersion();

    /** Sets the character encoding used for parameters and answers. */
    public void setEncode(String encode) {
        this.encode = encode == null ? CHARENCODE : encode;
    }

    public String getEncode() {
        return encode;
    }

    /** GET the url with the parameters and fill the answer envelope into the given object, which is returned. */
    public <T> T getWithObject(String url, List<NameValuePair> params, T result)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        return getWithObject(url, params, result, READ_TIMEOUT);
    }

    /** As getWithObject(url, params, result), with the given connect/read timeout in ms. */
    public <T> T getWithObject(String url, List<NameValuePair> params, T result, int timeout)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        String body = request("GET", buildUrl(url, params), null, null, timeout);
        return parseObject(body, result);
    }

    /** POST the parameters form-urlencoded and fill the answer into the given object. */
    public <T> T postWithObject(String url, List<NameValuePair> params, T result)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        return postWithObject(url, params, result, READ_TIMEOUT);
    }

    /** As postWithObject(url, params, result), with the given connect/read timeout in ms. */
    public <T> T postWithObject(String url, List<NameValuePair> params, T result, int timeout)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        byte[] form;
        try {
            form = formEncode(params).getBytes(encode);
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
        String body = request("POST", url, "application/x-www-form-urlencoded; charset=" + encode,
                new BytesBody(form), timeout);
        return parseObject(body, result);
    }

    /** POST an entity (e.g. a multipart form with files) and fill the answer into the given object. */
    public <T> T postWithObject(String url, HttpEntity entity, T result)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        Header type = entity.getContentType();
        String body = request("POST", url, type == null ? null : type.getValue(),
                new EntityBody(entity), READ_TIMEOUT);
        return parseObject(body, result);
    }

    /** GET the url with the parameters and return the raw answer text. */
    public String getWithString(String url, List<NameValuePair> params)
            throws HtppApiException, NetworkUnavailableException, HttpParseException {
        return request("GET", buildUrl(url, params), null, null, READ_TIMEOUT);
    }

    /**
     * Parses a JSON array text into a mutable list of objects of the prototype's class (objects
     * mapped by field name; for a String prototype the items' text). null or empty text gives an
     * empty list.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getListWithString(String json, T prototype) throws HttpParseException {
        List<T> list = new ArrayList<T>();
        if (json == null) {
            return list;
        }
        String text = json.trim();
        if (text.length() == 0 || "null".equals(text)) {
            return list;
        }
        if (prototype == null) {
            throw new HttpParseException("no prototype for the list items");
        }
        try {
            JSONArray array = new JSONArray(text);
            Class<T> clazz = (Class<T>) prototype.getClass();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item == null) {
                    list.add(null);
                } else if (item instanceof JSONObject) {
                    list.add(ReflectUtil.copy(clazz, (JSONObject) item));
                } else if (prototype instanceof String) {
                    list.add((T) item.toString());
                } else {
                    throw new HttpParseException("item " + i + " is not an object: " + item);
                }
            }
        } catch (JSONException e) {
            throw new HttpParseException(e);
        } catch (ReflectException e) {
            throw new HttpParseException(e);
        }
        return list;
    }

    /** The map's entries as request parameters. */
    public List<NameValuePair> mapParams2ListParams(Map<String, String> params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------

    private <T> T parseObject(String body, T result) throws HttpParseException {
        if (result == null) {
            throw new HttpParseException("no object to fill");
        }
        if (body == null || body.trim().length() == 0) {
            throw new HttpParseException("empty answer");
        }
        try {
            ReflectUtil.fill(result, new JSONObject(body.trim()));
            return result;
        } catch (JSONException e) {
            throw new HttpParseException(e);
        } catch (ReflectException e) {
            throw new HttpParseException(e);
        }
    }

    private String buildUrl(String url, List<NameValuePair> params) throws HtppApiException {
        String query;
        try {
            query = formEncode(params);
        } catch (UnsupportedEncodingException e) {
            throw new HtppApiException(e);
        }
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private String formEncode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (NameValuePair p : params) {
            if (p == null || p.getName() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), encode)).append('=');
            if (p.getValue() != null) {
                sb.append(URLEncoder.encode(p.getValue(), encode));
            }
        }
        return sb.toString();
    }

    /** Whether the device reports an available network (true when that cannot be asked). */
    protected boolean isNetworkAvailable() {
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return true;
        }
    }

    private interface RequestBody {
        void writeTo(OutputStream out) throws IOException;

        long length();
    }

    private static final class BytesBody implements RequestBody {
        private final byte[] data;

        BytesBody(byte[] data) {
            this.data = data;
        }

        public void writeTo(OutputStream out) throws IOException {
            out.write(data);
        }

        public long length() {
            return data.length;
        }
    }

    private static final class EntityBody implements RequestBody {
        private final HttpEntity entity;

        EntityBody(HttpEntity entity) {
            this.entity = entity;
        }

        public void writeTo(OutputStream out) throws IOException {
            entity.writeTo(out);
        }

        public long length() {
            return entity.getContentLength();
        }
    }

    private String request(String method, String url, String contentType, RequestBody body,
            int timeout) throws HtppApiException, NetworkUnavailableException {
        if (!isNetworkAvailable()) {
            throw new NetworkUnavailableException("no network connection");
        }
        CorePreferences.DEBUG(method + " " + url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(Math.min(timeout, CONNECT_TIMEOUT));
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", encode);
            if (body != null) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                long len = body.length();
                if (len >= 0 && len <= Integer.MAX_VALUE) {
                    conn.setFixedLengthStreamingMode((int) len);
                } else {
                    conn.setChunkedStreamingMode(0);
                }
            }
            try {
                conn.connect();
            } catch (IOException e) {
                throw new NetworkUnavailableException(e);
            }
            if (body != null) {
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HtppApiException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(readAll(in), charsetOf(conn.getContentType()));
            } finally {
                in.close();
            }
        } catch (UnknownHostException e) {
            throw new NetworkUnavailableException(e);
        } catch (ConnectException e) {
            throw new NetworkUnavailableException(e);
        } catch (NoRouteToHostException e) {
            throw new NetworkUnavailableException(e);
        } catch (SocketTimeoutException e) {
            throw new HtppApiException(e);
        } catch (IOException e) {
            throw new HtppApiException(e);
        } catch (RuntimeException e) {
            throw new HtppApiException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) {
                    String cs = p.substring(8).trim().replace("\"", "");
                    if (cs.length() > 0 && java.nio.charset.Charset.isSupported(cs)) {
                        return cs;
                    }
                }
            }
        }
        return encode;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
