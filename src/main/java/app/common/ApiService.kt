package app.common

import kr.pelvara.common.ranchatuser.RanchatUserDto
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/** The server's API; each screen reads the result with body(), null when the call failed. */
interface ApiService {
    /** The signed-in user. */
    @GET("users/me")
    suspend fun getUserInfo(): Response<RanchatUserDto>

    /** Moves amount points to userId; answers the sender with the new balance. */
    @FormUrlEncoded
    @POST("points/transfer")
    suspend fun transferPoint(@Field("userId") userId: Long, @Field("amount") amount: Int): Response<RanchatUserDto>
}
