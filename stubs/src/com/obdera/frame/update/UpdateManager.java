/* Stand-in for the outside framework's update check: asks the server's
 * /mobile/version/getLatestVersion.shtm; a newer version gets a dialog whose "下载" opens the download
 * URL in the browser; otherwise (unless silent) a toast "已是最新版本". */
package com.obdera.frame.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.util.AppVersionUtil;
import com.obdera.frame.listener.UpdateCallback;
import com.obdera.frame.listener.UpdateMessageCallback;
import com.obdera.frame.request.Utf8JsonRequest;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.widget.ToastUtil;

import org.json.JSONObject;

import java.util.Collections;

public class UpdateManager {
    private final Activity activity;
    /** true: 无新版本或出错时不提示 */
    private final boolean silent;
    private UpdateCallback updateCallback;
    private UpdateMessageCallback messageCallback;

    public UpdateManager(Activity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public void setMessageCallback(UpdateMessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    public void checkUpdate() {
        final int current = AppVersionUtil.getVersionCode(activity);
        String url = StringUtils.buildUrl(Utf8JsonRequest.baseUrl()
                + "/mobile/version/getLatestVersion.shtm",
                Collections.singletonMap("versionCode", String.valueOf(current)));
        BaseApplication.getInstance().addToRequestQueue(new Utf8JsonRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("versionCode") > current) {
                            showUpdateDialog(response.optString("versionName"), response.optString("note"),
                                    response.optString("downloadUrl"));
                        } else {
                            message("已是最新版本");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        message("检查更新失败");
                    }
                }));
    }

    private void message(String text) {
        if (messageCallback != null) {
            messageCallback.onMessage(text);
        }
        if (!silent) {
            ToastUtil.showToast(activity, text);
        }
    }

    private void showUpdateDialog(String versionName, String note, final String downloadUrl) {
        if (updateCallback != null) {
            updateCallback.onUpdate(versionName, downloadUrl);
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(note)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
