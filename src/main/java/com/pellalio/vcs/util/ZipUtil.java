/*
 * Builds zip archives with zip4j from an array of files, a folder or a single file, using DEFLATE
 * at normal level and AES encryption whenever the password is non-empty. Each builder returns the
 * archive File on success and null when its input is missing or zip4j throws a ZipException.
 */
package com.pellalio.vcs.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipUtil {
    public static File doZipFilesWithPassword(File[] files, String zipPath, String password) {
        // A null or empty array returns null before any archive is opened; null entries in the
        // array are skipped below.
        if (files == null || files.length == 0) {
            return null;
        }
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
        // Encryption is switched on only for a non-null, non-empty password.
        if (!TextUtils.isEmpty(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        ArrayList<File> arrayList = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file != null) {
                arrayList.add(file);
            }
        }
        try {
            ZipFile zipFile = new ZipFile(zipPath, password == null ? null : password.toCharArray());
            zipFile.addFiles(arrayList, zipParameters);
            // Returns the File for zipPath. Only ZipException is caught, so other runtime errors
            // reach the caller.
            return zipFile.getFile();
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File doZipFilesWithPassword(File folder, String zipPath, String password) {
        // A folder that does not exist returns null; otherwise the folder and its contents are
        // added with the same settings as the array form.
        if (!folder.exists()) {
            return null;
        }
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
        if (!TextUtils.isEmpty(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        try {
            ZipFile zipFile = new ZipFile(zipPath, password == null ? null : password.toCharArray());
            zipFile.addFolder(folder, zipParameters);
            return zipFile.getFile();
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static File doZipSingleFileWithPassword(File file, String zipPath, String password) {
        // A file that does not exist returns null; otherwise it becomes a single entry using the
        // same settings as the other builders.
        if (!file.exists()) {
            return null;
        }
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
        if (!TextUtils.isEmpty(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        try {
            ZipFile zipFile = new ZipFile(zipPath, password == null ? null : password.toCharArray());
            zipFile.addFile(file, zipParameters);
            return zipFile.getFile();
        } catch (ZipException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean unZip(File file, String destPath, String password) {
        return false;
    }
}
