/*
 * Blocking HTTP helpers over one shared OkHttpClient with 15-second connect and read timeouts.
 * GET, form POST and multipart POST each build a Request and pass it to execute. execute returns
 * the body text of a successful reply and null for a non-2xx status or any exception.
 */
package com.lannonor.kandian.http;

import com.lannonor.kandian.utils.DLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步的网络请求，须在子线程调用；失败时返回 null
 */
public class OkHttpUtils {

    private static final String TAG = "OkHttpUtils";

    private static final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static String okHttpGet(String url) {
        try {
            return execute(new Request.Builder().url(url).get().build());
        } catch (Exception e) { // no URL, or not one
            return null;
        }
    }

    public static String postForm(String url, HashMap<String, Object> params) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // A null map sends an empty form. Null values are skipped and other values go through
        // String.valueOf, so {a=1, b=null} posts only a=1.
        if (params != null) {
            for (String key : params.keySet()) {
                if (params.get(key) != null) {
                    formBodyBuilder.add(key, String.valueOf(params.get(key)));
                }
            }
        }
        Request request = new Request.Builder().url(url).post(formBodyBuilder.build()).build();
        return execute(request);
    }

    /**
     * multipart 表单，附带文件
     */
    public static String postFiles(String url, HashMap<String, Object> params, List<File> files) {
        // Unlike postForm, params and files must be non-null here. Each file is sent under the
        // part name "file" with type image/png, whatever its real content.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : params.keySet()) {
            if (params.get(key) != null) {
                builder.addFormDataPart(key, String.valueOf(params.get(key)));
            }
        }
        for (File file : files) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
        }
        return execute(new Request.Builder().url(url).post(builder.build()).build());
    }

    private static String execute(Request request) {
        // try-with-resources closes the response, and with it the body stream, on every path.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // Reads the whole body into memory; a 2xx reply with an empty body gives "".
                return response.body().string();
            }
            DLog.d(TAG, request.url() + " response code: " + response.code());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
