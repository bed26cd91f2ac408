/*
 * Declares the app's calls to the Coworks backend as a Retrofit interface. Each method names an
 * HTTP verb and a path, and each parameter fills a path segment, query value, form field or
 * multipart part according to its annotation. Every call returns an RxJava 1 Observable, so no
 * request goes out until something subscribes. The methods share no state. Ids for the user,
 * community, campus or team are passed in on each call, and every Stripe call names both the
 * customer and the connected account.
 */
package com.cytetor.coworks.data.network

import com.cytetor.coworks.data.models.UserCredentials
import com.cytetor.coworks.data.models.api.coworks.DeleteBookingResponse
import com.cytetor.coworks.data.models.api.coworks.ForgotPasswordResponse
import com.cytetor.coworks.data.models.api.coworks.GetBookingResponse
import com.cytetor.coworks.data.models.api.coworks.GetCommunityResponse
import com.cytetor.coworks.data.models.api.coworks.GetEventResponse
import com.cytetor.coworks.data.models.api.coworks.GetMyBookingsResponse
import com.cytetor.coworks.data.models.api.coworks.GetResourceTagsResponse
import com.cytetor.coworks.data.models.api.coworks.GetResourcesByTagResponse
import com.cytetor.coworks.data.models.api.coworks.GetRoomCapacityStatusResponse
import com.cytetor.coworks.data.models.api.coworks.GetRoomsAtCampusResponse
import com.cytetor.coworks.data.models.api.coworks.GetTeamResponse
import com.cytetor.coworks.data.models.api.coworks.GetTeamsResponse
import com.cytetor.coworks.data.models.api.coworks.ListEventsResponse
import com.cytetor.coworks.data.models.api.coworks.LoginResponse
import com.cytetor.coworks.data.models.api.coworks.MembersResponse
import com.cytetor.coworks.data.models.api.coworks.PostFormResponse
import com.cytetor.coworks.data.models.api.coworks.TeamMembersResponse
import com.cytetor.coworks.data.models.api.coworks.UserResponse
import com.cytetor.coworks.data.models.api.coworks.ValidateTokenResponse
import com.cytetor.coworks.data.models.api.stripe.Invoice.GetInvoicesResponse
import com.cytetor.coworks.data.models.api.stripe.Subscription.UpdateSubscriptionResponse
import com.cytetor.coworks.data.models.api.stripe.response.CustomerResponse
import com.cytetor.coworks.data.models.api.stripe.response.DeleteCardResponse
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The Coworks REST API, relative to NetworkModule's base URL. Calls that answer with Response<...>
 * let the caller read the status code and the auth headers; the others fail with an HttpException
 * on any status outside 2xx.
 */
interface CoworksApiService {

    // Auth
    @POST("auth/sign_in")
    fun loginWithUsernamePassword(@Body userCredentials: UserCredentials): Observable<Response<LoginResponse>>

    /**
     * Sent form-encoded, so the email travels in the request body as email=..., not in the URL.
     */
    @FormUrlEncoded
    @POST("auth/password")
    fun resetPassword(@Field("email") email: String): Observable<Response<ForgotPasswordResponse>>

    /**
     * Takes no arguments, so any credentials it checks are not supplied through this method.
     */
    @GET("auth/validate_token")
    fun validateToken(): Observable<Response<ValidateTokenResponse>>

    /** The minimum supported app version and the store URL, as {"minimum_version", "store_url"}. */
    @GET("app_versions/android")
    fun getAppVersion(): Observable<JsonObject>

    // Communities, users and teams
    @GET("communities/{communityId}/public")
    fun getPublicCommunity(@Path("communityId") communityId: Int): Observable<GetCommunityResponse>

    /**
     * Both ids fill the path; for example, userId 7 and communityId 3 request
     * users/7/communities/3/team.
     */
    @GET("users/{userId}/communities/{communityId}/team")
    fun getMyTeamInCommunity(@Path("userId") userId: Int, @Path("communityId") communityId: Int): Observable<GetTeamResponse>

    /**
     * A PUT with a form body of campus_id and device_id; the user id appears only in the path.
     */
    @FormUrlEncoded
    @PUT("users/{userId}/device")
    fun updateDeviceId(@Path("userId") userId: Int, @Field("campus_id") campusId: Int,
                       @Field("device_id") deviceId: String): Observable<UserResponse>

    /**
     * profilePreferences goes out as a single form string, so the caller must encode any structure
     * inside it.
     */
    @FormUrlEncoded
    @PUT("users/{userId}/profile_preferences")
    fun updateUserProfilePreferences(@Path("userId") userId: Int, @Field("community_id") communityId: Int,
                                     @Field("campus_id") campusId: Int,
                                     @Field("profile_preferences") profilePreferences: String): Observable<UserResponse>

    /**
     * Retrofit leaves out form fields whose value is null. Passing null for title and bio, for
     * example, sends only the other non-null fields plus campus_id.
     */
    @FormUrlEncoded
    @PUT("users/{userId}")
    fun updateUser(@Path("userId") userId: Int, @Field("campus_id") campusId: Int,
                   @Field("first_name") firstName: String?, @Field("last_name") lastName: String?,
                   @Field("title") title: String?, @Field("bio") bio: String?, @Field("phone") phone: String?,
                   @Field("email") email: String?): Observable<UserResponse>

    /**
     * The image is the only multipart body part; campus_id goes in the query string rather than as
     * another part.
     */
    @Multipart
    @POST("users/{userId}/photo")
    fun saveProfilePhoto(@Path("userId") userId: Int, @Part image: MultipartBody.Part,
                         @Query("campus_id") campusId: Int): Observable<UserResponse>

    /**
     * As in updateUser, null team fields are dropped from the form body, while the non-null
     * campus_id is always sent.
     */
    @FormUrlEncoded
    @PUT("teams/{teamId}")
    fun updateTeam(@Path("teamId") teamId: Int, @Field("campus_id") campusId: Int, @Field("name") name: String?,
                   @Field("description") description: String?, @Field("email") email: String?,
                   @Field("website") website: String?, @Field("phone") phone: String?): Observable<GetTeamResponse>

    /**
     * Same request shape as saveProfilePhoto, but aimed at a team's path and answered with a team
     * response.
     */
    @Multipart
    @POST("teams/{teamId}/photo")
    fun saveTeamPhoto(@Path("teamId") teamId: Int, @Part image: MultipartBody.Part,
                      @Query("campus_id") campusId: Int): Observable<GetTeamResponse>

    // Directory
    @GET("campuses/{campusId}/users")
    fun getMembersAtCampus(@Path("campusId") campusId: Int, @Query("per_page") perPage: String,
                           @Query("page") page: String, @Query("search") search: String?): Observable<MembersResponse>

    /**
     * Paging values are strings placed as-is in the query. perPage "20" and page "2" give
     * per_page=20&page=2. A null search drops the search parameter from the URL entirely.
     */
    @GET("campuses/{campusId}/teams")
    fun getTeamsAtCampus(@Path("campusId") campusId: Int, @Query("per_page") perPage: String,
                         @Query("page") page: String, @Query("search") search: String?): Observable<GetTeamsResponse>

    /**
     * Paged like the campus lists but with no search; here campus_id is a query value, not part of
     * the path.
     */
    @GET("teams/{teamId}/users")
    fun getTeamMembers(@Path("teamId") teamId: Int, @Query("campus_id") campusId: Int,
                       @Query("per_page") perPage: String, @Query("page") page: String): Observable<TeamMembersResponse>

    // Events
    @GET("communities/{communityId}/events")
    fun getEventsAtCommunity(@Path("communityId") communityId: Int, @Query("from") from: String,
                             @Query("per_page") perPage: String, @Query("page") page: String): Observable<ListEventsResponse>

    /**
     * Like the community events list, but filtered by user_id in the query. from is sent as
     * whatever text the caller builds.
     */
    @GET("communities/{communityId}/my_events")
    fun getMyEvents(@Path("communityId") communityId: Int, @Query("from") from: String, @Query("user_id") userId: Int,
                    @Query("per_page") perPage: String, @Query("page") page: String): Observable<ListEventsResponse>

    @GET("events/{eventId}")
    fun getEvent(@Path("eventId") eventId: Int): Observable<GetBookingResponse>

    /**
     * Joins by posting the user id as a form field; unjoinEvent reverses this with the user id in
     * the path instead.
     */
    @FormUrlEncoded
    @POST("events/{eventId}/attendees")
    fun joinEvent(@Path("eventId") eventId: Int, @Field("user_id") userId: Int): Observable<GetEventResponse>

    /**
     * A DELETE here carries no body, so the user id moves into the path.
     */
    @DELETE("events/{eventId}/attendees/{userId}")
    fun unjoinEvent(@Path("eventId") eventId: Int, @Path("userId") userId: Int): Observable<GetEventResponse>

    // Rooms and bookings
    @GET("campuses/{campusId}/rooms")
    fun getRoomsAtCampus(@Path("campusId") campusId: Int, @Query("types") types: String, @Query("start") start: String,
                         @Query("end") end: String, @Query("per_page") perPage: String,
                         @Query("page") page: String): Observable<GetRoomsAtCampusResponse>

    /**
     * The query key here is the singular type, whereas getRoomsAtCampus uses types.
     */
    @GET("campuses/{campusId}/rooms/capacity_status")
    fun getRoomCapacityStatus(@Path("campusId") campusId: Int, @Query("type") type: String): Observable<GetRoomCapacityStatusResponse>

    /**
     * Every booking value is a non-null form field. start and end go out exactly as the strings
     * given, and source is text chosen by the caller.
     */
    @FormUrlEncoded
    @POST("bookings")
    fun bookRoom(@Field("user_id") userId: Int, @Field("room_id") roomId: Int, @Field("campus_id") campusId: Int,
                 @Field("start_time") start: String, @Field("end_time") end: String, @Field("name") name: String,
                 @Field("source") source: String): Observable<GetBookingResponse>

    /**
     * from is passed as query text, and user_id narrows the campus's bookings to one member.
     */
    @GET("campuses/{campusId}/my_bookings")
    fun getMyBookings(@Path("campusId") campusId: Int, @Query("from") from: String,
                      @Query("user_id") userId: Int): Observable<GetMyBookingsResponse>

    /**
     * Cancels by booking id alone; no campus or user is named.
     */
    @DELETE("bookings/{bookingId}")
    fun cancelBooking(@Path("bookingId") bookingId: Int): Observable<DeleteBookingResponse>

    // Resources
    @GET("campuses/{campusId}/resource_tags")
    fun getResourceTags(@Path("campusId") campusId: Int): Observable<GetResourceTagsResponse>

    @GET("resource_tags/{tagId}/resources")
    fun getResourcesByTag(@Path("tagId") tagId: Int): Observable<GetResourcesByTagResponse>

    /**
     * Posts the message text, with the sender and campus as form fields, to the resource's
     * form_responses.
     */
    @FormUrlEncoded
    @POST("resources/{resourceId}/form_responses")
    fun sendFormResponse(@Path("resourceId") resourceId: Int, @Field("message") message: String,
                         @Field("user_id") userId: Int, @Field("campus_id") campusId: Int): Observable<PostFormResponse>

    // Billing (Stripe through the Coworks API)
    @GET("stripe/customers/{stripeCustomerId}")
    fun getStripeCustomer(@Path("stripeCustomerId") stripeCustomerId: String,
                          @Query("stripe_account_id") stripeAccountId: String): Observable<CustomerResponse>

    /**
     * Both Stripe ids go in the query string here, unlike getStripeCustomer, which puts the
     * customer id in the path.
     */
    @GET("stripe/invoices")
    fun getStripeInvoices(@Query("stripe_customer_id") stripeCustomerId: String,
                          @Query("stripe_account_id") stripeAccountId: String): Observable<GetInvoicesResponse>

    /**
     * The customer id fills the path, while the account id and card token travel in the form body.
     */
    @FormUrlEncoded
    @POST("stripe/customers/{stripeCustomerId}/sources")
    fun addCardTokenToStripeCustomer(@Path("stripeCustomerId") stripeCustomerId: String,
                                     @Field("stripe_account_id") stripeAccountId: String,
                                     @Field("card_token") cardToken: String): Observable<CustomerResponse>

    @DELETE("stripe/accounts/{stripeAccountId}/customers/{stripeCustomerId}/sources/{sourceId}")
    fun deleteUserCard(@Path("stripeCustomerId") stripeCustomerId: String,
                       @Path("stripeAccountId") stripeAccountId: String,
                       @Path("sourceId") sourceId: String): Observable<DeleteCardResponse>

    /**
     * Mixes path and form values: the customer and subscription ids fill the path, while the
     * account id and billing type are sent as form fields.
     */
    @FormUrlEncoded
    @PUT("stripe/customers/{stripeCustomerId}/subscriptions/{subscriptionId}")
    fun updateSubscription(@Path("stripeCustomerId") stripeCustomerId: String,
                           @Field("stripe_account_id") stripeAccountId: String,
                           @Path("subscriptionId") subscriptionId: String?,
                           @Field("billing") billingType: String): Observable<UpdateSubscriptionResponse>
}
