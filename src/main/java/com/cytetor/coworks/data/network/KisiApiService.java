/*
 * Declares Retrofit endpoints for signing in, listing locks and places, and unlocking a lock.
 * Paths are relative to the base URL of the Retrofit instance that creates the implementation, and
 * each call returns an Observable that carries the parsed body.
 */
package com.cytetor.coworks.data.network;

import com.cytetor.coworks.data.models.api.kisi.KisiSignInResponse;
import com.cytetor.coworks.data.models.api.kisi.Lock;
import com.cytetor.coworks.data.models.api.kisi.Place;
import com.cytetor.coworks.data.models.api.kisi.UnlockResponse;
import com.cytetor.coworks.data.models.api.kisi.UserLoginWrapper;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface KisiApiService
{

    @POST("users/sign_in")
    Observable<KisiSignInResponse> signInToKisi(@Body UserLoginWrapper userLoginWrapper);

    @GET("locks")
    Observable<List<Lock>> getLocks();

    /**
     * The int id fills the path segment; for example, lockId 7 posts to "locks/7/unlock".
     */
    @POST("locks/{lockId}/unlock")
    Observable<UnlockResponse> unlockLock(@Path("lockId") int lockId);

    @GET("places")
    Observable<List<Place>> getPlaces();
}
