/*
 * Declares the Retrofit service for the backend. Each method becomes an HTTP request whose
 * relative path is resolved against the base URL set where the interface is built, and @Query
 * arguments are appended to any query string already fixed in the path. Every method returns an
 * unexecuted Call, so nothing is sent until the caller runs execute or enqueue, and replies are
 * parsed into the listed response classes by the converter configured on the Retrofit instance.
 * List endpoints page with a limit plus the id of the last item received, and many reads also send
 * a timestamp.
 */
package com.norneno.data.ws.api

import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.AboutResponse
import com.norneno.data.ws.response.AddressResponse
import com.norneno.data.ws.response.AddressesResponse
import com.norneno.data.ws.response.BonusesResponse
import com.norneno.data.ws.response.BranchResponse
import com.norneno.data.ws.response.ClientInfoResponse
import com.norneno.data.ws.response.ClientResponse
import com.norneno.data.ws.response.FavoriteItemsResponse
import com.norneno.data.ws.response.FavoritesUpdateResponse
import com.norneno.data.ws.response.FeedbackListResponse
import com.norneno.data.ws.response.FeedbackOrdersResponse
import com.norneno.data.ws.response.FeedbackSendResponse
import com.norneno.data.ws.response.HistoryOrdersResponse
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.data.ws.response.NotificationsResponse
import com.norneno.data.ws.response.OrderLocationResponse
import com.norneno.data.ws.response.PaymentResponse
import com.norneno.data.ws.response.RegistrationResponse
import com.norneno.data.ws.response.SendOrderResponse
import com.norneno.data.ws.response.SettingsResponse
import com.norneno.data.ws.response.SpecialOffersResponse
import com.norneno.data.ws.response.TimeSyncResponse
import com.norneno.data.ws.response.TranslationResponse
import com.norneno.data.ws.response.UnregistrationResponse
import com.norneno.data.ws.response.VacanciesResponse
import com.norneno.data.ws.response.VacancyCandidateResponse
import com.norneno.data.ws.response.VersionResponse

import com.google.gson.JsonObject

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface API {

    /**
     * The action selector is in the fixed query string, so this request always carries
     * action=orders and takes no arguments.
     */
    @GET("firm/feedback/?action=orders")
    fun getFeedbackOrders(): Call<FeedbackOrdersResponse>

    /**
     * A POST with no body: the address id travels only in the URL, as address_id.
     */
    @POST("client/address/?action=delete")
    fun deleteAddress(@Query("address_id") id: Int): Call<AddressResponse>

    /**
     * Paging: limit caps the page size and last_receive_id names the last item the caller already
     * holds, so each call continues from that item.
     */
    @GET("client/history_orders/")
    fun getHistoryOrders(@Query("limit") limit: Int,
                         @Query("last_receive_id") lastReceivedId: String): Call<HistoryOrdersResponse>

    /**
     * Same paging pair as the order history, plus a timestamp; the data comes from the client path
     * with action=bonuses.
     */
    @GET("client/?action=bonuses")
    fun getBonuses(@Query("limit") limit: Int,
                   @Query("last_receive_id") lastReceivedId: String,
                   @Query("timestamp") timestamp: Long): Call<BonusesResponse>

    /**
     * type is sent as a raw string; its allowed values are not defined here.
     */
    @GET("firm/feedback/")
    fun getFeedback(@Query("limit") limit: Int,
                    @Query("last_receive_id") lastReceivedId: String,
                    @Query("timestamp") timestamp: Long,
                    @Query("type") type: String): Call<FeedbackListResponse>

    @GET("firm/locations/")
    fun getLocations(@Query("timestamp") timestamp: Long): Call<LocationsResponse>

    @GET("firm/branch/")
    fun getBranches(@Query("timestamp") timestamp: Long,
                    @Query("district_id") districtId: Int): Call<BranchResponse>

    @GET("firm/notifications/")
    fun getNotifications(@Query("timestamp") timestamp: Long,
                         @Query("last_receive_id") lastReceivedId: String,
                         @Query("limit") limit: Int): Call<NotificationsResponse>

    /**
     * The static header marks the body as JSON; the configured converter turns the Address object
     * into that body.
     */
    @Headers("Content-Type: application/json")
    @POST("client/address/")
    fun saveAddress(@Body address: Address): Call<AddressResponse>

    /**
     * contentType defaults to JSON, so callers normally pass only the JsonObject; passing another
     * value changes the header sent with the request.
     */
    @POST("firm/order/")
    fun sendOrder(@Body requestBody: JsonObject,
                  @Header("Content-Type") contentType: String = "application/json"): Call<SendOrderResponse>

    @GET("client/application/?action=registration")
    fun register(@Query("token") token: String): Call<RegistrationResponse>

    /**
     * fileId defaults to "30" when omitted, so most callers send only the timestamp.
     */
    @GET("client/application/?action=translate")
    fun getTranslations(@Query("file_id") fileId: String = "30",
                        @Query("timestamp") timestamp: Long): Call<TranslationResponse>

    @GET("client/application/?action=version")
    fun getAppVersion(@Query("current_version_os") currentVersionOs: String,
                      @Query("current_version_app") currentVersionApp: String): Call<VersionResponse>

    /**
     * Although it sends data, this is a GET: text, status and order_id all go in the URL query.
     */
    @GET("firm/feedback/?action=new")
    fun sendFeedback(@Query("text") text: String,
                     @Query("status") status: String,
                     @Query("order_id") orderId: String): Call<FeedbackSendResponse>

    /**
     * Only the file goes in the multipart body; every other field is a URL query parameter. email
     * and message are nullable, and Retrofit leaves out a query parameter whose value is null.
     */
    @Multipart
    @POST("firm/vacancies/?action=new_candidate")
    fun sendVacancyCandidate(@Query("vacancy_id") vacancyId: String,
                              @Query("name") name: String,
                              @Query("phone") phone: String,
                              @Query("email") email: String?,
                              @Query("message") message: String?,
                              @Query("messenger_telegram") messengerTelegram: String,
                              @Query("messenger_whatsapp") messengerWhatsapp: String,
                              @Query("messenger_viber") messengerViber: String,
                              @Query("messenger_facebook") messengerFacebook: String,
                              @Part file: MultipartBody.Part): Call<VacancyCandidateResponse>

    /**
     * Multipart counterpart of sendFeedback, with the same query fields plus one attached file
     * part.
     */
    @Multipart
    @POST("firm/feedback/?action=new")
    fun sendFeedbackMultipart(@Query("text") text: String,
                              @Query("status") status: String,
                              @Query("order_id") orderId: String,
                              @Part file: MultipartBody.Part): Call<FeedbackSendResponse>

    @GET("client/application/?action=unregistration")
    fun unregister(): Call<UnregistrationResponse>

    @GET("firm/special_offers/")
    fun getSpecialOffers(@Query("timestamp") timestamp: Long): Call<SpecialOffersResponse>

    @GET("firm/about/")
    fun getAbout(@Query("timestamp") timestamp: Long,
                 @Query("district_id") districtId: Int): Call<AboutResponse>

    @POST("payment/")
    fun sendWebOrder(@Body requestBody: JsonObject,
                     @Header("Content-Type") contentType: String = "application/json"): Call<PaymentResponse>

    @GET("client/history_orders/?action=location")
    fun getOrderLocation(@Query("order_id") orderId: String): Call<OrderLocationResponse>

    @GET("client/favorite_items")
    fun getFavoriteItems(): Call<FavoriteItemsResponse>

    @GET("client/application/?action=settings")
    fun getSettings(@Query("timestamp") timestamp: Long): Call<SettingsResponse>

    @GET("client/addresses/")
    fun getAddresses(@Query("timestamp") timestamp: Long,
                     @Query("city_id") cityId: Int): Call<AddressesResponse>

    /**
     * signIn and updateClient below post to the same client/ path; they differ only in the
     * response type the reply is parsed into.
     */
    @POST("client/")
    fun signIn(@Body requestBody: JsonObject,
               @Header("Content-Type") contentType: String = "application/json"): Call<ClientResponse>

    @POST("client/?action=sign_out")
    fun signOut(): Call<ClientInfoResponse>

    @GET("client/?action=info")
    fun getClientInfo(@Query("timestamp") timestamp: Long): Call<ClientInfoResponse>

    @POST("client/")
    fun updateClient(@Body requestBody: JsonObject,
                     @Header("Content-Type") contentType: String = "application/json"): Call<ClientInfoResponse>

    @GET("client/application/?action=time_synchronization")
    fun getServerTime(@Query("timestamp") timestamp: Long): Call<TimeSyncResponse>

    /**
     * Defaults to a JSON Content-Type header, like the other JsonObject posts.
     */
    @POST("client/favorite_items/")
    fun updateFavoriteItems(@Body requestBody: JsonObject,
                            @Header("Content-Type") contentType: String = "application/json"): Call<FavoritesUpdateResponse>

    @GET("firm/vacancies")
    fun getVacancies(@Query("timestamp") timestamp: Long): Call<VacanciesResponse>
}
