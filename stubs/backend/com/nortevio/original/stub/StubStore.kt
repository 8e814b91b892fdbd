// Stand-in for the app's backend, used by the start command and the tests: the in-memory store
// behind StubBackend, seeded from stubs/data/stub-seed.json (supervisor@hotel.test and
// housekeeper@hotel.test, password "secret"; the seed keeps its md5, which is what the app sends).
package com.nortevio.original.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.nortevio.original.model.Task
import com.nortevio.original.model.User
import com.nortevio.original.utils.DateUtil
import com.nortevio.original.utils.gson.GsonProvider
import java.util.Calendar
import java.util.TreeMap
import java.util.UUID

class StubStore(seedResource: String = "stub-seed.json") {
    /** Raw records by id, as the app's JSON field names have them. */
    val users = TreeMap<Int, JsonObject>()
    val facilities = TreeMap<Int, JsonObject>()
    val productTypes = TreeMap<Int, JsonObject>()
    val tasks = TreeMap<Int, JsonObject>()
    /** Bearer token -> user id. */
    val tokens = HashMap<String, Int>()
    /** Uploaded images by file name: content type and bytes. */
    val images = HashMap<String, Pair<String, ByteArray>>()
    private val modules = TreeMap<Int, JsonObject>()
    private val guidelines: JsonObject

    init {
        val text = javaClass.classLoader.getResourceAsStream(seedResource)!!.reader().readText()
        val seed = resolveDays(JsonParser.parseString(text)).asJsonObject
        load(seed, "users", users)
        load(seed, "facilities", facilities)
        load(seed, "product_types", productTypes)
        load(seed, "tasks", tasks)
        guidelines = seed.getAsJsonObject("guidelines")
        users.values.forEach { u -> u.obj("role")?.getAsJsonArray("modules")?.forEach { modules[it.id()] = it.asJsonObject } }
        tasks.values.forEach { t -> seedTask(t) }
    }

    /** The app's model of a stored task or user, as a response would give it. */
    fun task(id: Int): Task? = tasks[id]?.let { GsonProvider.createGson().fromJson(taskView(it), Task::class.java) }
    fun user(id: Int): User? = users[id]?.let { GsonProvider.createGson().fromJson(userView(it), User::class.java) }

    fun login(body: JsonObject): JsonObject? {
        val user = users.values.firstOrNull {
            it.str("email").equals(body.str("email").trim(), true) && it.str("password") == body.str("password")
        } ?: return null
        if (body.str("fcm_token").isNotEmpty()) user.addProperty("fcm_token", body.str("fcm_token"))
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id()
        return userView(user).apply { addProperty("token", token) }
    }

    fun listTasks(query: (String) -> String?): JsonArray {
        val progress = query("progress")?.split(",")
        val assigned = query("assigned_user_id")?.toInt()
        val creator = query("creator_user_id")?.toInt()
        val priority = query("priority")?.toBoolean()
        val date = query("date")
        return page(tasks, query, ::taskView) { t ->
            (progress == null || t.str("progress") in progress) &&
                (assigned == null || t.obj("assignment")?.obj("user")?.id() == assigned) &&
                (creator == null || t.obj("creator")?.id() == creator) &&
                (priority == null || t.get("priority")?.asBoolean ?: false == priority) &&
                (date == null || localDay(t.obj("assignment")?.str("schedule")) == date)
        }
    }

    fun taskJson(id: Int): JsonObject? = tasks[id]?.let(::taskView)

    fun createTask(body: JsonObject, userId: Int): JsonObject {
        val id = (tasks.keys.maxOrNull() ?: 0) + 1
        if (body.str("progress").isEmpty()) body.addProperty("progress", "wait")
        if (body.str("create_time").isEmpty()) body.addProperty("create_time", DateUtil.currentTimestamp())
        if (body.obj("creator")?.id() ?: 0 == 0) body.add("creator", JsonObject().apply { addProperty("id", userId) })
        return taskView(save(id, null, body, userId))
    }

    fun replaceTask(id: Int, body: JsonObject, userId: Int): JsonObject? =
        tasks[id]?.let { taskView(save(id, it, body, userId)) }

    fun patchTask(id: Int, ops: JsonArray, userId: Int): JsonObject? =
        tasks[id]?.let { taskView(save(id, it, applyPatch(it.deepCopy(), ops), userId)) }

    fun listUsers(query: (String) -> String?): JsonArray {
        val offDuty = query("off_duty")?.toBoolean()
        return page(users, query, ::userView) { offDuty == null || it.get("off_duty")?.asBoolean ?: false == offDuty }
    }

    fun patchUser(id: Int, ops: JsonArray): JsonObject? = users[id]?.let { userView(applyPatch(it, ops)) }

    fun listFacilities(query: (String) -> String?): JsonArray = page(facilities, query, ::seatView) { true }

    fun listProductTypes(): JsonArray = JsonArray().apply { productTypes.values.forEach { add(it.deepCopy()) } }

    /** Keeps an uploaded image and returns the file name it is served under. */
    fun saveImage(bytes: ByteArray, type: String, fileName: String): String {
        val ext = fileName.substringAfterLast('.', "jpg").lowercase()
        val name = "${images.size + 1}.$ext"
        images[name] = type.replace("*", if (ext == "png") "png" else "jpeg") to bytes
        return name
    }

    /**
     * Stores a task; a change of progress (or a new progress-log entry sent along) appends one entry,
     * stamped with the user and time; the stored log is kept, whatever log the app sends.
     * A task sent without guidelines gets its product type's (the make-up-room checklist).
     */
    private fun save(id: Int, old: JsonObject?, task: JsonObject, userId: Int): JsonObject {
        task.addProperty("id", id)
        if ((task.get("guidelines") as? JsonArray)?.size() ?: 0 == 0) task.add("guidelines", guidelinesFor(task) ?: JsonArray())
        val log = old?.get("progress_log") as? JsonArray ?: JsonArray()
        // An entry the app adds itself (note, image URLs) has no create_time yet.
        val extra = (task.get("progress_log") as? JsonArray)?.lastOrNull { (it as JsonObject).str("create_time").isEmpty() } as JsonObject?
        if (old != null && (extra != null || task.str("progress") != old.str("progress"))) {
            log.add(logEntry(task.str("progress"), userId, DateUtil.currentTimestamp(), extra ?: JsonObject()))
        }
        task.add("progress_log", log)
        tasks[id] = task
        return task
    }

    private fun logEntry(progress: String, userId: Int, time: String, entry: JsonObject) = entry.apply {
        addProperty("progress", progress)
        add("user", users[userId]?.let(::userView))
        addProperty("create_time", time)
        if (!has("note")) addProperty("note", "")
        if (!has("image_urls")) add("image_urls", JsonArray())
    }

    /** JSON-Patch add/replace/remove on a JSON-Pointer path ("-" appends to an array). */
    private fun applyPatch(target: JsonObject, ops: JsonArray): JsonObject {
        // Ops are applied one by one straight onto target, so unlike RFC 6902 JSON Patch, an op
        // that throws leaves the earlier ones applied; only remove is told apart, and any other
        // op, move, copy and test included, writes value.
        ops.forEach { e ->
            val op = e.asJsonObject
            // The path is split on "/" without turning ~1 and ~0 back into "/" and "~", as JSON
            // Pointer would.
            val keys = op.str("path").trim('/').split('/')
            var node: JsonElement = target
            // A missing object member on the way is created as an empty object, where JSON Patch
            // requires the parent to exist.
            keys.dropLast(1).forEach { k ->
                node = if (node is JsonArray) (node as JsonArray)[k.toInt()]
                else (node as JsonObject).run { get(k) ?: JsonObject().also { add(k, it) } }
            }
            val last = keys.last()
            val value = op.get("value")
            val parent = node
            when {
                parent is JsonArray && last == "-" -> parent.add(value)
                parent is JsonArray && op.str("op") == "remove" -> parent.remove(last.toInt())
                // An add at an array index overwrites that element, where JSON Patch inserts
                // before it.
                parent is JsonArray -> parent[last.toInt()] = value
                // In the last branch, a replace of an absent member adds it, where JSON Patch
                // requires the member to exist.
                op.str("op") == "remove" -> (parent as JsonObject).remove(last)
                else -> (parent as JsonObject).add(last, value)
            }
        }
        return target
    }

    /** Records with id > cursor, in id order, at most num (default 100). */
    private fun page(table: TreeMap<Int, JsonObject>, query: (String) -> String?, view: (JsonObject) -> JsonObject, keep: (JsonObject) -> Boolean) =
        JsonArray().apply {
            table.tailMap(query("cursor")?.toInt() ?: Int.MIN_VALUE, false).values.filter(keep)
                .take(query("num")?.toInt() ?: 100).forEach { add(view(it)) }
        }

    private fun taskView(task: JsonObject): JsonObject = task.deepCopy().apply {
        expand(this, "facility", facilities, ::seatView)
        expand(this, "product_type", productTypes)
        expand(this, "creator", users, ::userView)
        obj("assignment")?.let { expand(it, "user", users, ::userView); expand(it, "module", modules) }
    }

    private fun expand(o: JsonObject, key: String, table: Map<Int, JsonObject>, view: (JsonObject) -> JsonObject = { it.deepCopy() }) {
        o.obj(key)?.let { ref -> table[ref.id()]?.let { o.add(key, view(it)) } }
    }

    private fun userView(user: JsonObject) = user.deepCopy().apply { remove("password"); remove("token") }

    private fun seatView(seat: JsonObject) = seat.deepCopy().apply {
        addProperty("on_task", tasks.values.any { it.obj("facility")?.id() == seat.id() && it.str("progress") in listOf("wait", "process") })
    }

    private fun guidelinesFor(task: JsonObject): JsonArray? =
        guidelines.getAsJsonArray(task.obj("product_type")?.id().toString())?.deepCopy()

    /** Seed tasks: make-up-room guidelines (ticked once done) and a progress log up to their progress. */
    private fun seedTask(t: JsonObject) {
        val steps = listOf("wait", "process", "complete", "inspected")
        val done = steps.indexOf(t.str("progress"))
        if (!t.has("guidelines")) t.add("guidelines", guidelinesFor(t)?.onEach {
            if (done >= 2) it.asJsonObject.run { addProperty("checked", true); if (str("type") == "count") addProperty("count", 2) }
        } ?: JsonArray())
        val log = JsonArray()
        for (i in 1..done) {
            val by = if (i == 3) t.obj("creator")!!.id() else t.obj("assignment")!!.obj("user")!!.id()
            val time = DateUtil.formatTimestamp(System.currentTimeMillis() - (done - i + 1) * 1_800_000L)
            log.add(logEntry(steps[i], by, time, JsonObject()))
        }
        t.add("progress_log", log)
    }

    private fun load(seed: JsonObject, key: String, into: TreeMap<Int, JsonObject>) =
        seed.getAsJsonArray(key).forEach { into[it.id()] = it.asJsonObject }

    /** "today+N HH:mm" -> the UTC timestamp (DateUtil's format) of that local day and time. */
    private fun resolveDays(e: JsonElement): JsonElement {
        when {
            e is JsonObject -> e.entrySet().forEach { it.setValue(resolveDays(it.value)) }
            e is JsonArray -> for (i in 0 until e.size()) e[i] = resolveDays(e[i])
            e is JsonPrimitive && e.isString -> DAY.matchEntire(e.asString)?.let { m ->
                val (day, hour, minute) = m.destructured
                return JsonPrimitive(DateUtil.formatTimestamp(Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, day.toInt()); set(Calendar.HOUR_OF_DAY, hour.toInt())
                    set(Calendar.MINUTE, minute.toInt()); set(Calendar.SECOND, 0)
                }.timeInMillis))
            }
        }
        return e
    }

    private fun localDay(timestamp: String?) = runCatching { DateUtil.reformat(timestamp!!, "yyyy-MM-dd") }.getOrNull()

    private fun JsonElement.id() = asJsonObject.get("id").asInt
    private fun JsonObject.obj(key: String) = get(key) as? JsonObject
    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    companion object {
        private val DAY = Regex("today([+-]\\d+) (\\d\\d):(\\d\\d)")
    }
}
