/*
 * Unzips downloaded archives. One method copies the first file entry of a plain zip to a given
 * file; the other extracts a whole zip4j archive and supplies the class's password constant only
 * when the archive is encrypted.
 */
package com.briroza.platform.framework.utils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.io.FileInputStream;

public class ZipUtils {
    /** The password of the full org database zip that the server sends. */
    public static final String ORG_ZIP_PASSWORD = "eoop@org";

    /** Writes the first file of the zip to destFilePath. */
    public static void upZipFile(File zip, String destFilePath) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry = in.getNextEntry();
            // Directory entries are skipped; an archive that holds no file entry ends in an
            // IOException.
            while (entry != null && entry.isDirectory()) {
                entry = in.getNextEntry();
            }
            if (entry == null) {
                throw new IOException("empty zip " + zip);
            }
            OutputStream out = new FileOutputStream(destFilePath);
            try {
                // The zip stream reads only to the end of the current entry, so just this one file
                // is written.
                copy(in, out);
            } finally {
                // Closed before the zip stream, in finally, even when copying fails.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Extracts the password zip into destDir. */
    public static void upZipFileWithPass(File zip, String destDir) throws IOException, ZipException {
        // Checked up front, so a missing file fails as an IOException before zip4j opens it.
        if (!zip.isFile()) {
            throw new IOException("no zip " + zip);
        }
        ZipFile zipFile = new ZipFile(zip);
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(ORG_ZIP_PASSWORD);
        }
        zipFile.extractAll(destDir);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
