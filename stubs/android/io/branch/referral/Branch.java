// Stand-in for the Branch deep-link SDK (a link-attribution service no machine here reaches). A
// session hands the listener the query parameters of the link the app was opened with, e.g.
// coworks://open?community_id=3&route=/profile/edit gives {"community_id":"3","route":"/profile/edit"}.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static Branch instance;

    public static Branch getAutoInstance(Context context) {
        instance = new Branch();
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    /** Reports the link's parameters to the listener on the main thread. */
    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        BranchError error = null;
        if (data != null && data.isHierarchical()) {
            try {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            } catch (JSONException e) {
                error = new BranchError(e.getMessage());
            }
        }
        BranchError result = error;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, result));
        return true;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }
}
