package com.qd.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.youth.xframe.common.XActivityStack;
import com.youth.xframe.widget.XToast;

import java.util.Map;

/** Generic business operations: the map's "type" says what the server does. */
public class HttpWork {
    private final RestApi restApi;

    public HttpWork(RestApi restApi) {
        this.restApi = restApi;
    }

    /** The server's raw reply; a failed call gives a reply of code 0 with the error as message. */
    public String BizOpt(Map<String, ?> map) {
        // Any failure, an unreachable server included, comes back in the server's own reply shape.
        // Callers such as Utils.loadResult then read one format and treat code 0 as a failure.
        try {
            return restApi.postRaw("BizOpt", map);
        } catch (Exception e) {
            JSONObject reply = new JSONObject();
            reply.put("code", 0);
            reply.put("message", "网络错误: " + e.getMessage());
            return reply.toJSONString();
        }
    }

    /** The session has ended: tell the user and close every screen. */
    public static void showLoginOut(Activity activity) {
        XToast.warning("登录已失效，请重新登录");
        XActivityStack.getInstance().finishAllActivity();
    }
}
