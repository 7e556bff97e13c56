/*
 * Reads a text file line by line into an insertion-ordered map from section name to IniSection,
 * each holding its own key-to-value entries. Lines matching sectionPattern open a new section, and
 * lines that split into exactly two parts are stored in the current section. getGlobalValue reads
 * only the section stored under the empty name.
 */
package com.norbeza.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public final class IniParser {
    public final LinkedHashMap sections = new LinkedHashMap();

    /**
     * A missing file is printed and leaves sections empty.
     */
    public IniParser(File file) {
        try {
            parse(new BufferedReader(new FileReader(file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the trimmed value, or "" when the section or key is absent or the value is blank, so
     * callers cannot tell missing from blank.
     */
    public final String getGlobalValue(String key) {
        IniSection section = (IniSection) sections.get("");
        if (section != null) {
            Object val = section.entries.get(key);
            if (val != null && !val.toString().trim().equals("")) {
                return val.toString().trim();
            }
        }
        return "";
    }

    public final void parse(BufferedReader reader) {
        Pattern sectionPattern = Pattern.compile("");
        IniSection currentSection = null;

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sectionPattern.matcher(line).matches()) {
                    String name = line.trim();
                    currentSection = new IniSection();
                    // The name is the trimmed line without its first and last characters.
                    sections.put(name.substring(1, name.length() - 1), currentSection);
                } else {
                    String[] parts = line.split("");
                    if (parts.length == 2) {
                        currentSection.entries.put(parts[0], parts[1]);
                    }
                }
            }
            // The reader is closed only when the whole file was read; an IOException leaves
            // sections partly filled.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
