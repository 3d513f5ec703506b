/*
 * Writes a list of files into a single zip archive at a given path and returns it as a File.
 */
package br.com.zalleto.sip.commons.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zip archives. */
public final class Zips {

    private Zips() {
    }

    /** Writes the files, flat under their own names, into the zip at the path (replaced). */
    public static File compress(String zipPath, List<File> files) throws IOException {
        Path zip = Paths.get(zipPath);
        // A bare file name has no parent, so no folder is created.
        if (zip.getParent() != null) {
            Files.createDirectories(zip.getParent());
        }
        // newOutputStream truncates an existing file. Closing the ZipOutputStream in
        // try-with-resources writes the archive's central directory; without it the zip would be
        // unreadable.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
            for (File f : files) {
                // Only the file name is used, so two files with the same name in different folders
                // make ZipOutputStream throw ZipException.
                z.putNextEntry(new ZipEntry(f.getName()));
                Files.copy(f.toPath(), z);
                z.closeEntry();
            }
        }
        return zip.toFile();
    }
}
