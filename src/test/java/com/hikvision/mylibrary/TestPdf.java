/*
 * Builds a PDF as text from a catalog (object 1), a page tree (object 2) and one page object per
 * requested page, then writes it out on request.
 */
package com.hikvision.mylibrary;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A plain PDF of n empty pages, written by the tests. */
final class TestPdf {
    static byte[] bytes(int pages) {
        StringBuilder kids = new StringBuilder();
        StringBuilder objects = new StringBuilder();
        // Page objects start at 3 because 1 and 2 are taken; for 2 pages Kids becomes "3 0 R 4 0 R
        // " with Count 2, and 0 pages gives an empty Kids array.
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n");
        }
        // ISO-8859-1 maps each character to exactly one byte, so the text becomes the file's bytes
        // unchanged.
        return ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages + " >> endobj\n"
                + objects + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Files.write replaces any existing file of that name in dir.
     */
    static File write(File dir, String name, int pages) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes(pages));
        return file;
    }
}
