package com.pellalio.vcs

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import com.ys7.ezm.application.EzmHelper
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.ExceptionLog
import com.ys7.ezm.entity.VideoParam
import com.ys7.ezm.http.response.bean.MtLineGroup

/**
 * The SDK's settings, kept in the SharedPreferences file "setting_preferences" of the SDK context
 * (EzmSDK.attachBaseContext reads KEY_LANGUAGE from that file directly, before init). Objects
 * (line group, video parameters, the saved room) are stored as JSON.
 * Hosts end with "/", so paths are appended directly, e.g. getHost() + "vcs/room/...".
 */
object AppSettings {

    private const val PREFS_NAME = "setting_preferences"

    private const val KEY_HOST = "KEY_HOST"
    private const val KEY_IM_HOST = "KEY_IM_HOST"
    private const val KEY_TOKEN = "KEY_TOKEN"
    private const val KEY_LINE_GROUP = "KEY_LINE_GROUP"
    private const val KEY_LANGUAGE = "KEY_LANGUAGE"
    private const val KEY_VIEW_MODE = "KEY_VIEW_MODE"
    private const val KEY_VISITOR_LOGIN = "KEY_VISITOR_LOGIN"
    private const val KEY_MEMBER_TOAST = "KEY_MEMBER_TOAST"
    private const val KEY_VOICE_STIMULATION = "KEY_VOICE_STIMULATION"
    private const val KEY_AUDIO_DISPLAY = "KEY_AUDIO_DISPLAY"
    private const val KEY_MIRROR_DISPLAY = "KEY_MIRROR_DISPLAY"
    private const val KEY_AUDIO_SAMPLE_RATE = "KEY_AUDIO_SAMPLE_RATE"
    private const val KEY_DECODE_TYPE = "KEY_DECODE_TYPE"
    private const val KEY_VIDEO_PARAM = "KEY_VIDEO_PARAM"
    private const val KEY_SAVED_ROOM = "KEY_SAVED_ROOM"
    private const val KEY_ENABLE_BEAUTY = "KEY_ENABLE_BEAUTY"
    private const val KEY_IMMEDIATE_AUDIO = "KEY_IMMEDIATE_AUDIO"
    private const val KEY_IMMEDIATE_VIDEO = "KEY_IMMEDIATE_VIDEO"
    private const val KEY_IMMEDIATE_SOUND = "KEY_IMMEDIATE_SOUND"
    private const val KEY_BEAUTY_FILTER_NAME = "KEY_BEAUTY_FILTER_NAME"
    private const val KEY_BEAUTY_FILTER_INTENSITY = "KEY_BEAUTY_FILTER_INTENSITY"
    private const val KEY_BEAUTY_COLOR_INTENSITY = "KEY_BEAUTY_COLOR_INTENSITY"
    private const val KEY_BEAUTY_RED_INTENSITY = "KEY_BEAUTY_RED_INTENSITY"
    private const val KEY_BEAUTY_BLUR_INTENSITY = "KEY_BEAUTY_BLUR_INTENSITY"
    private const val KEY_BEAUTY_SELECTED = "KEY_BEAUTY_SELECTED"

    /** The release web/API host: first entry of HostSetsActivity's list, its reset target. */
    private const val DEFAULT_HOST = "https://www.meeting-one.example/"

    /** The release IM host: first entry of HostSetsActivity's IM list. */
    private const val DEFAULT_IM_HOST = "https://api.vendor.example/"

    /** Capture size handed to the engine before the camera opens (16:9, matches the 512 kbps main stream). */
    private const val RESOLUTION_WIDTH = 640
    private const val RESOLUTION_HEIGHT = 360

    private fun prefs(): SharedPreferences =
        EzmSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun putString(key: String, value: String?) {
        prefs().edit().putString(key, value).apply()
    }

    private fun putBoolean(key: String, value: Boolean) {
        prefs().edit().putBoolean(key, value).apply()
    }

    private fun putInt(key: String, value: Int) {
        prefs().edit().putInt(key, value).apply()
    }

    // ── Hosts and account ──────────────────────────────────────────

    /** The API host set by EzmSDK.setHost; the release host until one is set. */
    @JvmStatic
    fun getHost(): String = prefs().getString(KEY_HOST, null) ?: DEFAULT_HOST

    @JvmStatic
    fun setHost(host: String?) {
        putString(KEY_HOST, host)
    }

    /** The release host, which HostSetsActivity resets to; equal to getHost() on a release setup. */
    @JvmStatic
    fun getWebHost(): String = DEFAULT_HOST

    /** The release IM host, preselected in HostSetsActivity's IM list. */
    @JvmStatic
    fun getApiHost(): String = DEFAULT_IM_HOST

    @JvmStatic
    fun getImHost(): String = prefs().getString(KEY_IM_HOST, null) ?: DEFAULT_IM_HOST

    @JvmStatic
    fun setImHost(host: String?) {
        putString(KEY_IM_HOST, host)
    }

    /**
     * Host for a request whose interface method carries @MethodAlias(type): "web" goes to the API
     * host, any other alias to the IM host.
     */
    @JvmStatic
    fun getHostForType(type: String?): String = if (TextUtils.equals(type, "web")) getHost() else getImHost()

    /** Share links are served by the API host: host + "meet/" + code. */
    @JvmStatic
    fun getShareLinkHost(): String = getHost()

    /** The logged-in account's token; empty/null when logged out (EzmSDK.isLogin). */
    @JvmStatic
    fun getToken2(): String? = prefs().getString(KEY_TOKEN, null)

    @JvmStatic
    fun setToken(token: String?) {
        putString(KEY_TOKEN, token)
    }

    /** The chosen server line, or null when the server's default line is used. */
    @JvmStatic
    fun getLineGroup() = JsonUtils.fromJson(prefs().getString(KEY_LINE_GROUP, null), MtLineGroup::class.java)

    @JvmStatic
    fun setLineGroup(lineGroup: MtLineGroup?) {
        putString(KEY_LINE_GROUP, if (lineGroup == null) null else JsonUtils.toJson(lineGroup))
    }

    /** True when corpId is the logged-in account's own corporation. */
    @JvmStatic
    fun isCurrentCorp(corpId: String?): Boolean {
        val accountData = EzmHelper.getInstance().getAccountData() ?: return false
        return accountData.corp != null && TextUtils.equals(accountData.corp.id, corpId)
    }

    @JvmStatic
    fun isVisitorLogin(): Boolean = prefs().getBoolean(KEY_VISITOR_LOGIN, false)

    @JvmStatic
    fun setVisitorLogin(visitor: Boolean) {
        putBoolean(KEY_VISITOR_LOGIN, visitor)
    }

    /** Language code ("zh", "en"), or null to follow the system. */
    @JvmStatic
    fun getLanguage2(): String? = prefs().getString(KEY_LANGUAGE, null)

    @JvmStatic
    fun setLanguage(language: String?) {
        putString(KEY_LANGUAGE, language)
    }

    // ── Member list queries ─────────────────────────────────────────

    /** not_query_root_group flag of member searches: "0" normally ... */
    @JvmStatic
    fun getFrameRateOptions(): String = "0"

    /** ... and "1" for searches started from IM. */
    @JvmStatic
    fun getNullPlaceholder(): String = "1"

    // ── Room preferences ────────────────────────────────────────────

    /** True for the speaker view, false for the gallery view. */
    @JvmStatic
    fun isViewMode(): Boolean = prefs().getBoolean(KEY_VIEW_MODE, false)

    @JvmStatic
    fun setViewMode(speaker: Boolean) {
        putBoolean(KEY_VIEW_MODE, speaker)
    }

    @JvmStatic
    var isMemberToast: Boolean
        get() = prefs().getBoolean(KEY_MEMBER_TOAST, true)
        set(value) = putBoolean(KEY_MEMBER_TOAST, value)

    @JvmStatic
    var isVoiceStimulation: Boolean
        get() = prefs().getBoolean(KEY_VOICE_STIMULATION, false)
        set(value) = putBoolean(KEY_VOICE_STIMULATION, value)

    @JvmStatic
    var isAudioDisplay: Boolean
        get() = prefs().getBoolean(KEY_AUDIO_DISPLAY, false)
        set(value) = putBoolean(KEY_AUDIO_DISPLAY, value)

    @JvmStatic
    var isMirrorDisplay: Boolean
        get() = prefs().getBoolean(KEY_MIRROR_DISPLAY, true)
        set(value) = putBoolean(KEY_MIRROR_DISPLAY, value)

    @JvmStatic
    fun getAudioSampleRate(): Int = prefs().getInt(KEY_AUDIO_SAMPLE_RATE, 48000)

    @JvmStatic
    fun setAudioSampleRate(rate: Int) {
        putInt(KEY_AUDIO_SAMPLE_RATE, rate)
    }

    /** 0 hardware decoding, 1 software decoding. */
    @JvmStatic
    fun getDecodeType(): Int = prefs().getInt(KEY_DECODE_TYPE, 0)

    @JvmStatic
    fun getResolutionWidth(): Int = RESOLUTION_WIDTH

    @JvmStatic
    fun getResolutionHeight(): Int = RESOLUTION_HEIGHT

    @JvmStatic
    fun getVideoParam(): VideoParam =
        JsonUtils.fromJson(prefs().getString(KEY_VIDEO_PARAM, null), VideoParam::class.java) ?: VideoParam()

    @JvmStatic
    fun setVideoParam(param: VideoParam?) {
        putString(KEY_VIDEO_PARAM, if (param == null) null else JsonUtils.toJson(param))
    }

    /** The room being attended, kept until a normal leave so a crash can be reported. */
    @JvmStatic
    fun getSavedRoomInfo(): ExceptionLog? =
        JsonUtils.fromJson(prefs().getString(KEY_SAVED_ROOM, null), ExceptionLog::class.java)

    @JvmStatic
    fun setSavedRoomInfo(log: ExceptionLog?) {
        putString(KEY_SAVED_ROOM, if (log == null) null else JsonUtils.toJson(log))
    }

    // ── Instant meeting and beauty ──────────────────────────────────

    @JvmStatic
    fun isEnableBeauty(): Boolean = prefs().getBoolean(KEY_ENABLE_BEAUTY, false)

    @JvmStatic
    fun setEnableBeauty(enable: Boolean) {
        putBoolean(KEY_ENABLE_BEAUTY, enable)
    }

    @JvmStatic
    fun isImmediateAudioState(): Boolean = prefs().getBoolean(KEY_IMMEDIATE_AUDIO, true)

    @JvmStatic
    fun setImmediateAudioState(state: Boolean) {
        putBoolean(KEY_IMMEDIATE_AUDIO, state)
    }

    @JvmStatic
    fun isImmediateVideoState(): Boolean = prefs().getBoolean(KEY_IMMEDIATE_VIDEO, true)

    @JvmStatic
    fun setImmediateVideoState(state: Boolean) {
        putBoolean(KEY_IMMEDIATE_VIDEO, state)
    }

    @JvmStatic
    fun isImmediateSoundState(): Boolean = prefs().getBoolean(KEY_IMMEDIATE_SOUND, true)

    @JvmStatic
    fun setImmediateSoundState(state: Boolean) {
        putBoolean(KEY_IMMEDIATE_SOUND, state)
    }

    /** null until a filter is chosen (callers then use "bailiang1"). */
    @JvmStatic
    fun getBeautyFilterName(): String? = prefs().getString(KEY_BEAUTY_FILTER_NAME, null)

    @JvmStatic
    fun setBeautyFilterName(name: String?) {
        putString(KEY_BEAUTY_FILTER_NAME, name)
    }

    /** Intensities are slider values 0..100. */
    @JvmStatic
    fun getBeautyFilterIntensity(): Int = prefs().getInt(KEY_BEAUTY_FILTER_INTENSITY, 70)

    @JvmStatic
    fun setBeautyFilterIntensity(intensity: Int) {
        putInt(KEY_BEAUTY_FILTER_INTENSITY, intensity)
    }

    @JvmStatic
    fun getBeautyColorIntensity(): Int = prefs().getInt(KEY_BEAUTY_COLOR_INTENSITY, 50)

    @JvmStatic
    fun setBeautyColorIntensity(intensity: Int) {
        putInt(KEY_BEAUTY_COLOR_INTENSITY, intensity)
    }

    @JvmStatic
    fun getBeautyRedIntensity(): Int = prefs().getInt(KEY_BEAUTY_RED_INTENSITY, 50)

    @JvmStatic
    fun setBeautyRedIntensity(intensity: Int) {
        putInt(KEY_BEAUTY_RED_INTENSITY, intensity)
    }

    @JvmStatic
    fun getBeautyBlurIntensity(): Int = prefs().getInt(KEY_BEAUTY_BLUR_INTENSITY, 50)

    @JvmStatic
    fun setBeautyBlurIntensity(intensity: Int) {
        putInt(KEY_BEAUTY_BLUR_INTENSITY, intensity)
    }

    /** Index of the selected beauty tab. */
    @JvmStatic
    fun getBeautySelected(): Int = prefs().getInt(KEY_BEAUTY_SELECTED, 0)

    @JvmStatic
    fun setBeautySelected(index: Int) {
        putInt(KEY_BEAUTY_SELECTED, index)
    }

    // ── Web pages on the API host ───────────────────────────────────

    private fun page(path: String, vararg query: Pair<String, String?>): String {
        val sb = StringBuilder(getHost()).append(path)
        query.forEachIndexed { i, (k, v) ->
            sb.append(if (i == 0) "?" else "&").append(k).append("=").append(Uri.encode(v ?: ""))
        }
        return sb.toString()
    }

    @JvmStatic
    fun buildRecommendUrl(): String = page("h5/recommend")

    @JvmStatic
    fun buildIntegralRuleUrl(): String = page("h5/integral/rule")

    @JvmStatic
    fun buildReportUrl(roomId: String?, accountId: String?, vdsType: String?): String =
        page("h5/report", "room_id" to roomId, "account_id" to accountId, "vds_type" to vdsType)

    @JvmStatic
    fun buildSettingUrl(confId: String?): String = page("h5/record/layout", "conf_id" to confId)

    @JvmStatic
    fun getSummaryUrl(roomId: String?): String = page("h5/summary", "room_id" to roomId)

    @JvmStatic
    fun buildTransVoiceUrl(roomId: String?): String = page("h5/transcribe", "room_id" to roomId)

    @JvmStatic
    fun buildRecordDetailUrl(confLogId: String?, title: String?): String =
        page("h5/record/detail", "conf_log_id" to confLogId, "title" to title)

    @JvmStatic
    fun buildRecordLinkUrl(shareCfgId: String?): String = page("h5/record/share", "share_cfg_id" to shareCfgId)
}
