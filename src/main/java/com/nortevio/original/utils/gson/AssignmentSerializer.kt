package com.nortevio.original.utils.gson

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.nortevio.original.model.Schedule
import java.lang.reflect.Type

/**
 * Serializes Schedule, drops "user" when it is null, and always drops "isToday".
 */
class AssignmentSerializer : JsonSerializer<Schedule> {
    override fun serialize(
        assignment: Schedule,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Uses a fresh Gson with the same Expose-only rule, not the context, so this serializer is
        // not called again on the same Schedule.
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        val json = gson.toJsonTree(assignment) as JsonObject

        if (assignment.user == null) {
            json.remove("user")
        }
        //remove unwanted variables
        json.remove("isToday")
        return json
    }
}
