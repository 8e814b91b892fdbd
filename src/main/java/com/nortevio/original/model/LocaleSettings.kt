/*
 * Two integer indices, zero by default, plus a Locale that throws if read before assignment.
 */
package com.nortevio.original.model

import java.util.Locale

class LocaleSettings {
    var primaryIndex: Int = 0
    var secondaryIndex: Int = 0
    lateinit var locale: Locale

}
