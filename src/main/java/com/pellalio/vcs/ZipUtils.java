/*
 * Writes a folder, or a single file, into a ZIP archive. zipFolder opens the output and starts a
 * recursive addEntry walk from the source's parent directory, so every entry name begins with the
 * source's own name. Errors are printed and swallowed, which can leave a partial archive.
 */
package com.pellalio.vcs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 文件夹压缩成ZIP文件
     */
    public static void zipFolder(String sourceFolderPath, String zipPath) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zipPath)));
            File sourceFile = new File(sourceFolderPath);
            // Splitting into parent path and name makes entry names relative; for example, zipping
            // /a/b yields entries such as b/x.txt.
            addEntry((sourceFile.getParent() + File.separator), sourceFile.getName(), out);
            out.finish();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归压缩所有目录下的文件、文件夹
     */
    private static void addEntry(String pathname, String fileName, ZipOutputStream zos) {
        if (zos == null)
            return;
        try {
            File file = new File(pathname + fileName);
            if (file.isFile()) {
                ZipEntry zipEntry = new ZipEntry(fileName);
                FileInputStream fís = new FileInputStream(file);
                try {
                    zos.putNextEntry(zipEntry);
                    // Copies in 4096-byte chunks until read returns -1.
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = fís.read(buffer)) != -1) {
                        zos.write(buffer, 0, length);
                    }
                } finally {
                    fís.close();
                }
                zos.closeEntry();
            } else {
                String temp[] = file.list();
                // An empty directory gets its own entry with a trailing separator, since otherwise
                // it would not appear in the archive.
                if (temp.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                    zos.putNextEntry(zipEntry);
                    zos.closeEntry();
                }
                for (int i = 0; i < temp.length; i++) {
                    // Children are joined with "/" to extend the relative entry name, while
                    // pathname stays the fixed root.
                    addEntry(pathname, fileName + "/" + temp[i], zos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
