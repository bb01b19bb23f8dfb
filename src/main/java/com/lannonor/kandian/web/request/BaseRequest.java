/*
 * Sends a request to the server on a worker thread and hands the parsed reply to a listener.
 * request() asks the subclass for its parameters, headers and files through the fill hooks, then
 * chooses get, post or postFile by getMethod(). Parameters are signed in fillParams: subclasses
 * put their own fields first and call super, which hashes them and appends the common app fields.
 * Each send builds its own OkHttp client, runs the call synchronously, creates an object of
 * getResponseType() and either parses the body into it or reports an error.
 */
package com.lannonor.kandian.web.request;

import android.text.TextUtils;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.web.response.BaseResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * T is cast to BaseResponse when a reply arrives, so getResponseType() must name a BaseResponse
 * subclass with a public no-argument constructor; otherwise the cast or newInstance fails and the
 * listener gets onError.
 */
public abstract class BaseRequest<T> {

    public final static int METHOD_GET = 1;
    public final static int METHOD_POST = 2;
    public final static int METHOD_POST_FILE = 3;

    /**
     * Set to the simple class name here; subclasses overwrite it in their own constructors, and it
     * is used only as the log tag.
     */
    protected String TAG = "";

    public BaseRequest() {
        TAG = getClass().getSimpleName();
    }

    protected abstract Class<T> getResponseType();

    /**
     * Computes the sign over the subclass's parameters: keys are sorted, entries with null or
     * empty values are skipped, the rest are joined as key=value with &, and "&key=" plus
     * getSignKey() is appended before MD5. For example {size=10, page=2, channel_id=3} gives
     * "channel_id=3&page=2&size=10&key=" followed by the key. Only what is in the map at this
     * point is signed, so subclasses must put their fields before calling super.
     */
    protected void fillParams(HashMap<String, String> params) {
        List<String> listKeys = new ArrayList<String>(params.keySet());

        // sorted keys, non-empty values joined as key=value for the signature
        Collections.sort(listKeys);
        String paramsStr = "";
        for (int i = 0; i < listKeys.size(); i++) {
            String key = listKeys.get(i);

            DLog.d(TAG, "key: " + key);

            String value = params.get(key);

            if (!TextUtils.isEmpty(value)) {
                if (paramsStr.length() == 0) {
                    paramsStr = paramsStr + key + "=" + value;
                } else {
                    paramsStr = paramsStr + "&" + key + "=" + value;
                }
            }

        }

        // With no non-empty parameters paramsStr is "" and the signed string starts with "&key=".
        String signStr = paramsStr + "&key=" + getSignKey();

        DLog.v(TAG, "params: " + paramsStr);

        params.put("sign", HASH.md5(signStr));
        // Every field from here on is added after hashing and so is not covered by the sign.
        params.put("apk_sign", MyApplication.getInstance().getSign());
        params.put("apk_ver_name", "1.0.0");
        params.put("apk_ver_code", String.valueOf(100));
        params.put("channel", MyApplication.getInstance().getChannel());
        // When logged in, this token overwrites any token a subclass put earlier.
        if (MyApplication.getInstance().getUserInfo().isLogin) {
            params.put("token", MyApplication.getInstance().getUserInfo().token);
        }
    }

    /**
     * Hook for extra HTTP headers; an empty map makes the send methods use a plain request
     * builder.
     */
    protected void fillHeaders(HashMap<String, String> headers) {

    }

    /**
     * Hook for upload files keyed by form field name; only postFile reads it.
     */
    protected void fillFiles(HashMap<String, List<File>> files) {

    }

    /**
     * Must return METHOD_GET, METHOD_POST or METHOD_POST_FILE; any other value makes request()
     * send nothing and never call the listener.
     */
    protected abstract int getMethod();

    protected abstract String getUrl();

    /**
     * Returns at once; filling, sending and both listener callbacks all run on the new thread, so
     * listeners must move to the UI thread themselves before touching views.
     */
    public void request(final RequestListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> params = new HashMap<>();
                fillParams(params);

                final HashMap<String, String> headers = new HashMap<>();
                fillHeaders(headers);

                final HashMap<String, List<File>> files = new HashMap<>();
                fillFiles(files);

                String url = getUrl();
                // For GET the parameters, sign included, go into the query string, joined with "&"
                // when the URL already has a query; encodeParameters needs a non-empty map, hence
                // the isEmpty check.
                if (getMethod() == METHOD_GET && !params.isEmpty()) {
                    String paramsStr = encodeParameters(params, "UTF-8");
                    DLog.d(TAG, "request paramsStr: " + paramsStr);
                    url += (url.contains("?") ? "&" : "?") + paramsStr;
                }
                DLog.d(TAG, "request: " + url);
                DLog.d(TAG, "request params: " + params.toString());
                DLog.d(TAG, "request headers: " + headers.toString());

                if (getMethod() == METHOD_GET) {
                    get(url, headers, listener);
                } else if (getMethod() == METHOD_POST) {
                    post(url, headers, params, listener);
                } else if (getMethod() == METHOD_POST_FILE) {
                    postFile(url, headers, params, files, listener);
                }
            }
        });
        thread.start();
    }

    /**
     * Runs the call synchronously with a fresh client (10 s connect, 30 s read and write). A
     * status that isSuccess accepts leads to parseData and onResponse; anything else reports the
     * error body through onError. Every exception, including one thrown by parseData or by
     * onResponse itself, ends in onError, so a listener can see onResponse followed by onError.
     */
    private void get(String url, final HashMap<String, String> headers, final RequestListener listener) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Request.Builder builder;
        if (headers != null && !headers.isEmpty()) {
            builder = getBuilder(headers);
        } else {
            builder = getBaseBuilder();
        }

        builder.url(url);
        Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                BaseResponse result = (BaseResponse) getResponseType().newInstance();
                result.setResultCode(response.code());
                DLog.d(TAG, "get response code: " + result.getResultCode());
                if (result.isSuccess()) {
                    String body = response.body().string();
                    DLog.d(TAG, "get response body: " + body);

                    result.parseData(body);

                    listener.onResponse(result);
                } else {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // the body can only be read once
                        String errorBody = responseBody.string();
                        DLog.e(TAG, "get error: " + errorBody);
                        listener.onError(new Exception("get response: " + errorBody));
                    } else {
                        listener.onError(new Exception("get response: " + "网络异常"));
                    }
                }
            } else {
                listener.onError(new Exception("get response is null"));
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /**
     * Same flow as get, but the parameters travel as a url-encoded form body in map order; the
     * body is always attached because request() never passes a null map.
     */
    private void post(String url, final HashMap<String, String> headers, final HashMap<String, String> params, final RequestListener listener) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Request.Builder builder;
        if (headers != null && !headers.isEmpty()) {
            builder = getBuilder(headers);
        } else {
            builder = getBaseBuilder();
        }

        builder.url(url);
        if (params != null) {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (String key : params.keySet()) {
                formBodyBuilder.add(key, "" + params.get(key));
            }
            builder.post(formBodyBuilder.build());
        }
        Request request = builder.build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                BaseResponse result = (BaseResponse) getResponseType().newInstance();
                result.setResultCode(response.code());
                DLog.d(TAG, "post response code: " + result.getResultCode());
                if (result.isSuccess()) {
                    String body = response.body().string();
                    DLog.d(TAG, "post response body: " + body);

                    result.parseData(body);

                    listener.onResponse(result);
                } else {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // the body can only be read once
                        String errorBody = responseBody.string();
                        DLog.e(TAG, "post error: " + errorBody);
                        listener.onError(new Exception("post response: " + errorBody));
                    } else {
                        listener.onError(new Exception("post response: " + "网络异常"));
                    }
                }
            } else {
                listener.onError(new Exception("post response is null"));
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    /**
     * Sends parameters and files as one multipart form with longer timeouts (30 s connect, 300 s
     * read and write) for uploads. Parameters with null values are skipped; each file in a list
     * becomes its own part under the list's key, and the reply is handled as in get.
     */
    private void postFile(String url, final HashMap<String, String> headers, final HashMap<String, String> params,
                          final HashMap<String, List<File>> files, final RequestListener listener) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    multipartBuilder.addFormDataPart(key, params.get(key));
                }
            }
        }
        if (files != null && files.size() > 0) {
            for (String key : files.keySet()) {
                List<File> fileList = files.get(key);
                if (fileList != null) {
                    for (File file : fileList) {
                        DLog.d("postFile", key + "_" + file.getAbsolutePath());
                        // Files with an image extension are all labelled image/png whatever their
                        // actual format; the rest go as application/octet-stream.
                        if (isImage(file)) {
                            multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                        } else {
                            multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MEDIA_TYPE_FILE, file));
                        }
                    }
                }
            }
        }

        Request.Builder builder;
        if (headers != null && !headers.isEmpty()) {
            builder = getBuilder(headers);
        } else {
            builder = getBaseBuilder();
        }

        builder.url(url);
        builder.post(multipartBuilder.build());

        Request request = builder.build();

        try {
            Response response = client.newCall(request).execute();
            if (response != null) {
                BaseResponse result = (BaseResponse) getResponseType().newInstance();
                result.setResultCode(response.code());
                DLog.d(TAG, "postFile response code: " + result.getResultCode());
                if (result.isSuccess()) {
                    String body = response.body().string();
                    DLog.d(TAG, "postFile response body: " + body);

                    result.parseData(body);

                    listener.onResponse(result);
                } else {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // the body can only be read once
                        String errorBody = responseBody.string();
                        DLog.e(TAG, "postFile error: " + errorBody);
                        listener.onError(new Exception("postFile response: " + errorBody));
                    } else {
                        listener.onError(new Exception("postFile response: " + "网络异常"));
                    }
                }
            } else {
                listener.onError(new Exception("postFile response is null"));
            }
        } catch (Exception e) {
            listener.onError(e);
        }
    }

    private MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");

    /**
     * Case-insensitive suffix check on the file name only; the content is not read, so "photo.JPG"
     * counts and an image without one of these four extensions does not.
     */
    private boolean isImage(File file) {
        return file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".png")
                || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".jpeg");
    }

    /**
     * URL-encodes each key and value, joins them as key=value&..., then drops the final "&"; for
     * {a="x y"} it yields "a=x+y". The map must not be empty: with nothing appended the substring
     * end is -1 and it throws. Order follows map iteration, not the sorted order used for the
     * sign.
     */
    protected String encodeParameters(Map<String, String> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(URLEncoder.encode(entry.getKey(), encoding));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), encoding));
                sb.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.substring(0, sb.length() - 1);
    }

    private static Request.Builder getBaseBuilder() {
        return new Request.Builder();
    }

    private static Request.Builder getBuilder(HashMap<String, String> headers) {
        Request.Builder builder = getBaseBuilder();
        for (String key : headers.keySet()) {
            builder.addHeader(key, headers.get(key));
        }
        return builder;
    }

    private String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    /**
     * Both callbacks run on the worker thread started by request(); onError receives network
     * failures, non-success statuses and exceptions from parsing or from onResponse.
     */
    public interface RequestListener {
        void onResponse(BaseResponse response);

        void onError(Exception ex);
    }

}
