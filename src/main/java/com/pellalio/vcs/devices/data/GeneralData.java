/*
 * Captures, once at creation, the name of the default locale's language and the id of the default
 * time zone.
 */
package com.pellalio.vcs.devices.data;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 语言与时区，构造时读取
 */
public class GeneralData {
    public String locale_display_language;
    public String time_zone_id;

    public GeneralData() {
        Locale locale = Locale.getDefault();
        locale_display_language = locale.getDisplayLanguage();
        time_zone_id = TimeZone.getDefault().getID();
    }
}
