// Stand-in backend, part 1 of 2: a small working replacement for the app's backend-for-frontend
// (BFF), for the Spreaker API and for the analytics (Snowplow) collector, which can't be had here.
// An HTTP server on loopback that answers each path the app calls from its own data set
// (StandInData.kt) and its own state (reading lists and gifts per user); access management answers
// "no access" unless a test sets [accessGranted]; the collector keeps each event in the request log.
// Runs and tests point the app at it with the system properties app.bff.url, app.spreaker.url and
// app.snowplow.url (see [pointAppHere]); `main` starts it on its own.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

/**
 * Parses the bundled data set once per instance and answers requests on a loopback HttpServer.
 * handle logs every request, then sends /v2 paths to the Spreaker-style answers and turns away
 * other BFF calls that lack a JWT-shaped, unexpired token. It then routes by path and method.
 * Reading lists and gifts live in concurrent maps keyed by the user that userOf takes from the
 * request body, and they last only as long as the instance. start must come before baseUrl or
 * pointAppHere, because both read the running server's port, which is null before start and after
 * stop.
 */
class StandInBackend(private val port: Int = 0) {

    private val data = Json.parseToJsonElement(STAND_IN_DATA).jsonObject
    private val sections = data.getValue("sections").jsonArray.map { it.jsonObject }
    private val articles = data.getValue("articles").jsonArray.map { it.jsonObject }
        .associateBy { it.int("id") }.toMutableMap()
    private val lastModified = ConcurrentHashMap(articles.mapValues { it.value.str("lastModified") })
    private val readingLists = ConcurrentHashMap<String, MutableMap<Int, Long>>()
    private val gifts = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val shows = CopyOnWriteArrayList(listOf(show()))
    private var server: HttpServer? = null

    /** The paywall's answer for every user; "no access" until a test sets it. */
    @Volatile
    var accessGranted = false

    /** "METHOD path?query" of each request, in arrival order. */
    val requestLog: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(): StandInBackend {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).serving(::handle)
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Points the app's backend, Spreaker and analytics collector URLs at this server. */
    fun pointAppHere(): StandInBackend {
        System.setProperty("app.bff.url", baseUrl)
        System.setProperty("app.spreaker.url", baseUrl)
        System.setProperty("app.snowplow.url", baseUrl)
        return this
    }

    /** Adds a show (with no episodes yet) to the podcast menu item, as the newsroom would. */
    fun addShow(id: Int, title: String) {
        shows += buildJsonObject {
            put("id", id)
            put("title", title)
        }
    }

    /** Gives an article a new last-modified time, as an edit in the newsroom would. */
    fun touchArticle(id: Int, newLastModified: String) {
        lastModified[id] = newLastModified
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.trim('/')
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        requestLog += "$method $path" + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val segments = path.split('/')

        if (segments.first() == "v2") return spreaker(exchange, segments.drop(1))
        if (segments.first() == "images") return exchange.reply(404)
        // The analytics collector's GET endpoint: the event is in the query, kept in the request log.
        if (path == "i" && method == "GET") return exchange.reply(200)
        // Every BFF call carries the app's Firebase ID token.
        if (!validFirebaseToken(exchange.requestHeaders.getFirst("firebaseIdToken"))) return exchange.reply(401)

        when {
            path == "capi/articleMap" && method == "GET" -> exchange.reply(200, articleMap(query, exchange))
            path == "frapi/frontpageMap" && method == "GET" -> exchange.reply(200, frontpageMap(query["frontpageId"].orEmpty()))
            path == "capi/menu" && method == "GET" -> exchange.reply(200, menu())
            path == "jobs" && method == "GET" -> exchange.reply(200, jobAds())
            path == "capi/service" && method == "GET" ->
                servicePage(query["serviceId"]?.firstOrNull())?.let { exchange.reply(200, it) } ?: exchange.reply(404)
            path == "search" && method == "GET" -> exchange.reply(200, search(query))
            path == "accessManagement/userAccessData" && method == "POST" ->
                userOf(body)?.let { exchange.reply(200, accessData(it)) } ?: exchange.reply(401)
            segments.size == 3 && path.startsWith("accessManagement/userSession/") && method == "DELETE" -> exchange.reply(204)
            else -> userRequest(exchange, method, segments, query, userOf(body))
        }
    }

    /** Reading list and gifts: each user has their own. */
    private fun userRequest(exchange: HttpExchange, method: String, segments: List<String>, query: Map<String, List<String>>, user: String?) {
        val known = setOf("readingListEntry", "readingList", "readingListWithPaging", "gift")
        if (segments.first() !in known) return exchange.reply(404)
        if (user == null) return exchange.reply(401)
        val list = readingLists.getOrPut(user) { ConcurrentHashMap() }
        when (segments.first()) {
            "readingListEntry" -> {
                val id = segments.getOrNull(1)?.toIntOrNull() ?: return exchange.reply(400)
                when (method) {
                    "POST" -> if (id in articles) { list[id] = System.currentTimeMillis(); exchange.reply(204) } else exchange.reply(404)
                    "DELETE" -> if (list.remove(id) != null) exchange.reply(204) else exchange.reply(404)
                    "PUT" -> exchange.reply(200, (id in list).toString())
                    else -> exchange.reply(405)
                }
            }
            "readingList" -> if (method == "DELETE") { list.clear(); exchange.reply(204) } else exchange.reply(405)
            "readingListWithPaging" ->
                if (method == "PUT") exchange.reply(200, readingListPage(list, query["offset"]?.firstOrNull()?.toIntOrNull() ?: 0))
                else exchange.reply(405)
            "gift" -> when (method) {
                "PUT" -> exchange.reply(200, giftStatistics(user))
                "POST" -> createGift(exchange, user, query["articleId"]?.firstOrNull()?.toIntOrNull())
                else -> exchange.reply(405)
            }
        }
    }

    // region answers

    /**
     * The requested articles the server has, less those whose last-modified equals the one the
     * app sent for them (a header named by the article id).
     */
    private fun articleMap(query: Map<String, List<String>>, exchange: HttpExchange) = buildJsonObject {
        query["articleId"].orEmpty().mapNotNull { it.toIntOrNull() }.distinct().forEach { id ->
            val article = articles[id] ?: return@forEach
            if (exchange.requestHeaders.getFirst(id.toString()) != lastModified[id]) put(id.toString(), capiArticle(article))
        }
    }.toString()

    private fun frontpageMap(ids: List<String>) = buildJsonObject {
        ids.distinct().forEach { id -> frontpage(id)?.let { put(id, it) } }
    }.toString()

    /**
     * "frontpage": a top zone with the three newest articles, one zone per section, then the most-read zone;
     * "latestNews": every article, newest first; a section id: that section's articles.
     */
    private fun frontpage(id: String): JsonObject? {
        val newest = articles.values.sortedByDescending { it.str("published") }
        val zones = when (id) {
            "frontpage" -> listOf(zone("top", "Top stories", null, newest.take(3))) +
                sections.map { section -> zone(section.str("id"), section.str("title"), section, newest.filter { it.str("section") == section.str("id") }) } +
                zone("mostread", "Most read", null, data.getValue("mostRead").jsonArray.mapNotNull { articles[it.jsonPrimitive.int] }, "most_read")
            "latestNews" -> listOf(zone("latest", "Latest news", null, newest))
            else -> sections.firstOrNull { it.str("id") == id }
                ?.let { section -> listOf(zone(id, section.str("title"), section, newest.filter { it.str("section") == id })) }
                ?: return null
        }
        return buildJsonObject {
            put("zones", JsonArray(zones))
            put("infoTicker", JsonNull)
        }
    }

    private fun zone(identifier: String, title: String, section: JsonObject?, zoneArticles: List<JsonObject>, layout: String = "default") = buildJsonObject {
        put("articles", JsonArray(zoneArticles.map { frapiArticle(it) }))
        put("identifier", identifier)
        put("layout", layout)
        put("title", title)
        put("tracking", JsonNull)
        put("metadata", section?.let {
            buildJsonObject {
                put("headerColor", it.str("headerColor"))
                put("headerFontColor", it.str("headerFontColor"))
            }
        } ?: JsonNull)
    }

    private fun menu() = buildJsonObject {
        put("defaultStartPages", buildJsonObject {
            put("unauthorized", "frontpage")
            put("authorized", "frontpage")
        })
        put("sections", buildJsonArray {
            add(menuItem("frontpage", "Frontpage", "frontpage"))
            sections.forEach { add(menuItem("section", it.str("title"), "https://mediawatch.example/template/section/${it.str("id")}")) }
            servicePages().forEach { add(menuItem("service_page", it.str("title"), it.int("id").toString())) }
            add(buildJsonObject {
                put("type", "podcast_menuitem")
                put("title", "Podcasts")
                put("children", buildJsonArray { shows.forEach { add(menuItem("podcast_show", it.str("title"), it.int("id").toString())) } })
            })
        })
    }.toString()

    private fun menuItem(type: String, title: String, url: String) = buildJsonObject {
        put("type", type)
        put("title", title)
        put("url", url)
    }

    private fun jobAds() = JsonArray(data.getValue("jobAds").jsonArray.map { it.jsonObject }.map { ad ->
        buildJsonObject {
            put("id", ad.int("id"))
            put("title", ad.str("title"))
            put("publishedDate", ad.str("published"))
            put("sponsered", ad.getValue("sponsored").jsonPrimitive.content.toBoolean())
            put("imageUrl", "${baseUrl}images/job-${ad.int("id")}.png")
            put("url", "https://jobs.mediawatch.example/job/${ad.int("id")}")
        }
    }).toString()

    private fun servicePages() = data.getValue("servicePages").jsonArray.map { it.jsonObject }

    private fun servicePage(serviceId: String?) = servicePages().firstOrNull { it.int("id").toString() == serviceId }?.let { page ->
        buildJsonObject {
            put("id", page.int("id"))
            put("homeSectionId", page.str("section").toLong())
            put("homeSectionName", sectionTitle(page.str("section")))
            put("bodyText", page.str("body"))
            put("lastModified", page.str("lastModified"))
        }.toString()
    }

    /**
     * Articles whose title, teaser or body text holds the query (case-insensitive), newest first,
     * paged by offset and rows; next is the query string of the following page, if any.
     */
    private fun search(query: Map<String, List<String>>): String {
        val text = query["query"]?.firstOrNull().orEmpty()
        val offset = query["offset"]?.firstOrNull()?.toIntOrNull() ?: 0
        val rows = query["rows"]?.firstOrNull()?.toIntOrNull() ?: 30
        val hits = articles.values
            .filter { article -> text.isNotBlank() && listOf("title", "teaser", "body").any { article.str(it).replace(Regex("<[^>]*>"), " ").contains(text, ignoreCase = true) } }
            .sortedByDescending { it.str("published") }
        val page = hits.drop(offset).take(rows)
        val next = if (offset + rows < hits.size) "/?query=${java.net.URLEncoder.encode(text, "UTF-8")}&offset=${offset + rows}&rows=$rows" else ""
        return buildJsonObject {
            put("next", next)
            put("offset", offset)
            put("numFound", hits.size)
            put("query", text)
            put("rows", rows)
            put("searchDocs", JsonArray(page.map { article ->
                buildJsonObject {
                    put("publishEpoch", java.time.OffsetDateTime.parse(article.str("published")).toInstant().toEpochMilli())
                    put("homeSectionName", sectionTitle(article.str("section")))
                    put("title", article.str("title"))
                    put("locked", article.getValue("locked").jsonPrimitive.content.toBoolean())
                    put("url", "https://mediawatch.example/content/article/${article.int("id")}")
                    put("teaser", article.str("teaser"))
                }
            }))
        }.toString()
    }

    private fun readingListPage(list: Map<Int, Long>, offset: Int): String {
        val pageSize = 10
        val saved = list.entries.sortedByDescending { it.value }
        return buildJsonObject {
            put("offsetCurrent", offset)
            put("offsetNext", if (offset + pageSize < saved.size) JsonPrimitive(offset + pageSize) else JsonNull)
            put("readingListItems", JsonArray(saved.drop(offset).take(pageSize).mapNotNull { (id, savedAt) ->
                articles[id]?.let { article ->
                    buildJsonObject {
                        put("frapiArticle", frapiArticle(article))
                        put("savedTimeInMillisecondsSinceEpoch", savedAt)
                    }
                }
            }))
        }.toString()
    }

    private fun giftStatistics(user: String): String {
        val given = gifts[user].orEmpty()
        return buildJsonObject {
            put("giftLimit", GIFT_LIMIT)
            put("giftedContent", JsonArray(given))
            put("giftsAvailable", GIFT_LIMIT - given.size)
            put("giftsGiven", given.size)
        }.toString()
    }

    private fun createGift(exchange: HttpExchange, user: String, articleId: Int?) {
        if (articleId == null || articleId !in articles) return exchange.reply(404)
        val given = gifts.getOrPut(user) { CopyOnWriteArrayList() }
        if (given.size >= GIFT_LIMIT) return exchange.reply(403)
        val token = UUID.randomUUID().toString()
        val url = "https://mediawatch.example/article/$articleId.ece?giftToken=$token"
        given += buildJsonObject {
            put("gift", buildJsonObject {
                put("contentId", articleId)
                put("site", "mediawatch")
                put("ssoId", user)
                put("nativeAppTokenUrl", url)
            })
            put("status", buildJsonObject {
                put("giftedDate", java.time.OffsetDateTime.now().toString())
                put("validationCount", 0)
                put("validationToken", token)
            })
        }
        exchange.reply(201, buildJsonObject {
            put("validationToken", token)
            put("nativeAppTokenUrl", url)
        }.toString())
    }

    private fun accessData(user: String) = buildJsonObject {
        put("logOutTheUser", false)
        put("userAccess", buildJsonObject {
            put("hasAccess", accessGranted)
            put("hasIPAccess", false)
            put("hasGiftAccess", accessGranted)
            put("hasJPLokalAccess", false)
            put("hasReadingListAccess", accessGranted)
            put("userSession", buildJsonObject {
                put("hasDeviceLimitBeenReached", false)
                put("userSessionId", "session-$user")
            })
        })
        put("userInfo", buildJsonObject {
            put("emailAddress", JsonNull)
            put("nameOfUser", JsonNull)
            put("ssoId", user)
        })
    }.toString()

    /** Spreaker-style answers: /v2/shows/{id}, /v2/shows/{id}/episodes and /v2/episodes/{id}; the episodes are the first show's. */
    private fun spreaker(exchange: HttpExchange, segments: List<String>) {
        val id = segments.getOrNull(1)?.toIntOrNull()
        val show = shows.firstOrNull { segments[0] == "shows" && it.int("id") == id } ?: show()
        // Spreaker lists each show's own episodes; here only a show equal to the data set's show
        // gets the episodes and any other show gets none. An unknown show id falls back to the
        // data set's show, yet still gets 404 from the id checks below.
        val episodes = data.getValue("podcast").jsonObject.getValue("episodes").jsonArray.map { it.jsonObject }.takeIf { show == show() }.orEmpty()
        val answer = when {
            segments.size == 2 && segments[0] == "shows" && id == show.int("id") -> buildJsonObject {
                put("show", buildJsonObject {
                    put("show_id", show.int("id"))
                    put("title", show.str("title"))
                    put("image_url", "${baseUrl}images/show-${show.int("id")}.png")
                })
            }
            segments.size == 3 && segments[0] == "shows" && segments[2] == "episodes" && id == show.int("id") ->
                buildJsonObject { put("items", JsonArray(episodes.map { spreakerEpisode(it, show) })) }
            segments.size == 2 && segments[0] == "episodes" ->
                episodes.firstOrNull { it.int("id") == id }?.let { buildJsonObject { put("episode", spreakerEpisode(it, show)) } }
            else -> null
        } ?: return exchange.reply(404)
        exchange.reply(200, buildJsonObject { put("response", answer) }.toString())
    }

    private fun spreakerEpisode(episode: JsonObject, show: JsonObject) = buildJsonObject {
        put("episode_id", episode.int("id"))
        put("title", episode.str("title"))
        put("description", episode.str("description"))
        put("published_at", episode.str("published"))
        put("show_id", show.int("id"))
        // Unlike Spreaker's playback_url, this points at this server's audio path, which plays
        // nothing: without a firebaseIdToken header it gets 401, and with a valid one it gets 404
        // from userRequest.
        put("playback_url", "${baseUrl}audio/${episode.int("id")}.mp3")
        put("image_url", "${baseUrl}images/show-${show.int("id")}.png")
        put("duration", episode.getValue("duration").jsonPrimitive.long)
    }

    // endregion

    // region records as the app reads them

    private fun capiArticle(article: JsonObject) = buildJsonObject {
        val id = article.int("id")
        put("id", id)
        put("titles", variants(article.str("frontpageTitle"), article.str("title")))
        put("teasers", variants(article.str("teaser"), article.str("teaser")))
        put("bodyText", article.str("body"))
        put("homeSectionId", article.str("section").toInt())
        put("homeSectionName", sectionTitle(article.str("section")))
        put("metadata", buildJsonObject {
            put("color", sections.first { it.str("id") == article.str("section") }.str("headerColor"))
            put("sectionDisplayName", sectionTitle(article.str("section")))
        })
        put("locked", article.getValue("locked").jsonPrimitive.content.toBoolean())
        put("desktopUrl", articleLink(id))
        put("publishedDate", article.str("published"))
        put("lastModified", lastModified[id])
        put("publishData", buildJsonObject {
            put("authors", buildJsonArray { add(buildJsonObject { put("fullName", article.str("author")) }) })
            put("publishedTime", article.str("published"))
        })
        put("topImages", buildJsonArray {
            add(buildJsonObject {
                put("small", buildJsonObject { put("url", imageUrl(id, "small")) })
                put("big", buildJsonObject { put("url", imageUrl(id, "big")) })
                put("thumb", buildJsonObject { put("url", imageUrl(id, "thumb")) })
                put("imageCaption", article.str("title"))
                put("primary", true)
            })
        })
        listOf("factsBoxes", "reviewBoxes", "quoteBoxes", "toolBoxes", "video", "maerke", "alternativeByline", "updateInfo")
            .forEach { key -> article[key]?.let { put(key, it) } }
        article["inlineImages"]?.let { images ->
            put("inlineImages", JsonArray(images.jsonArray.map { it.jsonObject }.map { image ->
                JsonObject(image + mapOf(
                    "small" to buildJsonObject { put("url", "${baseUrl}images/inline-${image.str("id")}-small.png") },
                    "big" to buildJsonObject { put("url", "${baseUrl}images/inline-${image.str("id")}-big.png") },
                ))
            }))
        }
        article["related"]?.let { related -> put("relatedArticles", JsonArray(related.jsonArray.mapNotNull { articles[it.jsonPrimitive.int]?.let(::relatedArticle) })) }
    }

    /** A related article as the app's ArticleLight reads it. */
    private fun relatedArticle(article: JsonObject) = buildJsonObject {
        put("sectionName", sectionTitle(article.str("section")))
        put("publishedTime", article.str("published"))
        put("title", article.str("title"))
        put("locked", article.getValue("locked").jsonPrimitive.content.toBoolean())
        put("url", articleLink(article.int("id")))
        put("teaser", variants(article.str("teaser"), article.str("teaser")))
        put("desktopUrl", articleLink(article.int("id")))
    }

    /** A teaser with every key the app requires, null where the data set has nothing. */
    private fun frapiArticle(article: JsonObject) = buildJsonObject {
        val id = article.int("id")
        put("authors", buildJsonArray { add(JsonPrimitive(article.str("author"))) })
        put("availableDate", article.str("published"))
        put("expiresDate", JsonNull)
        put("id", id)
        // A teaser whose record says "teaserImage": false comes without an image.
        put("image", if (article["teaserImage"] == JsonPrimitive(false)) JsonNull else buildJsonObject {
            put("nativeAppUrls", buildJsonObject {
                put("aspectWidth", 16)
                put("aspectHeight", 9)
                put("small", imageUrl(id, "small"))
                put("thumb", imageUrl(id, "thumb"))
            })
        })
        put("kicker", article.str("kicker"))
        put("link", articleLink(id))
        put("markers", article["markers"]?.let { given -> JsonObject(MARKER_KEYS.associateWith { given.jsonObject[it] ?: JsonNull }) } ?: JsonNull)
        put("nativeAppDesign", JsonNull)
        put("relatedArticles", JsonNull)
        put("teaser", article.str("teaser"))
        put("title", article.str("frontpageTitle"))
    }

    private fun variants(frontpage: String, default: String) = buildJsonObject {
        put("FRONTPAGE", frontpage)
        put("DEFAULT", default)
    }

    private fun articleLink(id: Int) = "https://mediawatch.example/article/$id.ece"

    private fun imageUrl(id: Int, size: String) = "${baseUrl}images/$id-$size.png"

    private fun sectionTitle(id: String) = sections.firstOrNull { it.str("id") == id }?.str("title").orEmpty()

    private fun show() = data.getValue("podcast").jsonObject.getValue("show").jsonObject

    // endregion

    // region HTTP helpers

    /** A JWT-shaped token (three dot-separated parts) whose payload has not expired. */
    private fun validFirebaseToken(token: String?): Boolean = try {
        val parts = token?.split('.') ?: emptyList()
        // Only the three-part shape and the exp claim are checked, so the signature is never
        // verified; Firebase ID token verification also checks the signature, the issuer and the
        // audience.
        parts.size == 3 && jwtPayload(token!!).getValue("exp").jsonPrimitive.long * 1000 > System.currentTimeMillis()
    } catch (e: Exception) {
        false
    }

    /**
     * The user a request acts for: the subject of the login ID token in the access-management
     * body ({"tokens": {"idToken": ...}}), or the token itself when it is not a JWT.
     */
    private fun userOf(body: String): String? = try {
        val idToken = Json.parseToJsonElement(body).jsonObject.getValue("tokens").jsonObject["idToken"]
            ?.takeIf { it !is JsonNull }?.jsonPrimitive?.content?.takeIf { it.isNotBlank() }
        idToken?.let { token -> runCatching { jwtPayload(token).getValue("sub").jsonPrimitive.content }.getOrDefault(token) }
    } catch (e: Exception) {
        null
    }

    private fun jwtPayload(token: String) =
        Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(token.split('.')[1]))).jsonObject

    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content

    private fun JsonObject.int(key: String) = getValue(key).jsonPrimitive.int

    // endregion

    private companion object {
        const val GIFT_LIMIT = 5

        /** Every key of a teaser's markers; the app requires each, null where the data set has none. */
        val MARKER_KEYS = listOf(
            "blog", "breakingNews", "contentMarketing", "contentSourceFinans", "contentSourceJPBusiness", "contentSourceOpinion",
            "contentSourcePodcast", "contentSourceWatchMedier", "feature", "forSubscribers", "hotStory", "lighthouse",
            "lighthouseLabel", "liveBlog", "opinionKronik", "opinionLeader", "review", "stream", "updatedTime", "watchMedierName",
        )
    }
}

/** Starts the stand-in on the given port (default 8080) until the process ends. */
fun main(args: Array<String>) {
    val backend = StandInBackend(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("Stand-in backend at ${backend.baseUrl} (set -Dapp.bff.url, -Dapp.spreaker.url and -Dapp.snowplow.url to it)")
}
