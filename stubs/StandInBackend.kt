// STAND-IN: a small working replacement for the app's own server, which can't be had here. One
// MockWebServer serves the REST endpoints and the lobby WebSocket that the app calls, and nothing
// else; its state lives in memory, seeded from stubs/seed.json. Runs and tests point the app at it.
package com.app.bebinim.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.UUID
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StandInBackend(seedFile: File = File("stubs/seed.json")) : Dispatcher() {
    private class Rank(val name: String, val color: String, val icon: String, val minHours: Int, val level: Int)
    private class User(val id: String, val name: String, val hours: Int)
    private class Track(val id: String, val title: String, val artist: String, val category: String, val plays: Int, val releaseDate: String)
    private class Title(val id: String, val name: String, val type: String, val category: String, val rating: Double, val seasons: List<Int>)
    private class Station(val name: String, val subtitle: String, val available: Boolean)
    private class Named(val id: String, val name: String)
    private class Seed(
        val ranks: List<Rank>, val users: List<User>, val departments: List<Named>, val generatedTickets: Map<String, Int>,
        val musicCategories: List<Named>, val musics: List<Track>, val radio: List<Station>, val moviePageSize: Int, val movies: List<Title>
    )
    private class Ticket(val id: String, val owner: String, val title: String, val body: String, val department: String, val createdAt: String) {
        var open = true
        val replies = mutableListOf<Map<String, String>>()
    }
    private class Lobby(val code: String, val type: String) {
        val members = linkedMapOf<WebSocket, User>()
    }

    private val gson = Gson()
    private val seed = gson.fromJson(seedFile.readText(), Seed::class.java)
    private val server = MockWebServer()
    private val tokens = mutableMapOf<String, User>()
    private val lobbies = mutableMapOf<String, Lobby>()
    private val lobbyTokens = mutableMapOf<String, Pair<User, Lobby>>()
    private val sockets = mutableSetOf<WebSocket>()
    private val tickets = mutableListOf<Ticket>()
    private var clock = 0

    init {
        seed.generatedTickets.forEach { (owner, count) ->
            repeat(count) { addTicket(owner, "تیکت ${it + 1}", "متن تیکت شماره ${it + 1}", seed.departments[it % seed.departments.size].id) }
        }
    }

    val baseUrl: String get() = server.url("/").toString()

    fun start(): String {
        server.dispatcher = this
        server.start()
        return baseUrl
    }

    /** Stops the server; like a real one going down, it closes the open lobby sockets first. */
    fun stop() {
        synchronized(this) { sockets.toList() }.forEach { it.close(1001, "server stopped") }
        val end = System.currentTimeMillis() + 2_000
        while (synchronized(this) { sockets.isNotEmpty() } && System.currentTimeMillis() < end) Thread.sleep(10)
        server.shutdown()
    }

    /** Signs a seeded user in: the token that the app keeps in TokenManager. */
    @Synchronized
    fun issueToken(userId: String): String {
        val token = "tok-" + UUID.randomUUID()
        tokens[token] = seed.users.first { it.id == userId }
        return token
    }

    /** The audio addresses that the tracks and stations play from. */
    fun mediaUrls(): List<String> = seed.musics.map { trackUrl(it.id) } + seed.radio.indices.map { stationUrl(it) }

    private fun trackUrl(id: String) = "${baseUrl}media/$id.wav"
    private fun stationUrl(index: Int) = "${baseUrl}media/radio-$index.wav"

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPathSegments
        val user = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
        val body = request.body.readUtf8().takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, JsonObject::class.java) }
        fun query(name: String) = url.queryParameter(name)
        fun signedIn(block: (User) -> MockResponse) = if (user == null) error(401, "لطفا ابتدا وارد شوید") else block(user)
        return when {
            path == listOf("api", "ranking", "leaderboard") ->
                success(mapOf("leaderboard" to ranked().mapIndexed { i, u -> entry(u, i + 1) }, "allRanks" to seed.ranks))
            path == listOf("api", "ranking", "me") -> signedIn { me ->
                val rank = rankOf(me) ?: return@signedIn envelope("success", "هنوز ساعتی تماشا نکرده‌اید", null)
                success(mapOf("rank" to rankInfo(me, rank), "position" to ranked().indexOf(me) + 1, "displayName" to me.name, "userId" to me.id))
            }
            path.size == 4 && path[1] == "users" && path[3] == "public" -> {
                val target = seed.users.firstOrNull { it.id == path[2] } ?: return error(404, "کاربر یافت نشد")
                val rank = rankOf(target) ?: return envelope("success", "این کاربر هنوز رنکی ندارد", null)
                success(mapOf("userId" to target.id, "displayName" to target.name, "position" to ranked().indexOf(target) + 1, "rank" to rankInfo(target, rank)))
            }
            path == listOf("api", "lobby", "create") -> signedIn { me ->
                val type = body?.get("type")?.asString
                if (type != "movie" && type != "music") return@signedIn envelope("error", "نوع لابی نامعتبر است", null)
                val code = generateSequence { (1..8).map { CODE_CHARS.random() }.joinToString("") }.first { it !in lobbies }
                val lobby = Lobby(code, type).also { lobbies[code] = it }
                success(mapOf("token" to lobbyToken(me, lobby), "code" to code))
            }
            path == listOf("api", "lobby", "join") -> signedIn { me ->
                val lobby = lobbies[body?.get("code")?.asString?.uppercase()] ?: return@signedIn envelope("error", "لابی با این کد یافت نشد", null)
                success(mapOf("token" to lobbyToken(me, lobby), "code" to lobby.code))
            }
            path == listOf("ws", "lobby") -> MockResponse().withWebSocketUpgrade(LobbySocket(query("token")))
            path == listOf("api", "tickets", "departments") -> success(seed.departments)
            path == listOf("api", "tickets") && request.method == "GET" -> signedIn { me ->
                val mine = tickets.filter { it.owner == me.id }.reversed()
                val pages = maxOf(1, (mine.size + TICKET_PAGE - 1) / TICKET_PAGE)
                val page = query("page")?.toIntOrNull() ?: 1
                success(mapOf("tickets" to mine.drop((page - 1) * TICKET_PAGE).take(TICKET_PAGE).map(::summary), "pagination" to mapOf("page" to page, "pages" to pages)))
            }
            path == listOf("api", "tickets") -> signedIn { me ->
                val title = body?.get("title")?.asString.orEmpty()
                val text = body?.get("body")?.asString.orEmpty()
                if (title.isBlank() || text.isBlank()) return@signedIn error(400, "عنوان و متن تیکت لازم است")
                success(summary(addTicket(me.id, title, text, body?.get("departmentId")?.takeIf { !it.isJsonNull }?.asString ?: seed.departments[0].id)))
            }
            path.size >= 3 && path[1] == "tickets" -> signedIn { me ->
                val ticket = tickets.firstOrNull { it.id == path[2] && it.owner == me.id } ?: return@signedIn error(404, "تیکت یافت نشد")
                when (path.getOrNull(3)) {
                    null -> success(detail(ticket))
                    "reply" -> {
                        if (!ticket.open) return@signedIn envelope("error", "این تیکت بسته شده است", null)
                        ticket.replies += mapOf("author" to me.name, "body" to body?.get("body")?.asString.orEmpty(), "createdAt" to now())
                        success(detail(ticket))
                    }
                    "close" -> {
                        ticket.open = false
                        envelope("success", "تیکت بسته شد", detail(ticket))
                    }
                    else -> error(404, "یافت نشد")
                }
            }
            path == listOf("archive", "music") -> {
                val search = query("search").orEmpty()
                val artist = query("artist")
                var found = seed.musics.filter {
                    (search.isBlank() || it.title.contains(search) || it.artist.contains(search)) && (artist == null || it.artist == artist)
                }
                found = when (query("sortBy")) {
                    "popular" -> found.sortedByDescending { it.plays }
                    "newest" -> found.sortedByDescending { it.releaseDate }
                    else -> found
                }
                json(mapOf("success" to true, "musics" to found.take(query("limit")?.toIntOrNull() ?: 50).map(::music)))
            }
            path == listOf("archive", "music", "categories") -> json(mapOf("success" to true, "categories" to seed.musicCategories))
            path.size == 4 && path[1] == "music" && path[2] == "categories" -> {
                if (seed.musicCategories.none { it.id == path[3] }) return error(404, "دسته یافت نشد")
                json(mapOf("success" to true, "musics" to seed.musics.filter { it.category == path[3] }.map(::music)))
            }
            path == listOf("archive", "artists") -> {
                val artists = seed.musics.map { it.artist }.distinct().take(query("limit")?.toIntOrNull() ?: 50)
                json(mapOf("success" to true, "artists" to artists.mapIndexed { i, name -> mapOf("id" to "a${i + 1}", "name" to name) }))
            }
            path == listOf("archive", "radio") -> json(mapOf("success" to true, "stations" to seed.radio.mapIndexed { i, s ->
                mapOf("name" to s.name, "subtitle" to s.subtitle, "available" to s.available, "streamUrl" to stationUrl(i))
            }))
            path == listOf("archive", "movies") -> {
                val search = query("search").orEmpty()
                val found = seed.movies.filter { search.isBlank() || it.name.contains(search) }
                val page = query("page")?.toIntOrNull() ?: 1
                val size = seed.moviePageSize
                json(mapOf("success" to true, "movies" to found.drop((page - 1) * size).take(size).map(::movie), "hasMore" to (page * size < found.size)))
            }
            path.size == 2 && path[0] == "media" -> MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(silentWav()))
            else -> error(404, "یافت نشد")
        }
    }

    private fun ranked() = seed.users.filter { rankOf(it) != null }.sortedByDescending { it.hours }
    private fun rankOf(user: User) = seed.ranks.lastOrNull { user.hours >= it.minHours }
    private fun rankInfo(user: User, rank: Rank) = mapOf("name" to rank.name, "color" to rank.color, "icon" to rank.icon, "level" to rank.level, "totalHours" to user.hours)
    private fun entry(user: User, position: Int) = rankOf(user)!!.let {
        mapOf("position" to position, "userId" to user.id, "displayName" to user.name, "totalHours" to user.hours, "rankName" to it.name,
            "rankColor" to it.color, "rankIcon" to it.icon, "rankImg" to "", "rankLevel" to it.level)
    }

    private fun lobbyToken(user: User, lobby: Lobby) = ("lt-" + UUID.randomUUID()).also { lobbyTokens[it] = user to lobby }

    private fun now() = "2026-12-%02d %02d:%02d".format(1 + clock / 1440 % 28, clock / 60 % 24, clock++ % 60)

    private fun addTicket(owner: String, title: String, body: String, department: String) =
        Ticket("t${tickets.size + 1}", owner, title, body, department, now()).also { tickets += it }

    private fun departmentName(id: String) = seed.departments.firstOrNull { it.id == id }?.name ?: id
    private fun status(ticket: Ticket) = if (ticket.open) "باز" else "بسته"
    private fun summary(t: Ticket) = mapOf("id" to t.id, "title" to t.title, "status" to status(t), "department" to departmentName(t.department), "createdAt" to t.createdAt)
    private fun detail(t: Ticket) = mapOf("id" to t.id, "title" to t.title, "body" to t.body, "status" to status(t),
        "department" to departmentName(t.department), "open" to t.open, "replies" to t.replies)

    private fun music(t: Track) = mapOf("id" to t.id, "title" to t.title, "artist" to t.artist, "url" to trackUrl(t.id), "plays" to t.plays, "releaseDate" to t.releaseDate)
    private fun movie(t: Title) = mapOf("id" to t.id, "name" to t.name, "type" to t.type, "category" to t.category, "rating" to t.rating,
        "link" to t.seasons.mapIndexed { s, episodes ->
            mapOf("title" to if (t.type == "1") "فصل ${s + 1}" else "", "data" to (1..episodes).map { mapOf("url" to "${baseUrl}media/${t.id}-$s-$it.mp4") })
        })

    /** One second of 8 kHz, 8-bit mono silence. */
    private fun silentWav(): ByteArray {
        val samples = 8000
        val header = Buffer().writeUtf8("RIFF").writeIntLe(36 + samples).writeUtf8("WAVEfmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1)
            .writeIntLe(8000).writeIntLe(8000).writeShortLe(1).writeShortLe(8).writeUtf8("data").writeIntLe(samples)
        return header.readByteArray() + ByteArray(samples) { 0x80.toByte() }
    }

    private fun json(value: Any, code: Int = 200) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(value))
    private fun envelope(status: String, message: String?, data: Any?) = json(mapOf("status" to status, "message" to message, "data" to data))
    private fun success(data: Any) = envelope("success", null, data)
    private fun error(code: Int, message: String) = json(mapOf("status" to "error", "message" to message, "data" to null), code)

    /** The lobby socket: verifies the lobby token it was opened with, then joins, relays chat and keeps the members. */
    private inner class LobbySocket(private val token: String?) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(this@StandInBackend) {
            sockets += webSocket
            if (token in lobbyTokens) send(webSocket, "type" to "verified") else send(webSocket, "type" to "error", "message" to "توکن لابی نامعتبر است")
            Unit
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@StandInBackend) {
            val message = gson.fromJson(text, JsonObject::class.java)
            val (user, lobby) = lobbyTokens[token] ?: return@synchronized
            when (message.get("type")?.asString) {
                "join" -> if (message.get("token")?.asString == token) {
                    lobby.members[webSocket] = user
                    send(webSocket, "type" to "joined", "lobby" to mapOf("code" to lobby.code, "type" to lobby.type, "userId" to user.id))
                    sendMembers(lobby)
                }
                "chat" -> if (webSocket in lobby.members) {
                    lobby.members.keys.forEach { send(it, "type" to "chat", "userId" to user.id, "name" to user.name, "text" to message.get("text").asString) }
                }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            leave(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = leave(webSocket)

        private fun leave(webSocket: WebSocket) = synchronized(this@StandInBackend) {
            sockets -= webSocket
            val lobby = lobbyTokens[token]?.second ?: return@synchronized
            if (lobby.members.remove(webSocket) != null) sendMembers(lobby)
        }

        private fun sendMembers(lobby: Lobby) {
            val users = lobby.members.values.distinctBy { it.id }.map { mapOf("id" to it.id, "name" to it.name) }
            lobby.members.keys.forEach { send(it, "type" to "members", "users" to users) }
        }

        private fun send(webSocket: WebSocket, vararg fields: Pair<String, Any>) = webSocket.send(gson.toJson(mapOf(*fields)))
    }

    private companion object {
        const val TICKET_PAGE = 10
        const val CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}
