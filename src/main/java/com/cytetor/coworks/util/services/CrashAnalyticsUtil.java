/*
 * Sends exceptions to Firebase Crashlytics and named events to Firebase Analytics, adding context
 * to every event. logBundleEvent takes an optional Bundle, which the nested LogBundleBuilder can
 * produce, and passes it through four interceptors in a fixed chain. Those interceptors add the
 * current user, campus and community IDs from BaseApplication plus the device's build details.
 * Each interceptor writes into the Bundle it receives and returns that same object, so a caller's
 * Bundle is changed as well.
 */
package com.cytetor.coworks.util.services;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cytetor.coworks.data.core.BaseApplication;

public class CrashAnalyticsUtil {

    /**
     * Reports the exception to Crashlytics as a non-fatal error; none of the interceptor context
     * is attached here.
     */
    public void logCrash(Exception exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * With no current user the key holds a string placeholder instead of an int, so anyone reading
     * user_id must handle both types; the campus and community interceptors below follow the same
     * pattern.
     */
    private Bundle userInterceptor(Bundle bundle) {
        if (BaseApplication.getCurrentUserForLogger() != null){
            Integer id = BaseApplication.getCurrentUserForLogger().getId();
            bundle.putInt("user_id", id);
        } else {
            bundle.putString("user_id", "android_unable_to_read");
        }
        return bundle;
    }

    private Bundle campusInterceptor(Bundle bundle) {
        if (BaseApplication.getCurrentCampusForLogger() != null){
            Integer id = BaseApplication.getCurrentCampusForLogger().getId();
            bundle.putInt("campus_id", id);
        } else {
            bundle.putString("campus_id", "android_unable_to_read");
        }
        return bundle;
    }

    private Bundle communityInterceptor(Bundle bundle) {
        if (BaseApplication.getCurrentCommunityForLogger() != null){
            Integer id = BaseApplication.getCurrentCommunityForLogger().getId();
            bundle.putInt("community_id", id);
        } else {
            bundle.putString("community_id", "android_unable_to_read");
        }
        return bundle;
    }

    private Bundle phoneStatsInterceptor(Bundle bundle) {
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putString("android_device", Build.DEVICE);
        bundle.putString("android_manufacturer", Build.MANUFACTURER);
        bundle.putString("android_brand", Build.BRAND);
        bundle.putString("android_model", Build.MODEL);
        bundle.putString("android_product", Build.PRODUCT);

        return bundle;
    }

    public void logBundleEvent(String eventName, @Nullable Bundle metaBundle){
        Bundle start = metaBundle == null ? new Bundle() : metaBundle;
        // The chain runs user, campus, community, then device stats; any of these keys already
        // present in metaBundle is overwritten.
        Bundle bundle = phoneStatsInterceptor(communityInterceptor(campusInterceptor(userInterceptor(start))));

        FirebaseAnalytics firebaseAnalytics = BaseApplication.getFirebaseAnalytics();
        // Without a FirebaseAnalytics instance the event is dropped without notice, though the
        // bundle has already been filled.
        if (firebaseAnalytics != null){
            firebaseAnalytics.logEvent(eventName,bundle);
        }
    }


    /**
     * Collects event parameters under fixed keys; each setter returns the builder for chaining.
     */
    public static class LogBundleBuilder {
        private final Bundle bundle;

        public LogBundleBuilder() {
            this.bundle = new Bundle();
        }

        public LogBundleBuilder email(String email){
            bundle.putString("email", email);
            return this;
        }

        public LogBundleBuilder error(String error){
            bundle.putString("error", error);
            return this;
        }

        public LogBundleBuilder currentTab(String tabName){
            bundle.putString("current_tab", tabName);
            return this;
        }
        public LogBundleBuilder newTab(String tabName){
            bundle.putString("new_tab", tabName);
            return this;
        }

        public LogBundleBuilder user(String user){
            bundle.putString("user", user);
            return this;
        }

        public LogBundleBuilder customer(String customerId){
            bundle.putString("customer", customerId);
            return this;
        }

        /**
         * The key is "metadata: " plus the reference, so metadata("room", 4) stores int 4 under
         * "metadata: room"; reusing a reference replaces the earlier value, whatever its type.
         */
        public LogBundleBuilder metadata(String reference, String metaData){
            bundle.putString("metadata: " + reference, metaData);
            return this;
        }

        public LogBundleBuilder metadata(String reference, int metaData){
            bundle.putInt("metadata: " + reference, metaData);
            return this;
        }

        public LogBundleBuilder metadata(String reference, boolean metaData){
            bundle.putBoolean("metadata: " + reference, metaData);
            return this;
        }

        /**
         * Returns the builder's own Bundle rather than a copy, so later setter calls or
         * logBundleEvent's interceptors change it too.
         */
        public Bundle buildBundle() {
            return this.bundle;
        }

    }
}
