package com.nortevio.original.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * The app's language is the device's: nothing sets another one.
 */
object LocaleHelper {
    fun getLanguage(ctx: Context): String = Locale.getDefault().language

    /**
     * Copies the current configuration with only the default language set; the country is dropped,
     * so en_GB becomes en.
     */
    fun onAttach(ctx: Context): Context {
        val config = Configuration(ctx.resources.configuration)
        config.setLocale(Locale(getLanguage(ctx)))
        return ctx.createConfigurationContext(config)
    }
}
