/*
 * Creates zip backups of the app's database folder under Downloads/Backup and restores them into
 * that folder, and imports products from a semicolon-separated file. A restore first moves the
 * current files into a temp subfolder with a .bak suffix and unzips the archive into the folder.
 * It then deletes the temp copies, or moves them back when anything fails. The public import
 * methods differ only in where the archive comes from: a Uri chosen by the caller, or the newest
 * file in the backup folder turned into a content Uri. Product import parses every row before
 * writing any product to the database.
 */
package at.chaos.wellnesmanagement.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import at.chaos.wellnesmanagement.R;
import at.chaos.wellnesmanagement.database.DatabaseService;
import at.chaos.wellnesmanagement.models.ImportType;
import at.chaos.wellnesmanagement.models.Product;
import at.chaos.wellnesmanagement.models.ProductType;
import at.chaos.wellnesmanagement.models.Tuple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupService {

    private static final String TAG = BackupService.class.getSimpleName();
    private static final String TEMP_BACKUP_DIRECTORY = "temp";
    private static final String BACKUP_DIRECTORY = "Backup";

    /**
     * Only delegates to createBackup.
     */
    public static void createBackupAndExportPreferences(Context context) throws IOException {
        createBackup(context);
    }

    private static void createBackup(Context context) throws IOException {
        String databasePath = context.getDatabasePath(DatabaseService.getInstance(context).getDatabaseName()).getAbsolutePath();
        // The backup covers every file in the database's folder, not just the database file
        // itself.
        String databaseFolderPath = new File(databasePath).getParent();

        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File backupDirectory = new File(downloadsDirectory, BACKUP_DIRECTORY);

        if (databaseFolderPath == null) {
            throw new IOException();
        }

        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
        }

        // The name has the pattern yyyy_MM_dd_HH_mm_ss, which sorts by creation time. A second
        // backup within the same second reuses the name and overwrites the first zip, since the
        // output stream truncates an existing file.
        String date = DateTimeParser.formatBackupDate(new Date());
        String backupFileName = date + ".zip";
        File zipFile = new File(backupDirectory, backupFileName);
        // Entries get the folder's own name as a prefix, as in <folder>/app.db; unzip strips that
        // prefix again on restore.
        List<File> filesToZip = Collections.singletonList(new File(databaseFolderPath));
        zipFiles(filesToZip, zipFile);
    }

    private static void zipFiles(List<File> files, File zipFile) throws IOException {
        try (ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(zipFile.toPath()))) {
            for (File file : files) {
                if (file.isDirectory()) {
                    ZipUtility.zipFolderRecursively(file, file.getName(), zipOut);
                } else {
                    ZipUtility.addFileToZip(file, file.getName(), zipOut);
                }
            }
        }
    }

    public static void importBackupManually(Uri backupFile) throws IOException {
        importBackup(ApplicationContext.getContext(), backupFile, ImportType.Manual);
    }

    public static void importLatestBackup() throws IOException {
        importBackup(ApplicationContext.getContext(), null, ImportType.Latest);
    }

    /**
     * ImportType.Manual uses the supplied Uri; any other type ignores it and picks the newest
     * backup.
     */
    private static void importBackup(Context context, Uri backupFile, ImportType importType) throws IOException {
        if (importType == ImportType.Manual) {
            importBackupManually(context, backupFile);
        } else {
            importLatestBackup(context);
        }
    }

    private static void importBackupManually(Context context, Uri backupFile) throws IOException {
        importBackup(context, backupFile);
    }

    /**
     * Errors are logged here and passed on, so the caller learns that the restore failed.
     */
    private static void importLatestBackup(Context context) throws IOException {
        try {
            // A null result covers a missing Downloads directory, an empty backup folder, and a
            // folder holding only directories or .trashed files.
            Uri latestBackup = getLatestBackupFile();
            if (latestBackup == null) {
                throw new IOException("No Backups available");
            }
            importBackup(context, latestBackup);
        } catch (IOException e) {
            Logger.logException(e, "importLatestBackup", TAG);
            throw e;
        }
    }

    private static Uri getLatestBackupFile() throws IOException {
        File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (downloadsDirectory == null || !downloadsDirectory.exists()) {
            return null;
        }

        File backupFolder = new File(downloadsDirectory, BACKUP_DIRECTORY);

        // A missing backup folder is created for later backups but still reported as having no
        // backups.
        if (!backupFolder.exists()) {
            backupFolder.mkdir();
            throw new IOException("No Backups available");
        }

        File[] files = backupFolder.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        File latestFile = null;
        long latestTimestamp = Long.MIN_VALUE;

        for (File file : files) {
            // Names containing .trashed are skipped. Among the rest the newest lastModified wins,
            // and on equal times the file listed first is kept.
            if (file.isFile() && !file.getName().contains(".trashed")) {
                long lastModified = file.lastModified();
                if (lastModified > latestTimestamp) {
                    latestTimestamp = lastModified;
                    latestFile = file;
                }
            }
        }

        // Wrapping the file in a content Uri lets importBackup open it through the
        // ContentResolver, the same way as a Uri picked by the user.
        return latestFile == null ? null : FileProvider.getUriForFile(ApplicationContext.getContext(), ApplicationContext.Application.PACKAGE_AUTHORITY, latestFile);
    }

    private static void importBackup(Context context, Uri backupFile) throws IOException {
        String databasePath = context.getDatabasePath(DatabaseService.getInstance(context).getDatabaseName()).getAbsolutePath();
        String databaseFolderPath = new File(databasePath).getParent();
        File databaseDirectory = new File(Objects.requireNonNull(databaseFolderPath));
        File tempBackupPath = new File(databaseDirectory, TEMP_BACKUP_DIRECTORY);
        boolean hasBackupFiles = false;

        try {
            if (!tempBackupPath.exists()) {
                tempBackupPath.mkdir();
            }

            // Move the current database files aside so they can be restored if the import fails
            for (File file : Objects.requireNonNull(databaseDirectory.listFiles())) {
                // Subfolders, including temp itself, are not moved; a file app.db becomes
                // temp/app.db.bak.
                if (!file.isDirectory()) {
                    File movedFile = new File(tempBackupPath, file.getName() + ".bak");
                    boolean renamed = file.renameTo(movedFile);

                    if (renamed) {
                        hasBackupFiles = true;
                    } else {
                        // A failed rename aborts before the archive is read, and the files already
                        // moved are put back by the catch below.
                        throw new IOException("Failed to rename file: " + file.getName());
                    }
                }
            }


            InputStream inputStream = context.getContentResolver().openInputStream(backupFile);
            // Entries land directly in the database folder under the last segment of their name,
            // replacing any file of the same name.
            unzip(inputStream, new File(databaseFolderPath));
            // The .bak copies are deleted only after unzip has finished without an exception.
            deleteFolderContents(tempBackupPath);
            tempBackupPath.delete();
        } catch (Exception e) {
            if (hasBackupFiles) {
                restoreBackupFiles(new File(databaseFolderPath), tempBackupPath);
            }
            // The original exception is rethrown, unless the rollback throws its own IOException
            // first.
            throw e;
        }
    }

    private static void restoreBackupFiles(File databaseDirectory, File tempBackupPath) throws IOException {
        try {
            for (File file : Objects.requireNonNull(tempBackupPath.listFiles())) {
                // Removes every .bak in the name, turning temp/app.db.bak back into app.db in the
                // database folder.
                String originalFileName = file.getName().replace(".bak", "");
                File originalFile = new File(databaseDirectory, originalFileName);
                file.renameTo(originalFile);
            }
        } catch (Exception e) {
            throw new IOException("Unable to restore backup files");
        }
    }

    private static void deleteFolderContents(File folder) {
        if (folder.exists()) {
            // Children go before their parent because File.delete removes only empty directories;
            // the folder passed in is kept.
            for (File file : Objects.requireNonNull(folder.listFiles())) {
                if (file.isDirectory()) {
                    deleteFolderContents(file);
                }
                file.delete();
            }
        }
    }

    private static void unzip(InputStream stream, File destinationFolder) throws IOException {
        int bytesRead;
        try (ZipInputStream zipInputStream = new ZipInputStream(stream)) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Only the last segment of the entry name is kept, so an entry <folder>/app.db
                // becomes app.db directly inside destinationFolder.
                File file = new File(destinationFolder, new File(entry.getName()).getName());

                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];

                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // entry.
                        while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }

                zipInputStream.closeEntry();
            }
        }
    }

    /**
     * Expects a header line, then rows "name;description;amount;price;type". Rows without exactly
     * five fields are skipped. An empty amount means 1. Errors are logged and shown in a toast.
     */
    public static void importProductsFromCSV(Context context, Uri fileUri) {
        List<Tuple<Product, Integer>> products = new ArrayList<>();

        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {

            if (inputStream == null) {
                throw new IOException("Unable to open file: " + fileUri);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            boolean isFirstLine = true;

            while ((line = reader.readLine()) != null) {
                if (isFirstLine) {
                    isFirstLine = false;
                    continue;
                }

                String[] values = line.split(";");
                // split drops trailing empty fields, so a row such as a;b;2;3.5; with an empty
                // type has four values and is skipped. A row with a semicolon inside a field is
                // skipped as well.
                if (values.length == 5) {
                    String name = values[0].trim();
                    String description = values[1].trim();
                    int amount = values[2].trim().isEmpty() ? 1 : Integer.parseInt(values[2].trim());
                    // A malformed amount or price throws, which aborts the whole import before any
                    // product is stored.
                    double price = Double.parseDouble(values[3].trim());
                    ProductType type = ProductType.fromString(context, values[4].trim());

                    if (type == ProductType.Creme) {
                        // For Creme the description is folded into the name: Rose and Body give
                        // the name Rose Body and an empty description.
                        name += " " + description;
                        description = "";
                    }

                    Product product = new Product(name, description, price, type, "");
                    products.add(new Tuple<>(product, amount));
                }
            }

            reader.close();

            // Products are written one by one, so an exception in this loop leaves the earlier
            // ones in the database.
            for (Tuple<Product, Integer> tuple : products) {
                DatabaseService.getInstance(context).createProduct(tuple.first, tuple.second);
            }

            // The count is the number of accepted rows, not of lines read.
            Toast.makeText(context, String.format(context.getString(R.string.successfully_imported_d_products), products.size()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.logException(e, "importProductsFromCSV", TAG);
            Toast.makeText(context, R.string.unable_to_import_products, Toast.LENGTH_SHORT).show();
        }
    }
}
