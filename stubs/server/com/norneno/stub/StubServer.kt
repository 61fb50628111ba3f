// Stand-in for the app's server, which cannot be had: see the class comment below.
package com.norneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.math.abs
import kotlin.random.Random

/**
 * STAND-IN for the app's server (`https://<zone>.api-server.example/api/main/v17/`), which cannot
 * be had: a small HTTP server on 127.0.0.1 that keeps its state in memory, seeded from
 * `stubs/server/seed.json` (read by path from the project dir). It serves the endpoints the app's
 * jobs call, checks what it receives and answers from what it stored; errors are HTTP 200 with
 * `error_code`/`error_message`/`error_data` (codes of domain/exception/Exceptions.kt).
 *
 * In a test: `@get:Rule val server = StubServer()` starts it before each test and points the app
 * at it through the system property `api.server` (read by HttpClientProvider); after the test it
 * stops and the property is cleared. The read-only accessors below give what it stored.
 */
class StubServer(seedPath: String = "stubs/server/seed.json") : ExternalResource() {

    /** One request as received: the route is the path after ".../v17/", without the end slash. */
    class Recorded(val method: String, val route: String, val query: Map<String, String>,
                   val headers: Map<String, String>, val body: String)

    class Candidate(val vacancyId: String, val name: String, val phone: String, val email: String?,
                    val message: String?, val messengers: Set<String>, val fileName: String?, val file: ByteArray)

    class Client(val phone: String, val fields: MutableMap<String, String>, val codeDelivery: String,
                 val referralCode: String)

    class Address(val id: Int, val phone: String, var body: JsonObject)

    /** An order as received ([body]); status placed, failed, pending (awaiting payment) or paid. */
    class Order(val id: Int, val body: JsonObject, var status: String, val paymentId: Int?) {
        var paReq: String? = null
    }

    private class Fail(val code: Int, message: String, val data: JsonElement? = null) : Exception(message)

    private class Reply(val code: Int, val type: String, val body: String, val location: String? = null)

    private val seed = JsonParser().parse(File(seedPath).readText()).asJsonObject
    private var http: HttpServer? = null

    /** While true, connections are dropped unanswered, as with no network. */
    @Volatile var offline = false

    private val requests = mutableListOf<Recorded>()
    private val candidates = mutableListOf<Candidate>()
    private val clients = linkedMapOf<String, Client>()
    private val sessions = mutableMapOf<String, String>() // session -> client phone ("" when none)
    private val outbox = mutableMapOf<String, String>() // phone -> code last sent
    private val codeTimes = mutableMapOf<String, Long>() // phone -> time of the last code request
    private val addresses = mutableListOf<Address>()
    private val favorites = mutableMapOf<String, MutableList<Int>>()
    private val favoriteUpdates = mutableMapOf<String, Int>()
    private val orders = mutableListOf<Order>()
    private var nextId = 100

    init {
        seed.getAsJsonArray("clients").forEach { element ->
            val c = element.asJsonObject
            val phone = c.str("phone")!!
            clients[phone] = Client(phone, c.getAsJsonObject("fields").toMap(), c.str("code_delivery") ?: "sms",
                c.str("referral_code")!!)
            c.str("session")?.let { sessions[it] = phone }
            c.getAsJsonArray("addresses")?.forEach { addresses += Address(it.asJsonObject.get("id").asInt, phone, it.asJsonObject) }
        }
    }

    // region === Start and stop ===

    /** Starts on an ephemeral port of 127.0.0.1 and returns the port. */
    fun start(): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { handle(it) }
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The server's root, e.g. "http://127.0.0.1:8123/". */
    val url: String
        get() = "http://127.0.0.1:${http!!.address.port}/"

    override fun before() {
        start()
        System.setProperty("api.server", url)
    }

    override fun after() {
        stop()
        System.clearProperty("api.server")
    }
    // endregion

    // region === What the server stored, for tests ===

    @Synchronized fun requests(route: String? = null) = requests.filter { route == null || it.route == route }
    @Synchronized fun candidates() = candidates.toList()
    @Synchronized fun orders() = orders.toList()
    @Synchronized fun addresses(phone: String) = addresses.filter { it.phone == phone }
    @Synchronized fun client(phone: String) = clients[phone]
    @Synchronized fun sentCode(phone: String) = outbox[phone]
    @Synchronized fun favorites(session: String) = favorites[session].orEmpty().toList()
    @Synchronized fun favoriteUpdates(session: String) = favoriteUpdates[session] ?: 0

    /** A new session signed in as the client with [phone] (a new client when none). */
    @Synchronized fun newSession(phone: String): String {
        clients.getOrPut(phone) { Client(phone, mutableMapOf(), "sms", "REF" + phone.takeLast(4)) }
        return UUID.randomUUID().toString().also { sessions[it] = phone }
    }

    /** Stores [ids] as the favourites of [session], making the session known. */
    @Synchronized fun seedFavorites(session: String, ids: List<Int>) {
        sessions.putIfAbsent(session, "")
        favorites[session] = ids.toMutableList()
    }
    // endregion

    private fun handle(exchange: HttpExchange) {
        if (offline) {
            exchange.close()
            return
        }
        val body = exchange.requestBody.readBytes()
        val path = exchange.requestURI.path
        val route = path.substringAfter("/v17/", path.removePrefix("/")).trimEnd('/')
        val query = parseForm(exchange.requestURI.rawQuery)
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val reply = synchronized(this) {
            val request = Recorded(exchange.requestMethod, route, query, headers, String(body))
            requests += request
            try {
                dispatch(request, body)
            } catch (e: Fail) {
                json(JsonObject().apply {
                    addProperty("error_code", e.code)
                    addProperty("error_message", e.message)
                    e.data?.let { add("error_data", it) }
                })
            } catch (e: RuntimeException) {
                json(JsonObject().apply { addProperty("error_code", 5); addProperty("error_message", "Bad request: $e") })
            }
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.type)
        reply.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(r: Recorded, body: ByteArray): Reply {
        val session = r.headers["session"]
        return when ("${r.method} ${r.route} ${r.query["action"].orEmpty()}".trim()) {
            "GET firm/vacancies" -> ok { add("vacancies", seed["vacancies"]) }
            "POST firm/vacancies new_candidate" -> newCandidate(r, body)
            "GET client/application settings" -> ok {
                add("regional_settings", seed["regional_settings"])
                add("facebook", seed["facebook"])
            }
            "GET firm/locations" -> ok { add("countries", seed["countries"]) }
            "POST client" -> signIn(json(body), checkSession(session))
            "POST client/address" -> saveAddress(json(body), clientOf(checkSession(session)))
            "GET client/favorite_items" -> ok { favorites[knownSession(session)]?.let { add("favorite_ids", ids(it)) } }
            "POST client/favorite_items" -> updateFavorites(json(body), knownSession(session))
            "POST firm/order" -> sendOrder(json(body), r.headers["city-id"])
            "POST payment" -> payment(json(body), r.headers["city-id"], "http://${r.headers["host"]}/api/main/v17/")
            "GET payments" -> paymentPage(r.query["transaction_id"])
            "POST payments" -> cardPayment(r.query["transaction_id"], parseForm(r.body))
            "POST payments/3ds" -> threeDsPage(parseForm(r.body))
            "POST payments/3ds/complete" -> threeDsComplete(parseForm(r.body))
            else -> Reply(404, "text/plain", "No such endpoint: ${r.method} ${r.route}")
        }
    }

    // region === Vacancies ===

    /** Stores a candidate; an unknown vacancy, a missing name or phone, or no file → "failed". */
    private fun newCandidate(r: Recorded, body: ByteArray): Reply {
        val q = r.query
        val file = multipart(r.headers["content-type"].orEmpty(), body).firstOrNull { it.first.contains("name=\"file\"") }
        val known = seed.getAsJsonArray("vacancies").any { it.asJsonObject.str("id") == q["vacancy_id"] }
        if (!known || q["name"].isNullOrBlank() || q["phone"].isNullOrBlank() || file == null) return ok { addProperty("status", "failed") }
        val messengers = listOf("telegram", "whatsapp", "viber", "facebook").filter { q["messenger_$it"] == "1" || q["messenger_$it"] == "true" }
        candidates += Candidate(q["vacancy_id"]!!, q["name"]!!, q["phone"]!!, q["email"], q["message"], messengers.toSet(),
            Regex("filename=\"([^\"]*)\"").find(file.first)?.groupValues?.get(1), file.second)
        return ok { addProperty("status", "ok") }
    }

    /** The parts of a multipart body: each part's headers and bytes. */
    private fun multipart(contentType: String, body: ByteArray): List<Pair<String, ByteArray>> {
        val boundary = "--" + contentType.substringAfter("boundary=", "").trim('"').ifEmpty { return emptyList() }
        return String(body, Charsets.ISO_8859_1).split(boundary).drop(1).filter { !it.startsWith("--") }.map {
            it.substringBefore("\r\n\r\n") to it.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }
    // endregion

    // region === Clients ===

    /** A session the server did not give → 1. */
    private fun checkSession(session: String?): String? {
        if (session != null && session !in sessions) throw Fail(1, "Session is not valid")
        return session
    }

    private fun knownSession(session: String?): String =
        session?.takeIf { it in sessions } ?: throw Fail(1, "Session is not valid")

    private fun clientOf(session: String?): Client =
        session?.let { clients[sessions[it]] } ?: throw Fail(1, "Sign in first")

    /**
     * Without a code: checks captcha, phone, referral code and the interval, then answers at once
     * for a session of this client, or sends a code (a call for a new client lacking fields, who
     * gets 23). With a code: checks it and the new client's fields, and opens a session.
     */
    private fun signIn(b: JsonObject, session: String?): Reply {
        val phone = b.str("phone").orEmpty().filter { it.isDigit() }
        val fields = b.getAsJsonObject("fields")?.toMap() ?: mutableMapOf()
        val referral = b.str("referral_code")?.takeIf { it.isNotEmpty() }
        var client = clients[phone]
        val code = b.str("code")
        if (code.isNullOrEmpty()) {
            val captcha = b.str("captcha")
            if (captcha.isNullOrEmpty()) throw Fail(20, "Solve the captcha")
            if (captcha != seed.str("captcha")) throw Fail(19, "Wrong captcha")
            if (phone.length !in 10..15) throw Fail(18, "Incorrect phone")
            if (referral != null && clients.values.none { it.referralCode == referral }) throw Fail(21, "Unknown referral code")
            if (referral != null && client != null) throw Fail(22, "A referral code is only for new clients")
            val left = 60 - (System.currentTimeMillis() - (codeTimes[phone] ?: 0L)) / 1000
            if (left > 0) throw Fail(14, "Too many attempts. Repeat in $left s")
            if (client != null && session != null && sessions[session] == phone) return sessionReply(session, false, false)
            codeTimes[phone] = System.currentTimeMillis()
            outbox[phone] = String.format("%04d", Random.nextInt(10000))
            if (client == null) missingFields(fields)?.let { throw Fail(23, "Fill in the fields", it) }
            return sessionReply(null, true, client?.codeDelivery == "call")
        }
        if (outbox[phone] != code) throw Fail(99, "Wrong code")
        if (client == null) {
            missingFields(fields)?.let { throw Fail(23, "Fill in the fields", it) }
            client = Client(phone, fields, "sms", "REF" + phone.takeLast(4))
            clients[phone] = client
        } else {
            client.fields.putAll(fields)
        }
        outbox.remove(phone)
        return sessionReply(UUID.randomUUID().toString().also { sessions[it] = phone }, false, false)
    }

    /** Field error data for the required PERSONAL fields (but the phone) missing in [fields]. */
    private fun missingFields(fields: Map<String, String>): JsonObject? {
        val missing = requiredFields("personal").filter { it.first != "phone" && fields[it.first].isNullOrBlank() }
        if (missing.isEmpty()) return null
        return fieldError(missing)
    }

    private fun sessionReply(id: String?, sms: Boolean, call: Boolean) = ok {
        add("session", JsonObject().apply {
            addProperty("id", id)
            addProperty("sms_send", sms)
            addProperty("call_waiting", call)
        })
    }

    /** Saves a new address of the client or updates one of theirs. */
    private fun saveAddress(b: JsonObject, client: Client): Reply {
        val fields = b.getAsJsonObject("fields")?.toMap() ?: mutableMapOf()
        val missing = requiredFields("address").filter { fields[it.first].isNullOrBlank() }
        if (missing.isNotEmpty()) throw Fail(23, "Fill in the address", fieldError(missing))
        val id = b.get("id")?.takeUnless { it.isJsonNull }?.asInt
        val address = if (id == null) Address(nextId++, client.phone, b).also { addresses += it }
            else addresses.firstOrNull { it.id == id && it.phone == client.phone } ?: throw Fail(7, "No such address")
        address.body = b.deepCopy().apply { addProperty("id", address.id) }
        return ok { addProperty("address_id", address.id) }
    }

    private fun requiredFields(group: String) = seed.getAsJsonObject("regional_settings").getAsJsonArray("fields")
        .map { it.asJsonObject }.filter { it.str("group") == group && it.get("required").asBoolean }
        .map { it.str("name")!! to "Enter ${it.str("title")}" }

    private fun fieldError(missing: List<Pair<String, String>>) = JsonObject().apply {
        addProperty("message", "Fill in the fields")
        add("fields", JsonObject().apply { missing.forEach { addProperty(it.first, it.second) } })
    }

    /** Applies the add/delete difference the app sends to the session's favourites. */
    private fun updateFavorites(b: JsonObject, session: String): Reply {
        if (b.str("action") != "update" || (b.get("chain_id")?.asInt ?: 0) <= 0) throw Fail(5, "Bad favourites update")
        val items = b.getAsJsonObject("items") ?: throw Fail(5, "No items")
        val list = favorites.getOrPut(session) { mutableListOf() }
        items.getAsJsonArray("add")?.forEach { if (it.asInt !in list) list += it.asInt }
        items.getAsJsonArray("delete")?.forEach { list.remove(it.asInt) }
        favoriteUpdates[session] = (favoriteUpdates[session] ?: 0) + 1
        return ok {
            addProperty("status", "ok")
            add("favorite_ids", ids(list))
        }
    }
    // endregion

    // region === Orders and payments ===

    /**
     * Checks an order and stores it. A delivery order below the district's least sum is stored
     * as failed.
     */
    private fun placeOrder(b: JsonObject, headerCity: String?, status: String, paymentId: Int?): Order {
        val items = b.get("items")
        if (items == null || items.isJsonNull || (items.isJsonArray && items.asJsonArray.size() == 0)) throw Fail(17, "The cart is empty")
        if (!items.isJsonArray) throw Fail(11, "The cart is not an array")
        val total = items.asJsonArray.sumOf {
            val item = it.asJsonObject
            val count = item.get("count")?.asInt ?: 0
            val price = item.get("price")?.asDouble ?: -1.0
            if (item.get("food_id") == null || count < 1 || price < 0) throw Fail(7, "Bad item: $item")
            count * price
        }
        if (abs(total - (b.get("sum")?.asDouble ?: -1.0)) > 0.005) throw Fail(5, "The sum does not match the items ($total)")
        val client = b.getAsJsonObject("client")?.toMap() ?: mutableMapOf()
        val missing = requiredFields("personal").filter { client[it.first].isNullOrBlank() }
        if (missing.isNotEmpty()) throw Fail(23, "Fill in the fields", fieldError(missing))
        val cityId = b.get("city_id")?.asInt ?: headerCity?.toIntOrNull()
        val city = cities().firstOrNull { it.get("id").asInt == cityId } ?: throw Fail(8, "Unknown city")
        var result = status
        if (b.str("delivery_type") == "pickup") {
            val id = b.get("pickup_address_id")?.asInt
            city.getAsJsonArray("pickup_addresses")?.firstOrNull { it.asJsonObject.get("id").asInt == id }
                ?: throw Fail(8, "Unknown pickup point")
        } else {
            val id = b.get("district_id")?.asInt
            val district = city.getAsJsonArray("districts").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == id }
                ?: throw Fail(8, "Unknown district")
            if ((b.getAsJsonObject("address")?.getAsJsonObject("fields")?.size() ?: 0) == 0) throw Fail(5, "No address")
            if (total < district.getAsJsonObject("delivery_info").get("min_sum").asDouble) result = "failed"
        }
        return Order(nextId++, b, result, paymentId.takeIf { result != "failed" }).also { orders += it }
    }

    private fun cities() = seed.getAsJsonArray("countries").flatMap { it.asJsonObject.getAsJsonArray("cities") }.map { it.asJsonObject }

    /** How the result message reads: a client with an earlier order is a permanent one. */
    private fun settings(order: Order, prepaid: Boolean) = JsonObject().apply {
        val phone = order.body.getAsJsonObject("client")?.str("phone")
        addProperty("permanent_client", orders.any {
            it !== order && it.status != "failed" && it.body.getAsJsonObject("client")?.str("phone") == phone
        })
        addProperty("prepayment_order", prepaid)
        val cityId = order.body.get("city_id")?.asInt
        addProperty("minutes", cities().firstOrNull { it.get("id").asInt == cityId }?.get("callback_minutes")?.asInt ?: 15)
    }

    private fun sendOrder(b: JsonObject, headerCity: String?): Reply {
        val order = placeOrder(b, headerCity, "placed", null)
        if (order.status == "failed") return ok { addProperty("status", "failed") }
        return ok {
            addProperty("status", "ok")
            addProperty("order_id", order.id)
            add("settings", settings(order, false))
        }
    }

    /**
     * A card order gets a payment id for the payments page. A Google Pay token (here the JSON
     * {"card": "<number>"}) is charged at once: the seed's sandbox cards need 3-D Secure or are
     * declined, others pay.
     */
    private fun payment(b: JsonObject, headerCity: String?, root: String): Reply {
        val back = b.getAsJsonObject("url_back")
        if (back?.str("success").isNullOrEmpty() || back?.str("failure").isNullOrEmpty()) throw Fail(5, "No url_back")
        val token = b.str("encrypted_data")
        val order = placeOrder(b, headerCity, "pending", nextId + 1000)
        if (order.status == "failed") return ok { addProperty("status", "failed") }
        if (token == null) return ok { addProperty("payment_id", order.paymentId) }
        val card = try { JsonParser().parse(token).asJsonObject.str("card") } catch (e: RuntimeException) { null }
        return when (cardResult(card)) {
            "paid" -> {
                order.status = "paid"
                ok { addProperty("paid", true); add("settings", settings(order, true)) }
            }
            "3ds" -> {
                order.paReq = UUID.randomUUID().toString()
                ok {
                    add("web_payment", JsonObject().apply {
                        addProperty("url", root + "payments/3ds/")
                        add("params", JsonObject().apply {
                            addProperty("PaReq", order.paReq)
                            addProperty("MD", order.paymentId.toString())
                            addProperty("TermUrl", root + "payments/3ds/complete/")
                        })
                    })
                }
            }
            else -> {
                order.status = "failed"
                ok { addProperty("status", "failed") }
            }
        }
    }

    private fun cardResult(card: String?): String {
        val cards = seed.getAsJsonObject("cards")
        return when {
            card == null || !card.matches(Regex("\\d{16}")) || card == cards.str("declined") -> "failed"
            card == cards.str("three_ds") -> "3ds"
            else -> "paid"
        }
    }

    private fun pending(paymentId: String?) = orders.firstOrNull { it.paymentId?.toString() == paymentId && it.status == "pending" }

    private fun paymentPage(paymentId: String?): Reply {
        val order = pending(paymentId) ?: return Reply(404, "text/html", "<html><body>Unknown payment</body></html>")
        return html("<p>Order ${order.id}: ${order.body.get("sum").asString}</p>" +
            "<form method=\"post\" action=\"?transaction_id=$paymentId\"><input name=\"card\"/><button>Pay</button></form>")
    }

    /** The card entered on the payments page pays the order or not; back to the order's URL. */
    private fun cardPayment(paymentId: String?, form: Map<String, String>): Reply {
        val order = pending(paymentId) ?: return Reply(404, "text/html", "<html><body>Unknown payment</body></html>")
        return finish(order, cardResult(form["card"]) != "failed")
    }

    private fun finish(order: Order, paid: Boolean): Reply {
        order.status = if (paid) "paid" else "failed"
        val back = order.body.getAsJsonObject("url_back").str(if (paid) "success" else "failure")
        return Reply(302, "text/html", "", back)
    }

    /** The bank's 3-D Secure page: confirm or cancel, posted back to the TermUrl. */
    private fun threeDsPage(form: Map<String, String>): Reply {
        val order = pending(form["MD"])?.takeIf { it.paReq != null && it.paReq == form["PaReq"] }
            ?: return Reply(404, "text/html", "<html><body>Unknown payment</body></html>")
        fun button(title: String, paRes: String) = "<form method=\"post\" action=\"${form["TermUrl"]}\">" +
            "<input type=\"hidden\" name=\"MD\" value=\"${order.paymentId}\"/>" +
            "<input type=\"hidden\" name=\"PaRes\" value=\"$paRes\"/><button>$title</button></form>"
        return html(button("Confirm", "Y" + order.paReq) + button("Cancel", "N"))
    }

    private fun threeDsComplete(form: Map<String, String>): Reply {
        val order = pending(form["MD"]) ?: return Reply(404, "text/html", "<html><body>Unknown payment</body></html>")
        return finish(order, form["PaRes"] == "Y" + order.paReq)
    }
    // endregion

    private fun json(body: ByteArray): JsonObject = JsonParser().parse(String(body)).asJsonObject

    private fun ok(fill: JsonObject.() -> Unit) = json(JsonObject().apply { addProperty("error_code", 0); fill() })

    private fun json(o: JsonObject) = Reply(200, "application/json; charset=utf-8", o.toString())

    private fun html(content: String) = Reply(200, "text/html; charset=utf-8", "<html><body>$content</body></html>")

    private fun ids(list: List<Int>?) = JsonArray().apply { list.orEmpty().forEach { add(it) } }

    private fun parseForm(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.toMap(): MutableMap<String, String> =
        entrySet().filter { !it.value.isJsonNull }.associate { it.key to it.value.asString }.toMutableMap()
}
