/* Stand-in for the outside framework's feedback upload: sends the text and phone to the server's
 * /mobile/feedback/submit.shtm and toasts the server's message ("提交失败" on error). */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.model.FeedbackInfo;
import com.obdera.frame.request.Utf8JsonRequest;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeedbackSender {
    private final Context context;

    public FeedbackSender(Context context) {
        this.context = context;
    }

    public void submit(FeedbackInfo info) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("content", info.getContent());
        params.put("phone", info.getPhone());
        String url = StringUtils.buildUrl(Utf8JsonRequest.baseUrl()
                + "/mobile/feedback/submit.shtm", params);
        BaseApplication.getInstance().addToRequestQueue(new Utf8JsonRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ToastUtil.showToast(context, response.optString("msg", "提交失败"));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(context, "提交失败");
                    }
                }));
    }
}
