/*
 * Builds clients for the app server from plain interfaces through a dynamic proxy. ServiceHandler
 * turns each call into a JSON body and a target type, and post sends it over HttpURLConnection and
 * parses the answer with the shared GSON. The server address is resolved on every call by baseUrl,
 * and the token header comes from CacheUtils. A 401, by HTTP status or by answer code, is posted
 * on the EventBus as a TokenEvent before any failure is reported.
 */
package com.yd.pdwrj.net.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.yd.pdwrj.bean.eventbus.TokenEvent;
import com.yd.pdwrj.json.JsonUtils;
import com.yd.pdwrj.util.AppConfig;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Calls the app server. getService turns an interface into a client: each method name is the
 * endpoint (POST base + "api/" + name) and its single argument (if any) is the JSON body.
 * A method returning an ApiResponse type blocks and returns null when the call fails; a method
 * returning io.reactivex.Observable runs the same call when subscribed ("Rx" is dropped from
 * the endpoint name) and reports a failure as an error.
 */
public class HttpUtils {
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * One Gson both writes the request bodies and reads the answers, so this date pattern applies
     * in both directions to Date fields such as UserFeatureVO.expireTime.
     */
    static final Gson GSON = JsonUtils.createGson().newBuilder().setDateFormat(DATE_FORMAT).create();
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Milliseconds, used for both connecting and reading, so a stalled call can block its thread
     * for about ten seconds in each phase before an IOException.
     */
    private static final int TIMEOUT = 10000;
    private static final HttpUtils INSTANCE = new HttpUtils();

    private HttpUtils() {
    }

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        // Each call makes a new proxy with its own ServiceHandler. The handler has no fields, so
        // services can be created freely.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new ServiceHandler());
    }

    private static class ServiceHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods such as toString and equals are answered by the handler itself, so
            // they never reach the server.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // Only the first argument becomes the body, and a call with no arguments sends an
            // empty JSON object. The body is serialized here at call time, so in the Rx form later
            // changes to the DTO do not reach the request.
            final String body = args == null || args.length == 0 ? "{}" : GSON.toJson(args[0]);
            Type returnType = method.getGenericReturnType();
            if (method.getReturnType() == Observable.class) {
                String name = method.getName();
                // For example, historyRx posts to the history endpoint. A name without the suffix
                // is used unchanged.
                final String endpoint = name.endsWith("Rx") ? name.substring(0, name.length() - 2) : name;
                // The Observable must be parameterized, because the answer is parsed into its type
                // argument, e.g. DataResponse<PagedList<LocationHistory>> for historyRx.
                final Type dataType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                // fromCallable defers post until subscription and sends its exceptions to onError.
                // No scheduler is chosen here, so the call runs on the subscribing thread.
                return Observable.fromCallable(() -> post(endpoint, body, dataType));
            }
            try {
                return post(method.getName(), body, returnType);
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private static String baseUrl() {
        // The system property is checked first, so it overrides the manifest meta-data SERVER_URL.
        String url = System.getProperty("app.server.url");
        if (url == null || url.isEmpty()) {
            url = AppConfig.getString("SERVER_URL");
        }
        // The slash is added only when missing, so the bases x and x/ both lead to x/api/login for
        // the login endpoint.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Blocking POST; returns the parsed answer, never null. Posts TokenEvent when the server
     * answers 401 (HTTP status or answer code).
     */
    private static Object post(String endpoint, String body, Type type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "api/" + endpoint).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("token", CacheUtils.getToken());
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the answer.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes(UTF_8));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null.
            // readAll turns a null stream into empty text.
            String text = readAll(status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream());
            // An empty answer leaves result null without calling Gson. A non-empty error body is
            // still parsed, so an HTTP 500 with a JSON body comes back to the caller as a normal
            // answer.
            Object result = text.isEmpty() ? null : GSON.fromJson(text, type);
            // This check comes before the null test, so a 401 with an empty body still posts
            // TokenEvent and then throws. An HTTP 200 whose parsed code is 401 posts it and is
            // returned.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED || (result instanceof ApiResponse && ((ApiResponse) result).getCode() == 401)) {
                EventBus.getDefault().post(new TokenEvent());
            }
            if (result == null) {
                // An answer without a body always ends here, so post never returns null. The
                // blocking path turns this into null and the Rx path into onError.
                throw new IOException("HTTP " + status + " without answer from " + endpoint);
            }
            return result;
        } finally {
            // This runs whether the call succeeds or throws, and only after the answer has been
            // read.
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream in 4096-byte chunks, decodes it as UTF-8 and trims it, so a
     * whitespace-only body counts as empty. The stream is closed in every case.
     */
    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), UTF_8).trim();
        } finally {
            in.close();
        }
    }
}
