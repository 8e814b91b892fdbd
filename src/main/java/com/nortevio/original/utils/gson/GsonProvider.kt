/*
 * Builds a Gson that writes only @Expose fields and routes every Schedule through
 * AssignmentSerializer, which drops isToday and a null user.
 */
package com.nortevio.original.utils.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.nortevio.original.model.Schedule

object GsonProvider {
    fun createGson(): Gson {
        val builder = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
        builder.registerTypeAdapter(Schedule::class.java, AssignmentSerializer())
        return builder.create()
    }
}
