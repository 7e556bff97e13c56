/*
 * Gives Gson the full generic type List<MtGetMemberBean>, so the stored audience list JSON in
 * loadBody parses into member beans.
 */
package com.ys7.ezm.ui.viewmodel

import com.google.gson.reflect.TypeToken
import com.ys7.ezm.http.response.bean.MtGetMemberBean

internal class AudienceListTypeToken : TypeToken<List<MtGetMemberBean>>()
