package com.samsung.multiscreen;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.samsung.multiscreen.util.HttpUtil;
import com.samsung.multiscreen.util.JSONUtil;

import java.util.Map;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: turns a TV's JSON
 * answer into a result.
 */
public class HttpHelper {

    public static <T> AsyncHttpClient.StringCallback createHttpCallback(final HttpUtil.ResultCreator<T> creator,
            final Result<T> result) {
        return new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, String body) {
                if (e != null) {
                    result.onError(Error.create(e.toString()));
                    return;
                }
                Map<String, Object> data = JSONUtil.toJSONObjectMap(body);
                if (data == null) {
                    result.onError(Error.create("Not a JSON object: " + body));
                } else {
                    result.onSuccess(creator.createResult(data));
                }
            }
        };
    }
}
