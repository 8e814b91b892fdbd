// Stand-in for the app's backend, used by the start command and the tests: serves the endpoints of
// services/api/ApiService.kt over HTTP on 127.0.0.1 (okhttp3 MockWebServer), working on StubStore.
// Seeded users: supervisor@hotel.test and housekeeper@hotel.test, password "secret".
package com.nortevio.original.stub

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubBackend(seedResource: String = "stub-seed.json") {
    val store = StubStore(seedResource)
    val server = MockWebServer()
    private var baseUrl = ""

    /** Starts on a free port of 127.0.0.1 and returns the base URL (ending in "/"). */
    fun start(): String {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(store) { route(request) }
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}/"
        return baseUrl
    }

    fun shutdown() = server.shutdown()

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl
        val path = url.pathSegments().joinToString("/")
        val token = r.getHeader("Authorization")?.removePrefix("Bearer")?.trim() ?: ""
        when ("${r.method} $path") {
            "POST v2/login" -> return store.login(body(r).asJsonObject)?.let { ok(it, "Signed in") }
                ?: error(400, "Wrong email or password")
            "POST v2/logout" -> { store.tokens.remove(token); return ok(JsonPrimitive("ok"), "Signed out") }
        }
        if (r.method == "GET" && path.startsWith("images/")) return store.images[path.removePrefix("images/")]
            ?.let { MockResponse().setHeader("Content-Type", it.first).setBody(Buffer().write(it.second)) }
            ?: error(404, "Not found")
        val userId = store.tokens[token] ?: return error(401, "Session expired, please sign in again")
        val id = url.pathSegments().last().toIntOrNull() ?: 0
        val query = { key: String -> url.queryParameter(key) }
        val result: JsonElement? = when ("${r.method} ${path.replace(Regex("/\\d+$"), "/{id}")}") {
            "GET v2/task" -> store.listTasks(query)
            "POST v2/task" -> store.createTask(body(r).asJsonObject, userId)
            "GET v2/task/{id}" -> store.taskJson(id)
            "PUT v2/task/{id}" -> store.replaceTask(id, body(r).asJsonObject, userId)
            "PATCH v2/task/{id}" -> store.patchTask(id, body(r).asJsonArray, userId)
            "GET v2/user" -> store.listUsers(query)
            "PATCH v2/user/{id}" -> store.patchUser(id, body(r).asJsonArray)
            "GET v2/facility" -> store.listFacilities(query)
            "GET v2/product_type" -> store.listProductTypes()
            "POST v2/upload/image" -> return upload(r)
            else -> null
        }
        return result?.let { ok(it) } ?: error(404, "Not found")
    }

    /** Keeps the multipart request's file part; the answer is a bare Image, {"image_url": ...}. */
    private fun upload(r: RecordedRequest): MockResponse {
        val bytes = r.body.readByteArray()
        val boundary = ("--" + r.getHeader("Content-Type")!!.substringAfter("boundary=").trim('"')).toByteArray()
        var at = bytes.find(boundary, 0)
        while (at >= 0) {
            val start = at + boundary.size + 2
            val next = bytes.find(boundary, start)
            if (next < 0) break
            val part = bytes.copyOfRange(start, next - 2)
            val split = part.find("\r\n\r\n".toByteArray(), 0)
            val head = String(part, 0, split)
            if ("filename=" in head) {
                val type = Regex("(?i)content-type: *(\\S+)").find(head)?.groupValues?.get(1) ?: "image/*"
                val name = store.saveImage(part.copyOfRange(split + 4, part.size), type,
                    head.substringAfter("filename=\"").substringBefore('"'))
                return json(200, JsonObject().apply { addProperty("image_url", baseUrl + "images/" + name) })
            }
            at = next
        }
        return error(400, "No image in the request")
    }

    private fun ByteArray.find(pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..size - pattern.size) {
            for (j in pattern.indices) if (this[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun body(r: RecordedRequest): JsonElement = JsonParser.parseString(r.body.readUtf8())

    /** The app's ApiResponse envelope: {"result": ..., "message": ...}. */
    private fun ok(result: JsonElement, message: String = "") =
        json(200, JsonObject().apply { add("result", result); addProperty("message", message) })

    private fun error(code: Int, message: String) = json(code, JsonObject().apply { addProperty("message", message) })

    private fun json(code: Int, body: JsonObject) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())
}
