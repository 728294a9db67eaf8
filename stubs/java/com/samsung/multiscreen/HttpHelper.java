package com.samsung.multiscreen;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.samsung.multiscreen.util.HttpUtil;
import com.samsung.multiscreen.util.JSONUtil;
import com.samsung.multiscreen.util.RunUtil;

import java.util.Map;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: turns a TV's JSON
 * answer into a result, given to the app on its main thread.
 */
public class HttpHelper {

    public static <T> AsyncHttpClient.StringCallback createHttpCallback(final HttpUtil.ResultCreator<T> creator,
            final Result<T> result) {
        return new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(final Exception e, AsyncHttpResponse source, final String body) {
                // Results reach the app on its main thread, like the channels' messages.
                RunUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        deliver(e, body);
                    }
                });
            }

            private void deliver(Exception e, String body) {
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
