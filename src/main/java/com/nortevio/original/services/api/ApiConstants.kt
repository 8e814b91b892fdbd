/*
 * Holds one shared Provider that always yields UTF-8.
 */
package com.nortevio.original.services.api

import java.nio.charset.Charset
import javax.inject.Provider

object ApiConstants {
    val defaultCharset: Provider<Charset> = Provider { Charsets.UTF_8 }
}
