/*
 * Adds session and context headers to each OkHttp request it intercepts, and reacts to 401
 * replies. The constructor subscribes to ContextPipeline, whose changes arrive on the main thread
 * and replace the active community and campus. The auth object is set from outside through its
 * setter. intercept runs on network threads and reads these three fields. It adds auth headers
 * only when an auth object is present, always adds client identification headers, and adds
 * community and campus ids only when they are set. A 401 reply causes a null user to be broadcast
 * on AuthorizationPipeline, and the response still goes back to the caller unchanged.
 */
package com.cytetor.coworks.data.network;

import com.cytetor.coworks.data.models.ContextPipelineObject;
import com.cytetor.coworks.data.models.api.coworks.AuthObject;
import com.cytetor.coworks.data.models.api.coworks.CampusesItem;
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem;
import com.cytetor.coworks.data.pipelines.AuthorizationPipeline;
import com.cytetor.coworks.data.pipelines.ContextPipeline;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

@Singleton
public class CoworksServiceInterceptor implements Interceptor
{
    private final AuthorizationPipeline userPipeline;
    private final ContextPipeline contextPipeline;

    // Set on the main thread and read by intercept on the network threads.
    private volatile CommunitiesItem activeCommunity;
    private volatile CampusesItem activeCampus;
    private volatile AuthObject authObject;

    private Subscription contextSubscription;

    @Inject
    public CoworksServiceInterceptor(AuthorizationPipeline authorizationPipeline, ContextPipeline contextPipeline)
    {
        this.userPipeline = authorizationPipeline;
        this.contextPipeline = contextPipeline;

        // Subscribing in the constructor means context changes reach this instance from the moment
        // it is built.
        listenToContextPipeline();
    }

    public AuthObject getAuthObject()
    {
        return authObject;
    }

    public CommunitiesItem getActiveCommunity()
    {
        return activeCommunity;
    }

    public CampusesItem getActiveCampus()
    {
        return activeCampus;
    }

    public void setAuthObject(AuthObject authObject)
    {
        this.authObject = authObject;
    }

    public void setActiveCommunity(CommunitiesItem activeCommunity)
    {
        this.activeCommunity = activeCommunity;
    }

    public void setActiveCampus(CampusesItem activeCampus)
    {
        this.activeCampus = activeCampus;
    }

    private void listenToContextPipeline()
    {
        // Subscribing on the io scheduler and observing on the main thread means onNext, and so
        // both setters below, run on the main thread.
        contextSubscription = contextPipeline.listenForContextChange()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ContextPipelineObject>()
                {
                    @Override
                    public void onCompleted()
                    {
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        Timber.e(e);
                    }

                    @Override
                    public void onNext(ContextPipelineObject contextPipelineObject)
                    {
                        Timber.i("contextPipelineObject: onNext: called");
                        // A null community or campus in the event clears the field, so later
                        // requests leave out the matching id header.
                        setActiveCommunity(contextPipelineObject.getNewCommunity());
                        setActiveCampus(contextPipelineObject.getNewCampus());
                    }
                });
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        // Works on a copy of the incoming request, so the headers added below go only to the
        // request handed to chain.proceed.
        Request.Builder builder = chain.request().newBuilder();
        /**
         * If the user logged in then the authObject will not be null. If the user is not logged in then
         * the interceptor won't affect the request.
         */
        // Each field is read once, so a change on another thread can't clear it between the
        // check and its use.
        AuthObject authObject = this.authObject;
        CommunitiesItem activeCommunity = this.activeCommunity;
        CampusesItem activeCampus = this.activeCampus;
        if (authObject != null) {
            // OkHttp rejects null header values, so token, client and uid must all be non-null
            // once an auth object is set.
            builder.addHeader("Access-Token", authObject.getToken());
            builder.addHeader("Client", authObject.getClient());
            builder.addHeader("Uid", authObject.getUid());
        }
        // addHeader appends rather than replaces, so a request that already carries one of these
        // names sends both values.
        builder.addHeader("Client-Type", "android");
        builder.addHeader("Client-Version", "1.29.0");
        builder.addHeader("Client-Build-Version", Integer.toString(100));

        if (activeCommunity != null) {
            // The id is sent as decimal text; for example, a community with id 12 yields
            // "Active-Community-Id: 12".
            builder.addHeader("Active-Community-Id", Integer.toString(activeCommunity.getId()));
        }
        if (activeCampus != null) {
            builder.addHeader("Active-Campus-Id", Integer.toString(activeCampus.getId()));
        }

        Response response = chain.proceed(builder.build());
        // Only status 401 triggers the broadcast, with this class's simple name as the source. The
        // response is still returned, so the caller also sees the failure.
        if (response.code() == 401) {
            //Unauthorized -> Send Log out request
            userPipeline.broadcastUser(null, getClass().getSimpleName());
        }

        return response;
    }
}
