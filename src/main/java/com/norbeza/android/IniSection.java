/*
 * Holds one section's key-to-value entries in file order, filled by IniParser.
 */
package com.norbeza.android;

import java.util.LinkedHashMap;

public final class IniSection {
    public final LinkedHashMap entries = new LinkedHashMap();
}
