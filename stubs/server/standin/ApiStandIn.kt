// Stand-in for the app's backend (a server that cannot be had here): a small HTTP server on
// 127.0.0.1 that keeps its users, points and settings in memory and answers each endpoint of
// app.common.ApiService from that state. Tests start it in-process; it never ships in the app.
package standin

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import okio.Buffer

class ApiStandIn : Dispatcher() {
    class User(val id: Long, var nickname: String, var point: Int)

    private val gson = Gson()
    private val nextId = AtomicLong(1)
    private val server = MockWebServer().also { it.dispatcher = this }

    val users = ConcurrentHashMap<Long, User>()

    /** The user this device is signed in as; null answers 401. */
    @Volatile
    var signedInUserId: Long? = null

    /** While set, every endpoint answers 503 (the service notice). */
    @Volatile
    var maintenance = false

    /** Starts on a free port; returns the base URL. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    fun addUser(nickname: String, point: Int): User =
        User(nextId.getAndIncrement(), nickname, point).also { users[it.id] = it }

    override fun dispatch(request: RecordedRequest): MockResponse {
        if (maintenance) return MockResponse().setResponseCode(503)
        return try {
            route(request)
        } catch (e: Exception) {
            error(500, e.toString())
        }
    }

    private fun route(request: RecordedRequest): MockResponse {
        val me = signedInUserId?.let { users[it] }
        val endpoint = "${request.method} ${request.requestUrl!!.encodedPath}"
        if (me == null) return error(401, "sign-in required")
        return when (endpoint) {
            "GET /users/me" -> json(me.toDto())
            "POST /points/transfer" -> transfer(me, form(request))
            // settings, FAQ and feedback, premium, account
            "GET /users/me/settings" -> settingsOf(me).run {
                json(mapOf("useAlarm" to useAlarm, "useSearch" to useSearch, "useAllowRoomAccept" to useAllowRoomAccept, "premium" to isPremium(me)))
            }
            "PUT /users/me/settings/alarm" -> ok { settingsOf(me).useAlarm = form(request).getValue("use").toBooleanStrict() }
            "PUT /users/me/settings/search" -> ok { settingsOf(me).useSearch = form(request).getValue("use").toBooleanStrict() }
            "PUT /users/me/settings/room-accept" -> ok { settingsOf(me).useAllowRoomAccept = form(request).getValue("use").toBooleanStrict() }
            "GET /users/me/country" -> json(mapOf("countryCode" to countryCode, "languageCode" to languageCode))
            "GET /languages" -> json(languages)
            "DELETE /users/me" -> ok { users.remove(me.id); signedInUserId = null }
            "GET /faqs" -> json(faqs.map { (title, content) -> mapOf("title" to title, "content" to content) })
            "POST /feedback" -> ok { feedbacks.add(form(request).getValue("content")) }
            "GET /subscription" -> json(mapOf("productId" to productId))
            "GET /subscription/benefit" -> json(mapOf("benefitDescription" to benefitDescription,
                "state" to subscriptions[me.id]?.state, "expiredAt" to (subscriptions[me.id]?.expiredAt ?: 0L)))
            // chat rows, sending, media
            "POST /chat/messages" -> form(request).let { post(it["sessionId"], "TEXT", it.getValue("content")) }
            "POST /chat/images" -> upload(request, "IMAGE")
            "POST /chat/videos" -> upload(request, "VIDEO")
            "POST /chat/audios" -> upload(request, "AUDIO")
            "POST /chat/talks" -> form(request).let { post(it["sessionId"], it.getValue("type"), it.getValue("roomName")) }
            "POST /chat/talks/received" -> ok { receivedTalks.add(form(request)["sessionId"]) }
            else -> media[endpoint.removePrefix("GET /")]?.let { MockResponse().setBody(Buffer().write(it)) }
                ?: error(404, "no endpoint $endpoint")
        }
    }

    private fun transfer(me: User, form: Map<String, String>): MockResponse {
        val receiver = users[form.getValue("userId").toLong()] ?: return error(404, "user not found")
        val amount = form.getValue("amount").toInt()
        if (amount <= 0) return error(400, "invalid amount")
        synchronized(this) {
            if (me.point < amount) return error(402, "not enough points")
            me.point -= amount
            receiver.point += amount
        }
        return json(me.toDto())
    }

    // settings, FAQ and feedback, premium, account
    class Settings(var useAlarm: Boolean = true, var useSearch: Boolean = true, var useAllowRoomAccept: Boolean = true)

    /** A subscription's state ("ACTIVE" or "CANCEL") and its end in epoch milliseconds. */
    class Subscription(val state: String, val expiredAt: Long)

    val settings = ConcurrentHashMap<Long, Settings>()
    val subscriptions = ConcurrentHashMap<Long, Subscription>()
    val languages = CopyOnWriteArrayList(listOf("en", "ko", "ja"))
    val faqs = CopyOnWriteArrayList<Pair<String, String>>()
    val feedbacks = CopyOnWriteArrayList<String>()
    @Volatile var countryCode = "US"
    @Volatile var languageCode = "en"
    @Volatile var productId = "premium.monthly"
    @Volatile var benefitDescription = "No ads, unlimited searches and an auto greeting."

    private fun settingsOf(user: User) = settings.getOrPut(user.id) { Settings() }

    /** Premium lasts until the subscription ends, cancelled or not. */
    fun isPremium(user: User) = (subscriptions[user.id]?.expiredAt ?: 0L) > System.currentTimeMillis()

    // chat rows, sending, media
    /** A message the app sent: its kind (TEXT, IMAGE, VIDEO, AUDIO, FACE_TALK, VOICE_TALK), text, room name or media URL, and a photo's timeout. */
    class ChatPost(val sessionId: String, val kind: String, val content: String, val timeout: Long?)

    /** The chats that are open; a message to any other session is refused (410, the chat has ended). */
    val openSessions: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val chatPosts = CopyOnWriteArrayList<ChatPost>()
    val receivedTalks = CopyOnWriteArrayList<String?>()

    /** Uploaded files by path ("media/<n>-<name>"), served back at that path. */
    val media = ConcurrentHashMap<String, ByteArray>()

    private fun post(sessionId: String?, kind: String, content: String): MockResponse {
        if (sessionId !in openSessions) return error(410, "the chat has ended")
        chatPosts.add(ChatPost(sessionId!!, kind, content, null))
        return MockResponse().setResponseCode(200)
    }

    /** Keeps the multipart upload's file and posts its URL as the message. */
    private fun upload(request: RecordedRequest, kind: String): MockResponse {
        val parts = mutableMapOf<String, Pair<String?, ByteArray>>()
        val boundary = request.getHeader("Content-Type")!!.toMediaType().parameter("boundary")!!
        MultipartReader(request.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"]!!
                val name = Regex("name=\"([^\"]*)\"").find(disposition)!!.groupValues[1]
                parts[name] = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) to part.body.readByteArray()
            }
        }
        val sessionId = parts["sessionId"]?.second?.decodeToString()
        if (sessionId !in openSessions) return error(410, "the chat has ended")
        val (fileName, bytes) = parts.getValue("file")
        val path = "media/${media.size + 1}-$fileName"
        media[path] = bytes
        val url = server.url(path).toString()
        chatPosts.add(ChatPost(sessionId!!, kind, url, parts["timeout"]?.second?.decodeToString()?.toLong()))
        return json(mapOf("url" to url))
    }

    private fun ok(change: () -> Unit): MockResponse {
        change()
        return MockResponse().setResponseCode(200)
    }

    private fun User.toDto() = mapOf("id" to id, "nickname" to nickname, "point" to point)

    private fun form(request: RecordedRequest): Map<String, String> =
        request.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun error(code: Int, message: String) = json(mapOf("message" to message)).setResponseCode(code)
}
