package app.common

import kr.pelvara.common.auth.AuthIdTokenRequest
import kr.pelvara.common.auth.AuthPropertyDto
import kr.pelvara.common.chatting.http.ConnectForm
import kr.pelvara.common.chatting.http.DisconnectForm
import kr.pelvara.common.country.CountryDto
import kr.pelvara.common.friend.MessageForm
import kr.pelvara.common.friend.OtherUserDto
import kr.pelvara.common.friend.SearchPropertyDto
import kr.pelvara.common.message.MessageDto
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.room.RoomCountDto
import kr.pelvara.common.room.RoomDto
import kr.pelvara.common.room.RoomMessageDto
import kr.pelvara.common.safety.AttestKeyDto
import kr.pelvara.common.safety.AttestVerifyRequest
import kr.pelvara.common.setting.FaqDto
import kr.pelvara.common.setting.UserSettingsDto
import kr.pelvara.common.setting.premium.BenefitDto
import kr.pelvara.common.setting.premium.SubscriptionDto
import kr.pelvara.common.twilio.PointPropertyDto
import kr.pelvara.common.twilio.TwilioRoomDto
import kr.pelvara.common.twilio.TwilioRoomType
import kr.pelvara.common.twilio.TwilioTokenDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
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
    /** Users whose nickname holds nickname; each search uses the quota of getSearchProperty. */
    @GET("users/search")
    suspend fun searchUsers(@Query("nickname") nickname: String): Response<List<OtherUserDto>>

    @GET("users/search/property")
    suspend fun getSearchProperty(): Response<SearchPropertyDto>

    @FormUrlEncoded
    @PUT("users/me/nickname")
    suspend fun updateNickname(@Field("nickname") nickname: String): Response<RanchatUserDto>

    /** The users this user has reported. */
    @GET("reports/users")
    suspend fun getReportedUsers(): Response<List<OtherUserDto>>

    @FormUrlEncoded
    @POST("reports")
    suspend fun reportUser(@Field("userId") userId: Long): Response<Unit>

    /** A report of userId with a reason type and, for DIRECT, the user's own words. */
    @FormUrlEncoded
    @POST("reports")
    suspend fun report(@Field("userId") userId: Long, @Field("type") type: String, @Field("reason") reason: String): Response<Unit>

    @FormUrlEncoded
    @POST("blocks")
    suspend fun blockUser(@Field("userId") userId: Long): Response<Unit>

    /** The mails sent to this user, newest first. */
    @GET("messages")
    suspend fun getMessages(): Response<List<MessageDto>>

    /** Answers the mails that remain. */
    @DELETE("messages")
    suspend fun deleteMessage(@Query("messageId") messageId: Long): Response<List<MessageDto>>

    /** Sends a mail for 10 points. */
    @POST("messages")
    suspend fun sendMessage(@Body form: MessageForm): Response<Unit>

    /** The signed-in user's rooms, master and allow as this user sees them. */
    @GET("rooms")
    suspend fun getRooms(): Response<List<RoomDto>>

    @GET("rooms/count")
    suspend fun getRoomCount(): Response<RoomCountDto>

    /** Adds a room with userId; answers the new room count. */
    @FormUrlEncoded
    @POST("rooms")
    suspend fun addFriend(@Field("userId") userId: Long): Response<Int>

    @GET("auth/property")
    suspend fun getAuthProperty(): Response<AuthPropertyDto>

    /** Has the server send a verification code by SMS to phone. */
    @FormUrlEncoded
    @POST("auth/sms")
    suspend fun sendCode(@Field("phone") phone: String): Response<Unit>

    /** Signs in as the owner of phone when code is the one sent to it. */
    @FormUrlEncoded
    @POST("auth/sms/verify")
    suspend fun verifyCode(@Field("phone") phone: String, @Field("code") code: String): Response<RanchatUserDto>

    @POST("auth/sign-in")
    suspend fun signIn(@Body request: AuthIdTokenRequest): Response<RanchatUserDto>

    @POST("events")
    suspend fun logEvent(@Body event: Map<String, String>): Response<Unit>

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

    /** Asks for a random partner; the match arrives later as a CONNECT push. */
    @POST("chat/connect")
    suspend fun requestConnect(@Body form: ConnectForm): Response<Unit>

    @POST("chat/disconnect")
    suspend fun requestDisconnect(@Body form: DisconnectForm): Response<Unit>

    @GET("attest/key")
    suspend fun getAttestKey(): Response<AttestKeyDto>

    @POST("attest/verify")
    suspend fun verifyAttest(@Body request: AttestVerifyRequest): Response<Unit>

    @GET("points/property")
    suspend fun getPointProperty(): Response<PointPropertyDto>

    /** Opens a call room of the type for its price in points. */
    @FormUrlEncoded
    @POST("talks/rooms")
    suspend fun getRoom(@Field("type") type: TwilioRoomType): Response<TwilioRoomDto>

    @GET("talks/token")
    suspend fun getTwilioAccessToken(@Query("roomName") roomName: String): Response<TwilioTokenDto>

    @PUT("rooms/{roomId}/allow")
    suspend fun allowRoom(@Path("roomId") roomId: Long): Response<Unit>

    @PUT("rooms/{roomId}/reject")
    suspend fun rejectRoom(@Path("roomId") roomId: Long): Response<Unit>

    /** The room's messages sent after the given time (epoch milliseconds), oldest first. */
    @GET("rooms/{roomId}/messages")
    suspend fun getRoomMessages(@Path("roomId") roomId: Long, @Query("after") after: Long): Response<List<RoomMessageDto>>

    @FormUrlEncoded
    @POST("rooms/{roomId}/typing")
    suspend fun sendTyping(@Path("roomId") roomId: Long, @Field("text") text: String): Response<Unit>

    /** A text, or a face talk or voice talk invitation (type TEXT, FACE_TALK or VOICE_TALK; text the call room's name), to the room. */
    @FormUrlEncoded
    @POST("rooms/{roomId}/messages")
    suspend fun sendRoomMessage(@Path("roomId") roomId: Long, @Field("type") type: String, @Field("text") text: String): Response<Unit>

    /** A picture, video or recording (kind images, videos or audios) to the room; a timeout photo gives its timeout. */
    @Multipart
    @POST("rooms/{roomId}/{kind}")
    suspend fun uploadRoomMedia(
        @Path("roomId") roomId: Long,
        @Path("kind") kind: String,
        @Part("timeout") timeout: RequestBody?,
        @Part file: MultipartBody.Part,
    ): Response<UploadDto>

    /** Leaves the room, which is then gone for both users. */
    @POST("rooms/{roomId}/leave")
    suspend fun leaveRoom(@Path("roomId") roomId: Long): Response<Unit>
}
