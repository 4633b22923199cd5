/*
 * Extracts a zip archive into a directory and builds archives from folder trees. unzipFile streams
 * each entry to disk under the destination and creates parent directories as needed.
 * zipFolderRecursively walks a folder and passes each regular file to addFileToZip, which writes
 * it as one entry into a ZipOutputStream that the caller opens and closes.
 */
package at.chaos.wellnesmanagement.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
    public static final String TAG = ZipUtility.class.getSimpleName();

    public static void unzipFile(String zipFilePath, String destDirectory) throws IOException {
        Logger.logInfo("Unzipping: " + zipFilePath + " to " + destDirectory, TAG);

        File destDir = new File(destDirectory);
        // mkdirs also creates missing intermediate directories. Its result is not checked, so a
        // failure only shows up later, when a file cannot be opened.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        try (ZipInputStream zipIn = new ZipInputStream(Files.newInputStream(Paths.get(zipFilePath)))) {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                // Entry names use forward slashes, which java.io.File accepts, so an entry named
                // "a/b.txt" resolves to a nested path under the destination.
                String filePath = destDirectory + File.separator + entry.getName();
                File file = new File(filePath);
                // Reject entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // A parent directory is created for every file because an archive need not
                    // list a directory entry before the files inside it.
                    new File(Objects.requireNonNull(file.getParent())).mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] bytesIn = new byte[1024];
                        int read;
                        // Copies the current entry in 1 KB chunks. read returns -1 at the end of
                        // this entry, not at the end of the whole archive.
                        while ((read = zipIn.read(bytesIn)) > 0) {
                            fos.write(bytesIn, 0, read);
                        }
                    }
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
    }

    /**
     * Each entry name is parentFolder plus "/" plus the file name, so with parentFolder "backup" a
     * file at folder/db/x.txt becomes "backup/db/x.txt". Only files produce entries, so empty
     * directories are left out. When listFiles returns null (not a directory, or an I/O error),
     * nothing is added.
     */
    public static void zipFolderRecursively(File folder, String parentFolder, ZipOutputStream zipOut) throws IOException {
        File[] files = folder.listFiles();
        if (files != null) {

            for (File file : files) {
                if (file.isDirectory()) {
                    zipFolderRecursively(file, parentFolder + "/" + file.getName(), zipOut); // Recursive call
                } else {
                    addFileToZip(file, parentFolder + "/" + file.getName(), zipOut);
                }
            }
        }
    }

    /**
     * Opens a new entry, copies the file into it and closes the entry, leaving zipOut open for
     * more entries. A duplicate name makes putNextEntry throw a ZipException.
     */
    public static void addFileToZip(File sourceFile, String fileName, ZipOutputStream zipOut) throws IOException {
        try (FileInputStream fis = new FileInputStream(sourceFile)) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            zipOut.putNextEntry(zipEntry);

            byte[] bytes = new byte[1024];
            int length;
            while ((length = fis.read(bytes)) >= 0) {
                zipOut.write(bytes, 0, length);
            }
            zipOut.closeEntry();
        }
    }
}
