/*
 * Background task that unpacks a downloaded question archive and loads it into a named SQLite
 * database. call opens the database, unzips the source into the destination with an empty
 * password, and then inserts questions.txt followed by question_checkpoint_mappings.txt from the
 * extracted directory. If moveDirectory is set, it then moves that directory using the cache
 * directory. Any exception is reported and turned into false, so the caller's Future does not fail
 * for ordinary errors.
 */
package com.brarefen.downloads;

import android.database.sqlite.SQLiteDatabase;

import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.SQLite.SQLitePluginHelper;

import java.io.File;
import java.util.concurrent.Callable;

class DownloadedDataCallable implements Callable<Boolean> {
    private String source;
    private String destination;
    private String directory;
    private String dbName;
    /**
     * DownloadedDataModule passes true for chapter and all-questions downloads and false for
     * checkpoint downloads.
     */
    private Boolean moveDirectory;
    private File cacheDir;

    public DownloadedDataCallable(String src_path, String dest_path, String dir_name, String dbName, Boolean moveDirectory, File cacheDir) {
        source = src_path;
        destination = dest_path;
        directory = dir_name;
        this.dbName = dbName;
        this.moveDirectory = moveDirectory;
        this.cacheDir = cacheDir;
    }

    public Boolean call() {
        try {
            SQLiteDatabase db;
            SQLitePluginHelper sqLitePluginHelper = SQLitePluginHelper.getInstance(MainApplication.getAppContext());
            // The database file name is dbName with ".db" appended, so a null dbName opens
            // "null.db".
            db = sqLitePluginHelper.getDatabase(dbName + ".db");

            // Unzipping must come before the inserts, because both input files are read from the
            // extracted folder.
            DownloadsHelper.unzipFile(source, destination, "");
            // destination and directory are joined with no separator, so destination must end with
            // one; for example "/data/x/" plus "ch12" gives "/data/x/ch12/questions.txt".
            String questions_file_path = destination + directory + "/questions.txt";
            String question_checkpoint_mapping_file_path = destination + directory + "/question_checkpoint_mappings.txt";

            DownloadsHelper.insertQuestionsInDb(questions_file_path, db);
            DownloadsHelper.insertQuestionCheckpointMappingsInDb(question_checkpoint_mapping_file_path, db);

            if(moveDirectory) {
                // move all questions images to internal storage
                DownloadsHelper.moveAndDeleteDirectory(destination + directory, destination, cacheDir);
            }
            return true;
        } catch (Exception e) {
            ErrorHandler.sendError(e);
            return false;
        }
    }

}
