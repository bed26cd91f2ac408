package com.cytetor.coworks.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cytetor.coworks.data.core.BaseApplication;
import com.cytetor.coworks.data.models.api.coworks.AuthObject;
import com.cytetor.coworks.data.models.api.coworks.CampusesItem;
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem;
import com.cytetor.coworks.data.models.api.coworks.Team;
import com.cytetor.coworks.data.models.api.coworks.UserThicck;
import com.cytetor.coworks.data.models.api.kisi.KisiJsonHelper;
import com.cytetor.coworks.data.models.api.stripe.Customer;
import com.cytetor.coworks.data.network.CoworksApiService;
import com.cytetor.coworks.data.network.CoworksServiceInterceptor;
import com.cytetor.coworks.data.network.KisiApiService;
import com.cytetor.coworks.data.network.KisiServiceInterceptor;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;
import com.cytetor.coworks.util.CoworksPreferences;
import com.cytetor.coworks.util.ExtensionsKt;
import com.cytetor.coworks.util.KisiPreferences;
import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import javax.inject.Inject;

/**
 * Base of every screen. Fields are injected before the subclass's onCreate body runs. The signed-in
 * user and the chosen community, campus and team are kept in BaseApplication for the whole app and
 * stored as JSON in CoworksPreferences, so they survive a restart.
 */
public class BaseActivity extends AppCompatActivity {

    /** Intent extra: true opens the switcher on the community list, false on the campus list. */
    public static final String SWITCHING_COMMUNITIES = "SWITCHING_COMMUNITIES";

    @Inject public CoworksApiService realApiService;
    @Inject public CoworksPreferences coworksPreferences;
    @Inject public SharedPreferences sharedPreferences;
    @Inject public Gson gson;
    @Inject public CoworksServiceInterceptor serviceInterceptor;
    @Inject public CrashAnalyticsUtil crashAnalyticsUtil;
    @Inject public Picasso picasso;
    @Inject public AuthorizationPipeline userPipeline;
    @Inject public ContextPipeline contextPipeline;
    @Inject public KisiApiService kisiApiService;
    @Inject public KisiJsonHelper kisiJsonHelper;
    @Inject public KisiServiceInterceptor kisiServiceInterceptor;
    @Inject public KisiPreferences kisiPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseApplication.get(this).getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    public CoworksApiService getRealApiService() {
        return realApiService;
    }

    public CoworksPreferences getCoworksPreferences() {
        return coworksPreferences;
    }

    public Gson getGson() {
        return gson;
    }

    public ContextPipeline getContextPipeline() {
        return contextPipeline;
    }

    /** The object kept in memory, or else the one stored as JSON (null when none is stored). */
    private <T> T keptOrStored(T kept, String json, Class<T> type) {
        return kept != null ? kept : gson.fromJson(json, type);
    }

    public UserThicck getCurrentUser() {
        return BaseApplication.currentUser = keptOrStored(BaseApplication.currentUser, coworksPreferences.getCurrentUser(), UserThicck.class);
    }

    public void setCurrentUser(UserThicck user) {
        BaseApplication.currentUser = user;
        coworksPreferences.setCurrentUser(gson.toJson(user));
    }

    public CommunitiesItem getCurrentCommunity() {
        return BaseApplication.currentCommunity = keptOrStored(BaseApplication.currentCommunity, coworksPreferences.getCurrentCommunity(), CommunitiesItem.class);
    }

    public void setCurrentCommunity(CommunitiesItem community) {
        BaseApplication.currentCommunity = community;
        coworksPreferences.setCurrentCommunity(gson.toJson(community));
    }

    public CampusesItem getCurrentCampus() {
        return BaseApplication.currentCampus = keptOrStored(BaseApplication.currentCampus, coworksPreferences.getCurrentCampus(), CampusesItem.class);
    }

    public void setCurrentCampus(CampusesItem campus) {
        BaseApplication.currentCampus = campus;
        coworksPreferences.setCurrentCampus(gson.toJson(campus));
    }

    public Team getCurrentTeam() {
        return BaseApplication.currentTeam = keptOrStored(BaseApplication.currentTeam, coworksPreferences.getCurrentTeam(), Team.class);
    }

    public void setCurrentTeam(Team team) {
        BaseApplication.currentTeam = team;
        coworksPreferences.setCurrentTeam(gson.toJson(team));
    }

    public Customer getCurrentStripeCustomer() {
        return BaseApplication.currentStripeCustomer = keptOrStored(BaseApplication.currentStripeCustomer, coworksPreferences.getCurrentCustomer(), Customer.class);
    }

    public void setCurrentStripeCustomer(Customer customer) {
        BaseApplication.currentStripeCustomer = customer;
        coworksPreferences.setCurrentCustomer(gson.toJson(customer));
    }

    /** The stored sign-in token, or null when there is none. */
    public AuthObject getCurrentToken() {
        return gson.fromJson(coworksPreferences.getCurrentToken(), AuthObject.class);
    }

    public void saveAuthToken(AuthObject authObject) {
        coworksPreferences.setCurrentToken(gson.toJson(authObject));
    }

    public void clearAuthToken() {
        saveAuthToken(null);
        serviceInterceptor.setAuthObject(null);
    }

    /** Tints the status bar with a darker shade of the community's primary colour. */
    public void setupBranding() {
        getWindow().setStatusBarColor(ExtensionsKt.manipulateColor(coworksPreferences.getColorPrimaryInt(), 0.8f));
    }

    /**
     * The app ships a single launcher icon, so there is no per-community icon to switch to.
     */
    public void setupAppIcon(String packageName, String communityId) {
    }

    /** Forgets the sign-in and the chosen context, then shows the sign-in screen on its own. */
    public void initializeLogout() {
        clearAuthToken();
        serviceInterceptor.setActiveCommunity(null);
        serviceInterceptor.setActiveCampus(null);
        setCurrentUser(null);
        setCurrentCommunity(null);
        setCurrentCampus(null);
        setCurrentTeam(null);
        setCurrentStripeCustomer(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
