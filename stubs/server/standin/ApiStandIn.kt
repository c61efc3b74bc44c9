// Stand-in for the app's backend (a server that cannot be had here): a small HTTP server on
// 127.0.0.1 that keeps its users, points and settings in memory and answers each endpoint of
// app.common.ApiService from that state. Tests start it in-process; it never ships in the app.
package standin

import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import okio.Buffer

class ApiStandIn : Dispatcher() {
    class User(val id: Long, var nickname: String, var point: Int) {
        var subscription: Subscription? = null
        /** Premium lasts until the subscription ends, cancelled or not. */
        val premium get() = (subscription?.expiredAt ?: 0L) > System.currentTimeMillis()
        var freeUntilSeconds = 0L
        var gender = "MALE"
        var countryCode = "KR"
        val signedAt = Date()
        var phone: String? = null
        var completeAuth = false
        var needAuth = false
        var viewAd = false
        val key = UUID.randomUUID().toString()
        val email = "user$id@example.com"
    }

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
        signInRoute(endpoint, request)?.let { return it }
        if (me == null) return error(401, "sign-in required")
        roomRoute(me, endpoint, request)?.let { return it }
        return when (endpoint) {
            "GET /users/me" -> json(me.toDto())
            "POST /points/transfer" -> transfer(me, form(request))
            "GET /users/me/settings" -> settingsOf(me).run {
                json(mapOf("useAlarm" to useAlarm, "useSearch" to useSearch, "useAllowRoomAccept" to useAllowRoomAccept, "premium" to me.premium))
            }
            "PUT /users/me/settings/alarm" -> ok { settingsOf(me).useAlarm = form(request).getValue("use").toBooleanStrict() }
            "PUT /users/me/settings/search" -> ok { settingsOf(me).useSearch = form(request).getValue("use").toBooleanStrict() }
            "PUT /users/me/settings/room-accept" -> ok { settingsOf(me).useAllowRoomAccept = form(request).getValue("use").toBooleanStrict() }
            "GET /users/me/country" -> json(mapOf("countryCode" to me.countryCode, "languageCode" to languageCode))
            "GET /languages" -> json(languages)
            "DELETE /users/me" -> ok { users.remove(me.id); signedInUserId = null }
            "GET /faqs" -> json(faqs.map { (title, content) -> mapOf("title" to title, "content" to content) })
            "POST /feedback" -> ok { feedbacks.add(form(request).getValue("content")) }
            "GET /subscription" -> json(mapOf("productId" to productId))
            "GET /subscription/benefit" -> json(mapOf("benefitDescription" to benefitDescription,
                "state" to me.subscription?.state, "expiredAt" to (me.subscription?.expiredAt ?: 0L)))
            "GET /users/search/property" -> json(searchProperty(me))
            "GET /users/search" -> search(me, request.requestUrl!!.queryParameter("nickname"))
            "PUT /users/me/nickname" -> updateNickname(me, form(request).getValue("nickname"))
            "GET /reports/users" -> json(reports.filter { it.reporterId == me.id }.map { it.userId }.distinct().mapNotNull { users[it]?.toOther() })
            "POST /reports" -> report(me, form(request))
            "POST /blocks" -> user(form(request)) { blocks.getOrPut(me.id) { ConcurrentHashMap.newKeySet() }.add(it.id); json(emptyMap<String, Any>()) }
            "GET /messages" -> json(inbox(me))
            "DELETE /messages" -> request.requestUrl!!.queryParameter("messageId")!!.toLong().let { id ->
                if (mails.removeIf { it.id == id && it.toId == me.id }) json(inbox(me)) else error(404, "mail not found") }
            "POST /messages" -> sendMail(me, jsonBody(request))
            "GET /rooms" -> json(roomsOf(me).map { room ->
                val other = users[if (room.masterId == me.id) room.otherId else room.masterId]
                mapOf("roomId" to room.id, "userId" to other?.id, "nickname" to other?.nickname, "gender" to other?.gender,
                    "allow" to room.allow, "master" to (room.masterId == me.id))
            })
            "GET /rooms/count" -> json(mapOf("roomCount" to roomsOf(me).size))
            "POST /rooms" -> user(form(request)) { addRoom(me, it); json(roomsOf(me).size) }
            "POST /chat/messages" -> form(request).let { post(it["sessionId"], "TEXT", it.getValue("content")) }
            "POST /chat/images" -> upload(request, "IMAGE")
            "POST /chat/videos" -> upload(request, "VIDEO")
            "POST /chat/audios" -> upload(request, "AUDIO")
            "POST /chat/talks" -> form(request).let { post(it["sessionId"], it.getValue("type"), it.getValue("roomName")) }
            "POST /chat/talks/received" -> ok { receivedTalks.add(form(request)["sessionId"]) }
            "POST /chat/connect" -> connect(me, jsonBody(request))
            "POST /chat/disconnect" -> jsonBody(request).let { body ->
                val chat = (body["sessionId"] as? String)?.let { chats[it] }
                if (chat == null || chat.token != body["sessionToken"]) error(404, "no such chat")
                else ok { chats.remove(chat.id); openSessions.remove(chat.id) }
            }
            "GET /attest/key" -> json(mapOf("key" to attestKey))
            "POST /attest/verify" -> ok { attestations.add(jsonBody(request)) }
            "GET /points/property" -> json(mapOf("faceTalkPrice" to faceTalkPrice, "voiceTalkPrice" to voiceTalkPrice))
            "POST /talks/rooms" -> openTalkRoom(me, form(request).getValue("type"))
            "GET /talks/token" -> request.requestUrl!!.queryParameter("roomName").let { name ->
                if (name !in talkRooms) error(404, "no such room") else json(mapOf("token" to hex(16)))
            }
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

    class Settings(var useAlarm: Boolean = true, var useSearch: Boolean = true, var useAllowRoomAccept: Boolean = true)

    /** A subscription's state ("ACTIVE" or "CANCEL") and its end in epoch milliseconds. */
    class Subscription(val state: String, val expiredAt: Long)

    val settings = ConcurrentHashMap<Long, Settings>()
    val languages = CopyOnWriteArrayList(listOf("en", "ko", "ja"))
    val faqs = CopyOnWriteArrayList<Pair<String, String>>()
    val feedbacks = CopyOnWriteArrayList<String>()
    @Volatile var languageCode = "en"
    @Volatile var productId = "premium.monthly"
    @Volatile var benefitDescription = "No ads, unlimited searches and an auto greeting."

    private fun settingsOf(user: User) = settings.getOrPut(user.id) { Settings() }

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
        return ok { chatPosts.add(ChatPost(sessionId!!, kind, content, null)) }
    }

    /** Keeps the multipart upload's file and posts its URL as the message: through post when given, else to the chat its sessionId names. */
    private fun upload(request: RecordedRequest, kind: String, post: ((url: String, timeout: Long?) -> Unit)? = null): MockResponse {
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
        if (post == null && sessionId !in openSessions) return error(410, "the chat has ended")
        val (fileName, bytes) = parts.getValue("file")
        val path = "media/${media.size + 1}-$fileName"
        media[path] = bytes
        val url = server.url(path).toString()
        val timeout = parts["timeout"]?.second?.decodeToString()?.toLong()
        if (post != null) post(url, timeout) else chatPosts.add(ChatPost(sessionId!!, kind, url, timeout))
        return json(mapOf("url" to url))
    }

    private fun ok(change: () -> Unit): MockResponse {
        change()
        return MockResponse().setResponseCode(200)
    }

    private fun User.toDto() = mapOf("id" to id, "nickname" to nickname, "point" to point, "premium" to premium, "freeUntilSeconds" to freeUntilSeconds,
        "completeAuth" to completeAuth, "needAuth" to needAuth, "viewAd" to viewAd, "key" to key, "email" to email)

    private fun form(request: RecordedRequest): Map<String, String> =
        request.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun error(code: Int, message: String) = json(mapOf("message" to message)).setResponseCode(code)

    class Mail(val id: Long, val fromId: Long, val toId: Long, val content: String, val createdAt: Date = Date())
    class Report(val reporterId: Long, val userId: Long, val type: String?, val reason: String?)

    val mails = CopyOnWriteArrayList<Mail>()
    val reports = CopyOnWriteArrayList<Report>()
    /** Per user, the ids of the users they blocked. */
    val blocks = ConcurrentHashMap<Long, MutableSet<Long>>()
    /** Per user, when each free search was made (milliseconds). */
    val searches = ConcurrentHashMap<Long, MutableList<Long>>()
    /** Per phone number, the SMS code sent to it and not yet used. */
    val smsCodes = ConcurrentHashMap<String, String>()
    val events = CopyOnWriteArrayList<Map<String, Any>>()
    val idTokens = CopyOnWriteArrayList<String>()
    /** Phones whose sign-in the server refuses (403), as for a banned account. */
    val refusedPhones: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Volatile
    var authType = "sms"
    var searchHour = 24
    var searchMaxCount = 3
    var searchPoint = 10
    var mailPoint = 10

    private val random = SecureRandom()
    private val nextMailId = AtomicLong(1)

    fun sendMailTo(from: User, to: User, content: String) = Mail(nextMailId.getAndIncrement(), from.id, to.id, content).also { mails.add(it) }

    private fun roomsOf(me: User) = chatRooms.values.filter { it.has(me.id) }

    private fun user(form: Map<String, String>, then: (User) -> MockResponse): MockResponse =
        users[form.getValue("userId").toLong()]?.let(then) ?: error(404, "user not found")

    private fun User.toOther() = mapOf("ranchatUserId" to id, "nickname" to nickname, "countryCode" to countryCode, "signedAt" to signedAt, "gender" to gender)

    private fun searchProperty(me: User): Map<String, Any> {
        val since = System.currentTimeMillis() - searchHour * 3_600_000L
        val used = searches.getOrPut(me.id) { CopyOnWriteArrayList() }.count { it > since }
        return mapOf("premium" to me.premium, "hour" to searchHour, "maxCount" to searchMaxCount,
            "remainCount" to maxOf(0, searchMaxCount - used), "searchPoint" to searchPoint, "currentPoint" to me.point)
    }

    /** Premium users search freely; others have searchMaxCount free searches per searchHour hours, then pay searchPoint. */
    private fun search(me: User, query: String?): MockResponse {
        if (query.isNullOrBlank()) return error(400, "nickname required")
        if (!me.premium) synchronized(this) {
            if (searchProperty(me)["remainCount"] != 0) searches.getValue(me.id).add(System.currentTimeMillis())
            else if (me.point < searchPoint) return error(402, "not enough points")
            else me.point -= searchPoint
        }
        return json(users.values.filter { it.id != me.id && it.nickname.contains(query, ignoreCase = true) }.map { it.toOther() })
    }

    private fun updateNickname(me: User, nickname: String): MockResponse {
        if (nickname.isBlank()) return error(400, "nickname required")
        if (users.values.any { it.id != me.id && it.nickname == nickname }) return error(409, "nickname taken")
        me.nickname = nickname
        return json(me.toDto())
    }

    private fun report(me: User, form: Map<String, String>): MockResponse = user(form) {
        if (form["type"] == "DIRECT" && form["reason"].isNullOrBlank()) return@user error(400, "reason required")
        reports.add(Report(me.id, it.id, form["type"], form["reason"]))
        json(emptyMap<String, Any>())
    }

    /** The mails to me from users I have not blocked, newest first. */
    private fun inbox(me: User) = mails.filter { it.toId == me.id && it.fromId !in blocks[me.id].orEmpty() }
        .sortedByDescending { it.id }
        .mapNotNull { mail -> users[mail.fromId]?.let { from ->
            mapOf("messageId" to mail.id, "userId" to from.id, "nickname" to from.nickname, "content" to mail.content,
                "createdAt" to mail.createdAt, "gender" to from.gender) } }

    private fun sendMail(me: User, body: Map<String, Any>): MockResponse {
        val to = users[(body.getValue("userId") as Number).toLong()] ?: return error(404, "user not found")
        val content = body["content"] as? String
        if (content.isNullOrBlank()) return error(400, "content required")
        synchronized(this) {
            if (me.point < mailPoint) return error(402, "not enough points")
            me.point -= mailPoint
        }
        sendMailTo(me, to, content)
        return json(emptyMap<String, Any>())
    }

    /** Endpoints answered without a signed-in user; null for the others. */
    private fun signInRoute(endpoint: String, request: RecordedRequest): MockResponse? = when (endpoint) {
        "GET /auth/property" -> json(mapOf("authType" to authType))
        "POST /auth/sms" -> form(request).getValue("phone").let { phone ->
            if (!phone.matches(Regex("01[016789][0-9]{7,8}"))) error(400, "invalid phone number")
            else json(emptyMap<String, Any>()).also { smsCodes[phone] = "%06d".format(random.nextInt(1_000_000)) }
        }
        "POST /auth/sms/verify" -> form(request).let { form ->
            val phone = form.getValue("phone")
            if (form["code"].isNullOrEmpty() || !smsCodes.remove(phone, form["code"])) error(400, "invalid code")
            else signIn(userOf(phone))
        }
        "POST /auth/sign-in" -> (jsonBody(request)["idToken"] as? String).let { token ->
            val phone = FirebaseUser.phoneOf(token) ?: return error(401, "invalid token")
            if (phone in refusedPhones) return error(403, "this phone may not sign in")
            signIn(userOf(phone)).also { idTokens.add(token!!) }
        }
        "POST /events" -> json(emptyMap<String, Any>()).also { events.add(jsonBody(request)) }
        else -> null
    }

    /** The phone's user; a phone no user holds verifies the signed-in user, or with none makes a new user. */
    private fun userOf(phone: String) = users.values.find { it.phone == phone }
        ?: signedInUserId?.let { users[it] }?.also { it.phone = phone; it.needAuth = false; it.completeAuth = true }
        ?: addUser("user$phone", 0).also { it.phone = phone }

    private fun signIn(user: User): MockResponse {
        signedInUserId = user.id
        return json(user.toDto())
    }

    @Suppress("UNCHECKED_CAST")
    private fun jsonBody(request: RecordedRequest) = gson.fromJson(request.body.readUtf8(), Map::class.java) as Map<String, Any>

    /** A random chat between two users; its id is the session id, its token proves a side may end it. */
    class Chat(val id: String, val token: String, val userIds: List<Long>)

    /** A chat room: master added it, the other side allows (or rejects) it; messages are kept in order. */
    class ChatRoom(val id: Long, val masterId: Long, val otherId: Long, var allow: Boolean = false) {
        val messages = CopyOnWriteArrayList<RoomMessage>()
        val typings = CopyOnWriteArrayList<String>()

        fun has(userId: Long) = userId == masterId || userId == otherId
    }

    /** Times are whole seconds, as the wire's default date format carries them; kind is a MessageType without ME_ or OTHER_, url an upload's. */
    class RoomMessage(val senderId: Long, val text: String?, val kind: String = "TEXT", val url: String? = null,
        val createdAt: Date = Date(System.currentTimeMillis() / 1000 * 1000))

    /** Users asking for a partner, with their gender and the gender they want (UNKNOWN: any). */
    class Waiting(val userId: Long, val gender: String, val targetGender: String)

    val waiting = CopyOnWriteArrayList<Waiting>()
    val chats = ConcurrentHashMap<String, Chat>()
    val chatRooms = ConcurrentHashMap<Long, ChatRoom>()
    val talkRooms: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val attestations = CopyOnWriteArrayList<Map<String, Any>>()
    val attestKey = hex(16)
    var faceTalkPrice = 50
    var voiceTalkPrice = 30
    private val nextRoomId = AtomicLong(1)

    fun addRoom(master: User, other: User, allow: Boolean = false) =
        ChatRoom(nextRoomId.getAndIncrement(), master.id, other.id, allow).also { chatRooms[it.id] = it }

    /** Pairs me with the first waiting user whose wishes and mine fit each other; else I wait. */
    private fun connect(me: User, form: Map<String, Any>): MockResponse = synchronized(this) {
        val mine = Waiting(me.id, form.getValue("gender") as String, form.getValue("targetGender") as String)
        fun Waiting.wants(other: Waiting) = targetGender == "UNKNOWN" || targetGender == other.gender
        waiting.removeIf { it.userId == me.id }
        val partner = waiting.firstOrNull { it.wants(mine) && mine.wants(it) }
        if (partner == null) waiting.add(mine) else {
            waiting.remove(partner)
            val chat = Chat(hex(8), hex(16), listOf(partner.userId, me.id))
            chats[chat.id] = chat
            openSessions.add(chat.id)
        }
        ok {}
    }

    /** A call room of the type for its price, paid from my points. */
    private fun openTalkRoom(me: User, type: String): MockResponse {
        val price = when (type) { "FACETALK" -> faceTalkPrice; "VOICETALK" -> voiceTalkPrice; else -> return error(400, "unknown type") }
        synchronized(this) {
            if (me.point < price) return error(402, "not enough points")
            me.point -= price
        }
        val name = "$type-${hex(4)}"
        talkRooms.add(name)
        return json(mapOf("name" to name))
    }

    /**
     * rooms/{id}/...: only the room's two users reach it (others 403); allow and reject are the other side's; sends need
     * the room allowed (else 410); leaving removes the room for both.
     */
    private fun roomRoute(me: User, endpoint: String, request: RecordedRequest): MockResponse? {
        val (method, id, action) = Regex("(\\w+) /rooms/(\\d+)/(\\w+)").matchEntire(endpoint)?.destructured ?: return null
        val room = chatRooms[id.toLong()] ?: return error(404, "no such room")
        if (!room.has(me.id)) return error(403, "not in this room")
        return when ("$method $action") {
            "PUT allow" -> if (me.id == room.masterId) error(403, "the other side allows") else ok { room.allow = true }
            "PUT reject" -> if (me.id == room.masterId) error(403, "the other side rejects") else ok { chatRooms.remove(room.id) }
            "GET messages" -> request.requestUrl!!.queryParameter("after")!!.toLong().let { after ->
                json(room.messages.filter { it.createdAt.time > after }.map {
                    mapOf("text" to it.text, "type" to (if (it.senderId == me.id) "ME_" else "OTHER_") + it.kind, "media" to it.url?.let { url -> mapOf("url" to url) },
                        "otherMessage" to (it.senderId != me.id), "read" to false, "createdAt" to it.createdAt)
                })
            }
            "POST typing" -> ok { room.typings.add(form(request).getValue("text")) }
            "POST messages", "POST images", "POST videos", "POST audios" -> when {
                !room.allow -> error(410, "the room is not allowed")
                action == "messages" -> form(request).let { ok { room.messages += RoomMessage(me.id, it.getValue("text"), it.getValue("type")) } }
                else -> action.removeSuffix("s").uppercase().let { kind ->
                    upload(request, kind) { url, timeout -> room.messages += RoomMessage(me.id, null, if (timeout == null) kind else "IMAGE_TIME_OUT", url) }
                }
            }
            "POST leave" -> ok { chatRooms.remove(room.id) }
            else -> error(404, "no endpoint $endpoint")
        }
    }

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
}
