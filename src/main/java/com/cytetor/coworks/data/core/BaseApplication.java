package com.cytetor.coworks.data.core;

import android.app.Application;
import android.content.Context;

import com.cytetor.coworks.data.models.api.coworks.CampusesItem;
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem;
import com.cytetor.coworks.data.models.api.coworks.Team;
import com.cytetor.coworks.data.models.api.coworks.UserThicck;
import com.cytetor.coworks.data.models.api.stripe.Customer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;
import timber.log.Timber;

/**
 * Builds the Dagger graph when the app starts and keeps the signed-in user's current context in
 * memory, so every screen (and the analytics logger) reads the same objects. BaseActivity fills
 * and persists that context.
 */
public class BaseApplication extends Application {

    /** Preference keys of the stored user and sign-in token. */
    public static String CURRENT_USER_STRING = "CURRENT_USER";
    public static String TOKEN_STRING = "CURRENT_TOKEN";

    /** Where the forced-update dialog sends the user. */
    public static String DEFAULT_STORE_URL = "https://play.google.com/store/apps/details?id=com.cytetor.coworks";

    /** Stripe publishable key used to turn a card into a token. */
    public static String STRIPE_API_KEY = "pk_coworks_android";

    public static UserThicck currentUser;
    public static CommunitiesItem currentCommunity;
    public static CampusesItem currentCampus;
    public static Team currentTeam;
    public static Customer currentStripeCustomer;

    private static FirebaseAnalytics firebaseAnalytics;

    private ApplicationComponent component;

    public static BaseApplication get(Context context) {
        return (BaseApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        currentUser = null;
        currentCommunity = null;
        currentCampus = null;
        currentTeam = null;
        currentStripeCustomer = null;
        component = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            Timber.d("Picasso was already set up in this process.");
        }
        Branch.getAutoInstance(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public ApplicationComponent getComponent() {
        return component;
    }

    public static UserThicck getCurrentUserForLogger() {
        return currentUser;
    }

    public static CampusesItem getCurrentCampusForLogger() {
        return currentCampus;
    }

    public static CommunitiesItem getCurrentCommunityForLogger() {
        return currentCommunity;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }
}
