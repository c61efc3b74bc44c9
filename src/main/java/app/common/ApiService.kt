package app.common

import kr.pelvara.common.country.CountryDto
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.setting.FaqDto
import kr.pelvara.common.setting.UserSettingsDto
import kr.pelvara.common.setting.premium.BenefitDto
import kr.pelvara.common.setting.premium.SubscriptionDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import sender.UploadDto

/** The server's API; each screen reads the result with body(), null when the call failed. */
interface ApiService {
    /** The signed-in user. */
    @GET("users/me")
    suspend fun getUserInfo(): Response<RanchatUserDto>

    /** Moves amount points to userId; answers the sender with the new balance. */
    @FormUrlEncoded
    @POST("points/transfer")
    suspend fun transferPoint(@Field("userId") userId: Long, @Field("amount") amount: Int): Response<RanchatUserDto>

    // settings, FAQ and feedback, premium, account
    @GET("users/me/settings")
    suspend fun getUserSettings(): Response<UserSettingsDto>

    @FormUrlEncoded
    @PUT("users/me/settings/alarm")
    suspend fun updateAlarm(@Field("use") use: Boolean): Response<Unit>

    @FormUrlEncoded
    @PUT("users/me/settings/search")
    suspend fun updateSearch(@Field("use") use: Boolean): Response<Unit>

    @FormUrlEncoded
    @PUT("users/me/settings/room-accept")
    suspend fun updateAllowRoomAccept(@Field("use") use: Boolean): Response<Unit>

    @GET("users/me/country")
    suspend fun getCountry(): Response<CountryDto>

    /** Language codes the app offers, e.g. "en". */
    @GET("languages")
    suspend fun getLanguages(): Response<List<String>>

    @DELETE("users/me")
    suspend fun deleteAccount(): Response<Unit>

    @GET("faqs")
    suspend fun fetchFaqs(): Response<List<FaqDto>>

    @FormUrlEncoded
    @POST("feedback")
    suspend fun sendFeedback(@Field("content") content: String): Response<Unit>

    @GET("subscription")
    suspend fun getSubscription(): Response<SubscriptionDto>

    @GET("subscription/benefit")
    suspend fun getBenefit(): Response<BenefitDto>

    // chat rows, sending, media
    /** A text message to the open chat. */
    @FormUrlEncoded
    @POST("chat/messages")
    suspend fun postText(@Field("sessionId") sessionId: String?, @Field("content") content: String): Response<Unit>

    /** A picture, video or recording (kind images, videos or audios); a timeout photo gives its timeout. */
    @Multipart
    @POST("chat/{kind}")
    suspend fun uploadMedia(
        @Path("kind") kind: String,
        @Part("sessionId") sessionId: RequestBody?,
        @Part("timeout") timeout: RequestBody?,
        @Part file: MultipartBody.Part,
    ): Response<UploadDto>

    /** A face talk or voice talk invitation (type FACE_TALK or VOICE_TALK) to the named room. */
    @FormUrlEncoded
    @POST("chat/talks")
    suspend fun requestTalk(@Field("sessionId") sessionId: String?, @Field("type") type: String, @Field("roomName") roomName: String): Response<Unit>

    @FormUrlEncoded
    @POST("chat/talks/received")
    suspend fun talkReceived(@Field("sessionId") sessionId: String?): Response<Unit>
}
