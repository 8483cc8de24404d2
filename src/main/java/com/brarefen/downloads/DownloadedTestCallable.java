/*
 * Background task that installs a downloaded test. It unzips the archive using the OTP as the
 * password, then opens the SQLite database. Next it inserts questions, test-question links,
 * checkpoint mappings and comprehension questions from four text files in the extracted directory,
 * in that order. Finally it moves that directory using the cache directory. call returns an
 * integer status instead of throwing, and DownloadedDataModule.handleDownloadedTest maps that
 * status to its promise value.
 */
package com.brarefen.downloads;

import android.database.sqlite.SQLiteDatabase;

import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.SQLite.SQLitePluginHelper;

import java.io.File;
import java.util.concurrent.Callable;

import net.lingala.zip4j.exception.ZipException;

class DownloadedTestCallable implements Callable<Integer> {
    private String source;
    private String destination;
    private String dbName;
    private String directory;
    private String password;
    private File cacheDir;

    public DownloadedTestCallable(String src_path, String dest_path, String dbName, String dir_name, String password, File cacheDir) {
        source = src_path;
        destination = dest_path;
        this.dbName = dbName;
        directory = dir_name;
        this.password = password;
        this.cacheDir = cacheDir;
    }

    public Integer call() {
        try {
            // Unzipping runs before the database is opened, so a wrong OTP fails without touching
            // the database.
            DownloadsHelper.unzipFile(source, destination, password);
            SQLiteDatabase db;
            SQLitePluginHelper sqLitePluginHelper = SQLitePluginHelper.getInstance(MainApplication.getAppContext());
            db = sqLitePluginHelper.getDatabase(dbName + ".db");
            // destination and directory are joined with no separator, so destination must end with
            // one.
            String questions_file_path = destination + directory + "/questions.txt";
            String test_file_path = destination + directory + "/tests_questions.txt";
            String question_checkpoint_mapping_file_path = destination + directory + "/question_checkpoint_mappings.txt";
            String comprehension_questions_file_path = destination + directory + "/comprehension_questions.txt";
            DownloadsHelper.insertQuestionsInDb(questions_file_path, db);
            DownloadsHelper.insertTestsQuestionsInDb(test_file_path, db, directory, true);
            DownloadsHelper.insertQuestionCheckpointMappingsInDb(question_checkpoint_mapping_file_path, db);
            DownloadsHelper.insertComprehensionQuestionsInDb(comprehension_questions_file_path, db);
            // move all test images to internal storage
            DownloadsHelper.moveAndDeleteDirectory(destination + directory, destination, cacheDir);
            return 1;
        } catch (ZipException e) {
            // A ZipException whose text contains "Wrong Password" returns -1 without being sent;
            // any other zip error is sent and returns -2, which the module resolves as "corrupt
            // file".
            if (!e.toString().contains("Wrong Password")) {
                ErrorHandler.sendError(e);
                return -2;
            }
            // OTP entered is wrong
            return -1;
        } catch (NullPointerException e) {
            // A NullPointerException also returns -1, so the module reports it to JavaScript as
            // "invalid otp".
            ErrorHandler.sendError(e);
            return -1;
        } catch (Exception e) {
            ErrorHandler.sendError(e);
            // Any other failure returns 0, which the module resolves as false and logs.
            return 0;
        }
    }
}
