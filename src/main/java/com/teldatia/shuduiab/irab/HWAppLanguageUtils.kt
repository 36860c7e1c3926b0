package com.teldatia.shuduiab.irab

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps a base context so that its resources use the given locale.
 */
object HWAppLanguageUtils {
    @JvmStatic
    fun attachBaseContext(base: Context, locale: Locale): Context? {
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }
}
