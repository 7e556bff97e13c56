/*
 * Keeps one optional language code in process-wide state and resolves it to either Chinese or
 * English. When no code is set, it falls back to the system's first locale. setLanguage must run
 * before the other calls for the code to take effect. getLocale does the resolution, and
 * updateLocale and wrapAppContext apply it, while wrapContext resolves it again through its own
 * copy of the same mapping. The wrap methods return new contexts from createConfigurationContext,
 * whereas updateLocale rewrites the given context's resources.
 */
package com.pellalio.vcs

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import java.util.Locale

object LocaleHelper {

    /**
     * Null or blank means follow the system language; any other value that is not the Chinese or
     * English language code still resolves to Chinese.
     */
    private var language: String? = null

    /** The helper itself, for callers that write LocaleHelper.instance. */
    @JvmField
    val instance: LocaleHelper = this

    /** The same value as getLocale(), for callers that read it as a property. */
    @get:JvmName("locale")
    val locale: Locale
        get() = getLocale()

    fun wrapContext(context: Context): Context {
       return createLocaleContext(context)
    }

    /**
     * Returns the object itself so a call such as wrapContext can be chained right after it.
     */
    fun setLanguage(lang: String?): LocaleHelper {
        language = lang
        return this
    }

    /**
     * Only two results exist: with no language set and a system language of "fr" this yields
     * Locale.CHINA, while setLanguage("en") yields Locale.ENGLISH.
     */
    fun getLocale(): Locale {
        return if (language.isNullOrBlank())
            when (Resources.getSystem().configuration.locales[0].language) {
                Locale.CHINA.language -> Locale.CHINA
                Locale.ENGLISH.language -> Locale.ENGLISH
                else -> Locale.CHINA
            }
        else when (language) {
            Locale.CHINA.language -> Locale.CHINA
            Locale.ENGLISH.language -> Locale.ENGLISH
            else -> Locale.CHINA
        }
    }

    private fun createLocaleContext(context: Context): Context {
        // Repeats the mapping in getLocale, evaluated lazily and once, when the configuration
        // below first reads it.
        val systemLocal by lazy {
            if (language == null || language!!.isBlank())
               when(Resources.getSystem().configuration.locales[0].language) {
                   Locale.CHINA.language -> Locale.CHINA
                   Locale.ENGLISH.language -> Locale.ENGLISH
                   else -> Locale.CHINA
               }
            else
                when (language) {
                    Locale.CHINA.language -> Locale.CHINA
                    Locale.ENGLISH.language -> Locale.ENGLISH
                    else -> Locale.CHINA
                }
        }
        val configuration = context.resources.configuration
        configuration.setLocale(systemLocal)
        configuration.setLocales(LocaleList(systemLocal))
        return  context.createConfigurationContext(configuration)
    }

    /**
     * Changes the passed context's resources in place instead of returning a new context, so
     * strings loaded through them afterwards follow getLocale().
     */
    fun updateLocale(context: Context) {
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.setLocale(getLocale())
        resources.updateConfiguration(configuration, displayMetrics)
    }

    /**
     * Builds from the application context's resources, so the passed context's own configuration
     * plays no part.
     */
    fun wrapAppContext(context: Context): Context {
        val resources = context.applicationContext.resources
        val configuration = resources.configuration
        val systemLocal = getLocale()
        configuration.setLocale(systemLocal)
        configuration.setLocales(LocaleList(systemLocal))
        return  context.applicationContext.createConfigurationContext(configuration)
    }
}
