/*
 * Loads downloaded course content into the app's local SQLite database and manages the per-test
 * question responses kept there. Zip archives are unpacked with zip4j once every entry path has
 * been checked against the destination. The extracted JSON text files are then parsed with Gson
 * into model arrays and written row by row with replace-on-conflict inserts, and each file-reading
 * method deletes what it read in a finally block. For tests, tests_questions rows are ordered by
 * the test type's subject list, optionally shuffled within each subject, and seeded into
 * online_question_responses with zeroed results, which are later graded against the stored
 * answers. Unsynced session_items, with their responses and question visits, are posted to the
 * server and flagged as synced when the post succeeds.
 */
package com.brarefen.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.brarefen.ErrorManagement.ErrorHandler;
import com.brarefen.MainApplication;
import com.brarefen.SQLite.SQLitePluginHelper;
import com.brarefen.helper.Api;
import com.brarefen.jnanadhara.R;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holder of static helpers with no state of its own; each method either receives an SQLiteDatabase
 * or opens one by name through SQLitePluginHelper, so the caller decides which database is
 * written.
 */
public class DownloadsHelper {

    /**
     * Parses a JSON array of Question objects from filePath and upserts one questions row per
     * element. A missing file makes the FileReader constructor throw, and nothing is inserted in
     * that case.
     */
    static void insertQuestionsInDb(String filePath, SQLiteDatabase database) throws Exception {
        FileReader fileReader = null;

        try {
            fileReader = new FileReader(filePath);
            Gson gson = new Gson();
            Question questions[] = gson.fromJson(fileReader, Question[].class);

            for (int i = 0; i < questions.length; i++) {
                // A fresh ContentValues is built for every question, so optional columns left out
                // for one row cannot carry over from the row before it.
                ContentValues questionContentValues = new ContentValues(1);
                questionContentValues.put("id", questions[i].id);
                questionContentValues.put("hint", questions[i].hint);
                questionContentValues.put("image_option_1", questions[i].image_option_1);
                questionContentValues.put("image_option_2", questions[i].image_option_2);
                questionContentValues.put("image_option_3", questions[i].image_option_3);
                questionContentValues.put("image_option_4", questions[i].image_option_4);
                // image_widths must be non-null, because replaceAll is called on it directly;
                // every "=>" becomes ":", so {"a"=>120} is stored as {"a":120}.
                questionContentValues.put("image_widths", questions[i].image_widths.replaceAll("=>", ":"));
                questionContentValues.put("level", questions[i].level);
                questionContentValues.put("option_1", questions[i].option_1);
                questionContentValues.put("option_2", questions[i].option_2);
                questionContentValues.put("option_3", questions[i].option_3);
                questionContentValues.put("option_4", questions[i].option_4);
                questionContentValues.put("solution_supporting_picture", questions[i].solution_supporting_picture);
                questionContentValues.put("supporting_picture", questions[i].supporting_picture);
                questionContentValues.put("subject_id", questions[i].subject_id);
                questionContentValues.put("question_text", questions[i].question_text);
                questionContentValues.put("solution_text", questions[i].solution_text);
                questionContentValues.put("hint_supporting_picture", questions[i].hint_supporting_picture);
                questionContentValues.put("complexity", questions[i].complexity);
                questionContentValues.put("video_solution_uri", questions[i].video_solution_uri);
                questionContentValues.put("comprehension_question_id", questions[i].comprehension_question_id);
                // A null response_count is stored as a zeroed correct/incorrect/unattempted
                // object; otherwise it gets the same "=>" to ":" rewrite as image_widths.
                questionContentValues.put("response_count", questions[i].response_count != null ? questions[i].response_count.replaceAll("=>",":") : "{correct: 0, incorrect: 0, unattempted: 0}");
                // available_offline is written only when it is explicitly false, as 0; when it is
                // true or null the column is left out and takes the table default.
                if (questions[i].available_offline != null && !questions[i].available_offline) {
                    questionContentValues.put("available_offline", 0);
                }
                // answers, rich_answer and notes are added only when present. Because the insert
                // below replaces the whole row, an omitted column falls back to its default rather
                // than keeping the value from an earlier import.
                if (questions[i].answers != null) {
                    questionContentValues.put("answers", questions[i].answers);
                }
                if (questions[i].rich_answer != null) {
                    questionContentValues.put("rich_answer", questions[i].rich_answer);
                }
                if (questions[i].notes != null) {
                    questionContentValues.put("notes", questions[i].notes);
                }

                // CONFLICT_REPLACE deletes any row that clashes on a unique key (such as the same
                // id) and inserts this one, so importing the same question twice leaves a single
                // row holding the latest values.
                database.insertWithOnConflict("questions", null, questionContentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }


        } finally {
            if (fileReader != null) {
                fileReader.close();
            }
            // The source file is deleted even when parsing or inserting throws, so a failed import
            // needs the file to be extracted again before it can be retried.
            FileUtils.deleteQuietly(new File(filePath));
        }

    }

    /**
     * Builds the questions-row ContentValues for a single Question without inserting it; the
     * caller does the write. It covers fewer columns than insertQuestionsInDb, with no
     * comprehension_question_id or notes.
     */
    public static ContentValues questionToContentValues(Question question) {
        ContentValues values = new ContentValues();
        values.put("id", question.id);
        values.put("hint", question.hint);
        values.put("image_option_1", question.image_option_1);
        values.put("image_option_2", question.image_option_2);
        values.put("image_option_3", question.image_option_3);
        values.put("image_option_4", question.image_option_4);
        values.put("image_widths", question.image_widths.replaceAll("=>", ":"));
        values.put("level", question.level);
        values.put("option_1", question.option_1);
        values.put("option_2", question.option_2);
        values.put("option_3", question.option_3);
        values.put("option_4", question.option_4);
        values.put("solution_supporting_picture", question.solution_supporting_picture);
        values.put("supporting_picture", question.supporting_picture);
        values.put("subject_id", question.subject_id);
        values.put("question_text", question.question_text);
        values.put("solution_text", question.solution_text);
        values.put("hint_supporting_picture", question.hint_supporting_picture);
        values.put("complexity", question.complexity);
        // Unlike the file import, response_count has no default here and must be non-null, or
        // replaceAll throws.
        values.put("response_count",question.response_count.replaceAll("=>",":"));
        values.put("video_solution_uri", question.video_solution_uri);
        if (question.available_offline != null && !question.available_offline)
            values.put("available_offline", 0);
        if (question.rich_answer != null)
            values.put("rich_answer", question.rich_answer);
        if (question.answers != null)
            values.put("answers", question.answers);

        return values;
    }

    /**
     * Upserts question-to-checkpoint links from a JSON file into question_checkpoint_mappings. The
     * file is optional.
     */
    static void insertQuestionCheckpointMappingsInDb(String filePath, SQLiteDatabase database) throws Exception {
        File questionCheckpointFile = new File(filePath);
        // When the file is absent the method returns without error, so an archive that has no
        // mappings is still accepted.
        if (!questionCheckpointFile.exists())
            return;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(filePath);
            Gson gson = new Gson();
            QuestionCheckpointMapping mappings[] = gson.fromJson(fileReader, QuestionCheckpointMapping[].class);
            // One ContentValues is reused across rows; this works because all four keys are
            // overwritten on every iteration.
            ContentValues checkpointContentValues = new ContentValues(1);

            for (int i = 0; i < mappings.length; i++) {
                checkpointContentValues.put("id", mappings[i].id);
                checkpointContentValues.put("question_id", mappings[i].question_id);
                checkpointContentValues.put("checkpoint_id", mappings[i].checkpoint_id);
                checkpointContentValues.put("position", mappings[i].position);

                database.insertWithOnConflict("question_checkpoint_mappings", null, checkpointContentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

        } finally {
            if (fileReader != null) {
                fileReader.close();
            }
            FileUtils.deleteQuietly(new File(filePath));
        }
    }

    /**
     * Upserts comprehension passages from an optional JSON file, with the same missing-file, reuse
     * and delete-after-read behaviour as the mappings import.
     */
    static void insertComprehensionQuestionsInDb(String filePath, SQLiteDatabase database) throws Exception {
        File file = new File(filePath);
        if (!file.exists())
            return;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(filePath);
            Gson gson = new Gson();
            ComprehensionQuestion comprehensionQuestions[] = gson.fromJson(fileReader, ComprehensionQuestion[].class);
            ContentValues cQuestionContentValues = new ContentValues(1);

            for (int i = 0; i < comprehensionQuestions.length; i++) {
                cQuestionContentValues.put("id", comprehensionQuestions[i].id);
                cQuestionContentValues.put("comprehension_text", comprehensionQuestions[i].comprehension_text);
                cQuestionContentValues.put("subject_id", comprehensionQuestions[i].subject_id);
                cQuestionContentValues.put("supporting_picture", comprehensionQuestions[i].supporting_picture);
                cQuestionContentValues.put("supporting_picture_size", comprehensionQuestions[i].supporting_picture_size);

                database.insertWithOnConflict("comprehension_questions", null, cQuestionContentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

        } finally {
            if (fileReader != null) {
                fileReader.close();
            }
            FileUtils.deleteQuietly(new File(filePath));
        }
    }

    /**
     * Upserts checkpoints from an array that has already been parsed, so no file is read or
     * deleted here. All eight columns are set on every row, which keeps the reused ContentValues
     * consistent.
     */
    static void insertCheckpointsInDb(Checkpoint[] checkpoints, SQLiteDatabase database) throws Exception {
        ContentValues checkpointContentValues = new ContentValues(1);

        for (int i = 0; i < checkpoints.length; i++) {
            checkpointContentValues.put("id", checkpoints[i].id);
            checkpointContentValues.put("name", checkpoints[i].name);
            checkpointContentValues.put("position", checkpoints[i].position);
            checkpointContentValues.put("synopses_id", checkpoints[i].synopses_id);
            checkpointContentValues.put("parent_id", checkpoints[i].parent_id);
            checkpointContentValues.put("chapter_id", checkpoints[i].chapter_id);
            checkpointContentValues.put("total_question_count", checkpoints[i].total_question_count);
            checkpointContentValues.put("file_url", checkpoints[i].file_url);

            database.insertWithOnConflict("checkpoints", null, checkpointContentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Upserts subjects as id/name pairs. An empty array leaves the table unchanged.
     */
    static void insertSubjectsInDb(Subject subjects[], SQLiteDatabase database) {
        ContentValues subjectContentValues = new ContentValues(1);
        for (int i = 0; i < subjects.length; i++) {
            subjectContentValues.put("id", subjects[i].id);
            subjectContentValues.put("name", subjects[i].name);
            database.insertWithOnConflict("subjects", null, subjectContentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Upserts chapters from an already-parsed array and resets their per-device state.
     */
    static void insertChaptersInDb(Chapter[] chapters, SQLiteDatabase database) {
        ContentValues chapterContentValues = new ContentValues(1);
        // Shared zero used for downloaded and is_quickpoint_synced, so a chapter that is
        // re-imported is marked as not downloaded and not quickpoint-synced until those steps run
        // again.
        Integer defaultResult = 0;

        for (int i = 0; i < chapters.length; i++) {
            chapterContentValues.put("id", chapters[i].id);
            chapterContentValues.put("name", chapters[i].name);
            chapterContentValues.put("seo_title", chapters[i].seo_title);
            chapterContentValues.put("position", chapters[i].position);
            chapterContentValues.put("image", chapters[i].image);
            chapterContentValues.put("subject_id", chapters[i].subject_id);
            // The boolean active flag is stored as an integer, 1 for true and 0 for false; a null
            // active would fail when unboxed.
            chapterContentValues.put("active", chapters[i].active ? 1 : 0);
            chapterContentValues.put("downloaded", defaultResult);
            chapterContentValues.put("file_url", chapters[i].file_url);
            chapterContentValues.put("previous_paper_file_url", chapters[i].previous_paper_file_url);
            chapterContentValues.put("show_quickpoint", chapters[i].show_quickpoint);
            chapterContentValues.put("quickpoint_version", chapters[i].quickpoint_version);
            chapterContentValues.put("quickpoint_file_url", chapters[i].quickpoint_file_url);
            chapterContentValues.put("show_video_solutions", chapters[i].show_video_solutions);
            chapterContentValues.put("is_quickpoint_synced", defaultResult);

            database.insertWithOnConflict("chapters", null, chapterContentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replaces every quickpoint of one chapter with the given array.
     */
    static void insertQuickpointsInDb(final SQLiteDatabase database, Quickpoint[] quickpoints, String chapterId) {

        // Clearing the chapter's existing quickpoints first means that ones dropped from the new
        // data do not remain in the table.
        database.execSQL("DELETE FROM quickpoints where chapter_id=?", new Object[]{chapterId});
        ContentValues quickpointContentValue = new ContentValues(1);

        for (int i = 0; i < quickpoints.length; i++) {
            quickpointContentValue.put("id", quickpoints[i].id);
            quickpointContentValue.put("title", quickpoints[i].title);
            quickpointContentValue.put("text", quickpoints[i].text);
            quickpointContentValue.put("supporting_text", quickpoints[i].supporting_text);
            quickpointContentValue.put("supporting_picture", quickpoints[i].supporting_picture);
            quickpointContentValue.put("configuration", quickpoints[i].configuration);
            // Position comes from array order, not from the input, so the first element gets 1,
            // the second 2, and so on.
            quickpointContentValue.put("position", i + 1);
            // chapterId must be numeric, since it is parsed for this column; a non-numeric id
            // throws only after the delete above has already run.
            quickpointContentValue.put("chapter_id", Integer.parseInt(chapterId));

            database.insertWithOnConflict("quickpoints", null, quickpointContentValue, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replaces the quickpoint tag mappings of one chapter, clearing the chapter's old rows first,
     * in the same way as the quickpoint import.
     */
    static void insertQuickpointsTagMappingInDb(final SQLiteDatabase database, QuickpointTagMapping[] quickpointTagMappings, String chapterId) {

        database.execSQL("DELETE FROM quickpoint_tag_mapping where chapter_id=?", new Object[]{chapterId});

        // insert quickpoint tag mappings in database
        ContentValues tagMappingContentValue = new ContentValues(1);

        for (int i = 0; i < quickpointTagMappings.length; i++) {
            tagMappingContentValue.put("id", quickpointTagMappings[i].id);
            tagMappingContentValue.put("quickpoint_id", quickpointTagMappings[i].quickpoint_id);
            tagMappingContentValue.put("quickpoint_tag_id", quickpointTagMappings[i].quickpoint_tag_id);
            // Here chapter_id is stored as the string that was passed in, whereas quickpoints
            // stores the parsed integer.
            tagMappingContentValue.put("chapter_id", chapterId);

            database.insertWithOnConflict("quickpoint_tag_mapping", null, tagMappingContentValue, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Upserts test-to-question links from a JSON file. testId decides whether every row is tied to
     * that test or keeps its own test_id.
     */
    static void insertTestsQuestionsInDb(String filePath, SQLiteDatabase database, String testId, Boolean isOfflineTest) throws Exception {
        FileReader fileReader = null;

        // For an offline test, every existing link of the test is removed before the import, so
        // the file fully replaces that test's question list; testId must then parse as an integer.
        if (isOfflineTest)
            database.delete("tests_questions", "test_id=" + Integer.parseInt(testId), null);
        try {
            fileReader = new FileReader(filePath);
            Gson gson = new Gson();
            TestsQuestions questions[] = gson.fromJson(fileReader, TestsQuestions[].class);
            ContentValues questionContentValues = new ContentValues(1);

            for (int i = 0; i < questions.length; i++) {
                questionContentValues.put("id", questions[i].id);
                questionContentValues.put("question_id", questions[i].question_id);
                questionContentValues.put("question_type", questions[i].question_type);
                questionContentValues.put("section", questions[i].section);

                // A non-empty testId overrides test_id on every row. An empty one, as passed by
                // chapterPreviousPaper, keeps each row's own test_id.
                if (!"".equals(testId)) {
                    questionContentValues.put("test_id", Integer.parseInt(testId));
                } else {
                    // In the empty-testId case, any row with this id is deleted before it is
                    // inserted again, so a link that moved to another test is not left behind.
                    database.delete("tests_questions", "id=" + questions[i].id, null);
                    questionContentValues.put("test_id", questions[i].test_id);
                }

                questionContentValues.put("position", questions[i].position);

                database.insertWithOnConflict("tests_questions", null, questionContentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

        } finally {
            if (fileReader != null) {
                fileReader.close();
            }
            FileUtils.deleteQuietly(new File(filePath));
        }

    }

    /*
        Extracts the aggregate data zip and inserts its subjects, chapters and checkpoints.
     */
    static void manageAggregateData(String databaseName, String fileName, String destinationFolder) throws Exception {
        // The database is looked up by name with ".db" appended, so databaseName is given without
        // an extension.
        SQLitePluginHelper helper = SQLitePluginHelper.getInstance(MainApplication.getAppContext());

        SQLiteDatabase database = helper.getDatabase(databaseName + ".db");

        // The archive is extracted with an empty password; unzipFile applies a password only to
        // encrypted archives.
        unzipFile(fileName, destinationFolder, "");

        FileReader fileReader = null;
        // destinationFolder is joined without a separator, so it must end with one for this path
        // to point inside the extracted folder.
        String filePath = destinationFolder + "aggregated_data/agg_data.txt";

        try {
            Gson gson = new Gson();
            fileReader = new FileReader(filePath);
            AggregateData data = gson.fromJson(fileReader, AggregateData.class);

            // Subjects are written before chapters and chapters before checkpoints, matching the
            // order of the references between these tables.
            insertSubjectsInDb(data.subject_data, database);
            insertChaptersInDb(data.chapter_data, database);
            insertCheckpointsInDb(data.checkpoint_data, database);

        } finally {
            if (fileReader != null) {
                fileReader.close();
            }
            // Only the extracted text file is removed; the zip at fileName and any other extracted
            // entries stay on disk.
            FileUtils.deleteQuietly(new File(filePath));
        }
    }

    /*
        Extracts the chapter quickpoint data zip and inserts its quickpoints and tag mappings.
     */
    static boolean manageChapterQuickpointData(String databaseName, String zipPath, String destinationPath, String chapterId) throws Exception {
        // Returns true only when both files were parsed and inserted and the chapter was flagged;
        // any exception is reported and turned into a false result instead of being rethrown.
        FileReader fileReaderQuickpoint = null;
        FileReader fileReaderTagMapping = null;
        Gson gson;
        Quickpoint quickpoints[];
        QuickpointTagMapping quickpointTagMappings[];
        boolean status = false;

        // The archive is expected to contain a folder named after the chapter id that holds both
        // text files; destinationPath is given without a trailing separator.
        String qpDataFilePath = destinationPath + "/" + chapterId + "/" + "chapter_quickpoints.txt";
        String tagMappingFilePath = destinationPath + "/" + chapterId + "/" + "quickpoints_tags_mapping.txt";

        try {
            SQLitePluginHelper helper = SQLitePluginHelper.getInstance(MainApplication.getAppContext());
            SQLiteDatabase database = helper.getDatabase(databaseName + ".db");
            unzipFile(zipPath, destinationPath, "");
            gson = new Gson();

            fileReaderQuickpoint = new FileReader(qpDataFilePath);
            fileReaderTagMapping = new FileReader(tagMappingFilePath);

            quickpoints = gson.fromJson(fileReaderQuickpoint, Quickpoint[].class);
            quickpointTagMappings = gson.fromJson(fileReaderTagMapping, QuickpointTagMapping[].class);

            // Each insert first deletes the chapter's old rows, so after both calls the chapter
            // holds exactly the archive's quickpoints and tag mappings.
            insertQuickpointsInDb(database, quickpoints, chapterId);
            insertQuickpointsTagMappingInDb(database, quickpointTagMappings, chapterId);

            // The sync flag is set only after both inserts have succeeded, so a failure part-way
            // leaves is_quickpoint_synced at 0.
            database.execSQL("UPDATE chapters SET is_quickpoint_synced = 1 where id = ?", new Object[]{chapterId});

            status = true;

        } catch (Exception e) {
            // The error is logged and reported, then the method falls through to return false.
            e.printStackTrace();
            ErrorHandler.sendError(e);
        }
        finally {

            if (fileReaderQuickpoint != null)
                fileReaderQuickpoint.close();

            if (fileReaderTagMapping != null)
                fileReaderTagMapping.close();
            // The whole extracted chapter folder is deleted whether the import succeeded or not;
            // the zip itself is kept.
            FileUtils.deleteQuietly(new File(destinationPath+"/"+chapterId));
        }

        return status;
    }

    /*Extracts the previous paper zip of the provided chapter and inserts its questions*/
    static boolean chapterPreviousPaper(String databaseName, String zipPath, String destinationPath, String chapterId) throws Exception {
        // Returns true only when all three files were imported; any exception, including a missing
        // questions.txt or tests_questions.txt, is reported and yields false.
        boolean status = false;

        try {
            SQLitePluginHelper helper = SQLitePluginHelper.getInstance(MainApplication.getAppContext());
            SQLiteDatabase database = helper.getDatabase(databaseName + ".db");
            unzipFile(zipPath, destinationPath, "");

            // Unlike the quickpoint import, chapterId is appended directly, so destinationPath
            // must end with a separator here.
            String singleChapterDir = destinationPath + chapterId;
            String questionsFilePath = singleChapterDir + "/questions.txt";
            String questionCheckpointMappingsFilePath = singleChapterDir + "/question_checkpoint_mappings.txt";
            String testsQuestionsFilePath = singleChapterDir + "/tests_questions.txt";

            // Questions go in first, then the links that refer to them. Each insert deletes its
            // own file, but the chapter folder itself is not removed.
            insertQuestionsInDb(questionsFilePath, database);
            insertQuestionCheckpointMappingsInDb(questionCheckpointMappingsFilePath, database);
            // The empty testId keeps each tests_questions row's own test_id, and false skips the
            // whole-test delete.
            insertTestsQuestionsInDb(testsQuestionsFilePath, database, "", false);

            status = true;

        } catch (Exception e) {
            ErrorHandler.sendError(e);
        }

        return status;

    }


    /**
     * Deletes the WebView-related entries directly inside webviewCacheFile: any child whose name
     * contains "WebView", "http-cache" or "android_webview". A null argument does nothing.
     */
    static void clearApplicationData(File webviewCacheFile) {
        if(webviewCacheFile == null)
            return;

        // Only the existence of the parent directory is checked. webviewCacheFile itself must be a
        // listable directory, since its listing is iterated directly.
        File appDir = new File(webviewCacheFile.getParent());

        if(appDir.exists()){
            String[] children = webviewCacheFile.list();
            for(String s : children){
                if(s.contains("WebView") || s.contains("http-cache") || s.contains("android_webview")){
                    FileUtils.deleteQuietly((new File(webviewCacheFile, s)));
                }
            }
        }
    }

    /**
     * Moves extracted image folders from srcDirectory into the app's image store after clearing
     * the WebView cache. Top-level folders go under question_images, and the folders inside
     * comprehension_images go under comprehension_images.
     */
    static void moveAndDeleteDirectory(String srcDirectory, String destinationDirectory, File webviewCacheDir) throws IOException {
        File srcDir = new File(srcDirectory);
        clearApplicationData(webviewCacheDir);

        File[] files = srcDir.listFiles();
        // destinationDirectory is joined without a separator, so it must end with one.
        String questionImagesDirectory = destinationDirectory + "question_images/";

        Boolean comprehensionImagesPresent = false;

        for (int i=0; i < files.length ;i++){
            String fileName = files[i].getName();

            // Every top-level directory except comprehension_images is taken to be a
            // question-image folder; plain files fall into the else branch and are not moved.
            if(files[i].isDirectory() == true && !fileName.equals("comprehension_images")) {
                File destinationFile = new File(questionImagesDirectory + "/" + fileName);

                // commons-io moveDirectory fails when the destination already exists, so any older
                // copy of the folder is deleted first, and the new folder replaces it.
                FileUtils.deleteQuietly(destinationFile);
                FileUtils.moveDirectory(files[i], destinationFile);
            } else{
                // Records whether a comprehension_images entry was seen, so the second pass runs
                // only when one exists.
                comprehensionImagesPresent = comprehensionImagesPresent || fileName.equals("comprehension_images");
            }
        }

        if(comprehensionImagesPresent) {
            String srcDirectoryComprehension = srcDirectory + "/comprehension_images";
            srcDir = new File(srcDirectoryComprehension);
            String destinationDirectoryComprehension = destinationDirectory + "comprehension_images";

            files = srcDir.listFiles();
            for (int i=0; i < files.length ;i++){
                String fileName = files[i].getName();

                // Only the subdirectories of comprehension_images are moved, each replacing any
                // folder of the same name at the destination.
                if(files[i].isDirectory() == true) {
                    File destinationFile = new File(destinationDirectoryComprehension + "/" + fileName);

                    FileUtils.deleteQuietly(destinationFile);
                    FileUtils.moveDirectory(files[i], destinationFile);
                }
            }
        }
    }

    /**
     * Question types are stored in the database as these ordinals: FOUR_OPTION is 0, NUMERICAL is
     * 1 and MULTIPLE_OPTIONS is 2. Reordering or inserting constants would change how stored rows
     * are read.
     */
    public enum QUESTION_TYPE {
        FOUR_OPTION, NUMERICAL, MULTIPLE_OPTIONS;
    }

    /**
     * Extracts the archive at fileDir into unzipLocation, but only when every entry path stays
     * inside unzipLocation; an invalid archive throws a ZipException that describes its headers.
     */
    static void unzipFile(String fileDir, String unzipLocation, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(fileDir);

        if(zipFile.isValidZipFile()){
            // The password is set only for encrypted archives; every caller in this class passes
            // an empty one.
            if(zipFile.isEncrypted()){
                zipFile.setPassword(password);
            }

            File destinationDir = new File(unzipLocation);
            List<FileHeader> entryHeaders = zipFile.getFileHeaders();
            // All entries are checked before anything is written, so one bad entry stops the whole
            // extraction with nothing extracted.
            for (FileHeader entryHeader : entryHeaders) {
                ensureInsideDestination(destinationDir, entryHeader.getFileName());
            }

            zipFile.extractAll(unzipLocation);
        }else{
            // For an archive that is not valid, the header details gathered here become the
            // exception message and nothing is extracted.
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append("Unzip Error: ");
            for (FileHeader fileHeader:
                    fileHeaders) {
                msgBuilder.append("fileName " + fileHeader.getFileName() + " ");
                msgBuilder.append("fileCompressedSize " + fileHeader.getCompressedSize() + " ");
                msgBuilder.append("compressionMethod " + fileHeader.getCompressionMethod() + " ");
                msgBuilder.append("fileEncrypted " + fileHeader.isEncrypted() + " ");
                msgBuilder.append("fileSignature " + fileHeader.getSignature() + " ");
            }
            throw new ZipException(msgBuilder.toString());
        }
    }

    /**
     * Throws unless entryName, resolved against destinationDir, stays inside it. With destination
     * /data/a, entry "x/y.txt" gives /data/a/x/y.txt and passes, while "../b" gives /data/b and is
     * rejected.
     */
    private static void ensureInsideDestination(File destinationDir, String entryName) throws ZipException {
        try {
            String basePath = destinationDir.getCanonicalPath();
            // An empty destination path resolves the entry on its own, matching the base that
            // getCanonicalPath uses for an empty path.
            File entryFile = destinationDir.getPath().isEmpty() ? new File(entryName) : new File(destinationDir, entryName);
            String entryPath = entryFile.getCanonicalPath();
            // The separator is appended before the prefix test so that a sibling such as /data/ab
            // is not accepted as lying inside /data/a.
            if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                throw new ZipException("Unzip Error: entry outside destination " + entryName);
            }
        } catch (IOException e) {
            throw new ZipException("Unzip Error: " + e.getMessage());
        }
    }

    /*
        Fetches the shuffle questions and subjects id list from test type
    */
    static Cursor getOrderForTestType(String testId, SQLiteDatabase database){
        // testId is parsed to an integer before it is concatenated, so the query holds only a
        // number; the caller must close the returned cursor.
        String queryString = "select subject_list, shuffle_questions from test_types inner join tests on tests.test_type_id = test_types.id where tests.id = " + Integer.parseInt(testId);
        return database.rawQuery(queryString, null);
    }

    /*
        Fetches the question ids, position, type, subject id, section from test question map
     */
    static Cursor getDataFromTestsQuestions(String testId, SQLiteDatabase database){
        // The inner join drops links whose question is not in the questions table, and rows come
        // back ordered by position; the caller closes the cursor.
        String queryTestsQuestions = "SELECT question_id, position, question_type, subject_id, section from tests_questions inner join questions on tests_questions.question_id = questions.id where test_id = " + Integer.parseInt(testId) + " order by position";
        return database.rawQuery(queryTestsQuestions, null);
    }

    /**
     * Returns a pair: index 0 holds the shuffle flag as an Integer and index 1 the test type's
     * subject ids as a List of Strings. Callers cast each element.
     */
    static Object[] getShuffleConfig(String testId, SQLiteDatabase database) throws Exception {
        Cursor testTypeCursor = getOrderForTestType(testId, database);
        List<String> subjectIdList = new ArrayList<>();
        String subjectListJson = "";
        // Defaults used when the test has no test type row: shuffling on and no subjects.
        int shuffleQuestions = 1;

        if(testTypeCursor.moveToFirst()) {
            shuffleQuestions = testTypeCursor.getInt(testTypeCursor.getColumnIndexOrThrow("shuffle_questions"));
            subjectListJson = testTypeCursor.getString(testTypeCursor.getColumnIndexOrThrow("subject_list"));

            // subject_list is treated as a bracketed, comma-separated list: its first and last
            // characters are dropped and the rest is split, so "[3,5]" gives ["3","5"]. Spaces are
            // kept, so "[3, 5]" would give " 5".
            subjectListJson = subjectListJson.substring(1, subjectListJson.length() - 1);
            subjectIdList = Arrays.asList(subjectListJson.split(","));
        }

        // The cursor is closed here, after its values have been copied out.
        if(testTypeCursor != null && !testTypeCursor.isClosed()) {
            testTypeCursor.close();
        }

        return new Object[] {shuffleQuestions, subjectIdList};
    }

    /**
     * Creates the empty response rows for a session from the test's question list. Nothing is
     * inserted when the test id matches no test.
     */
    static void shuffleQuestionsAndInsertInDb(String testId, String sessionItemId, SQLiteDatabase database) throws Exception {
        String query = "select * from tests where tests.id = " + Integer.parseInt(testId);
        Cursor testCursor = database.rawQuery(query, null);

        // Opened before the test is confirmed to exist and closed at the end in every case.
        Cursor testQuestionCursor = getDataFromTestsQuestions(testId, database);

        if(testCursor.moveToFirst()) {
            Object[] shuffleConfig = getShuffleConfig(testId, database);
            List<Integer> questionList = new ArrayList<>();
            int shuffleQuestions = (int) shuffleConfig[0];

            Integer isModule = testCursor.getInt(testCursor.getColumnIndexOrThrow("is_module"));
            // Running position shared by every insert in this session; it starts at 0, so the
            // first question gets position 1.
            Integer position = 0;

            // Module tests keep the stored question order, never shuffle, and record every
            // question as FOUR_OPTION.
            if(isModule == 1) {
                if(testQuestionCursor.moveToFirst()) {
                    do {
                        Integer questionId = testQuestionCursor.getInt(testQuestionCursor.getColumnIndexOrThrow("question_id"));
                        questionList.add(questionId);
                    } while(testQuestionCursor.moveToNext());

                    insertOnlineQuestionResponseFromQuestionList(questionList, position, sessionItemId, database);
                }
            } else {
                List<String> subjectIdList = (List<String>) shuffleConfig[1];
                Map<Integer, Integer> questionIdTypeMap = new HashMap<Integer, Integer>();

                Map<Integer, List<Integer>> questionIdSubjectIdMap = new HashMap<Integer, List<Integer>>();

                // create an empty question id list for every subject id
                for(int i = 0; i < subjectIdList.size(); i++) {
                    List<Integer> subjectQuestionIds = new ArrayList<Integer>();
                    // Map keys are parsed integers, because the cursor below returns subject ids
                    // as ints.
                    questionIdSubjectIdMap.put(Integer.parseInt(subjectIdList.get(i)), subjectQuestionIds);
                }

                // Get data from tests question map cursor
                if(testQuestionCursor.moveToFirst()) {
                    do {
                        Integer subjectId = testQuestionCursor.getInt(testQuestionCursor.getColumnIndexOrThrow("subject_id"));
                        Integer questionId = testQuestionCursor.getInt(testQuestionCursor.getColumnIndexOrThrow("question_id"));
                        Integer questionType = testQuestionCursor.getInt(testQuestionCursor.getColumnIndexOrThrow("question_type"));

                        // Every question's subject must appear in subject_list; otherwise get
                        // returns null and add throws.
                        List<Integer> questionIds = questionIdSubjectIdMap.get(subjectId);
                        questionIds.add(questionId);
                        questionIdTypeMap.put(questionId, questionType);
                        questionIdSubjectIdMap.put(subjectId, questionIds);
                    } while(testQuestionCursor.moveToNext());
                }

                // Subjects are emitted in subject_list order, so with [3,5], where subject 3 has
                // questions 10 and 11 and subject 5 has question 20, question 20 always gets
                // position 3, and only the order within each subject is shuffled.
                for(int i=0; i < subjectIdList.size(); i++) {
                    List<Integer> questionIds = questionIdSubjectIdMap.get(Integer.parseInt(subjectIdList.get(i)));

                    if(shuffleQuestions == 1) {
                        Collections.shuffle(questionIds);
                    }

                    // position is an immutable Integer, so the callee's increments are lost unless
                    // its return value is stored here; that return value carries numbering into
                    // the next subject.
                    position = insertOnlineQuestionResponseFromQuestionListForTest(questionIds, questionIdTypeMap, position, sessionItemId, database);
                }
            }
        }

        if(testQuestionCursor != null && !testQuestionCursor.isClosed()) {
            testQuestionCursor.close();
        }

        if(testCursor != null && !testCursor.isClosed()) {
            testCursor.close();
        }
    }

    /**
     * Inserts one response row per question, numbering them from position + 1, and returns the
     * last position used. An empty list returns position unchanged.
     */
    static int insertOnlineQuestionResponseFromQuestionListForTest(List<Integer> questionList, Map<Integer, Integer> questionIdTypeMap, Integer position, String sessionItemId, SQLiteDatabase database) throws Exception {
        for(int i = 0; i < questionList.size(); i++) {
            position += 1;
            int questionId = questionList.get(i);
            // Each question id must be in the type map; a missing key would throw when unboxed.
            // Ids taken from the same cursor always have an entry.
            int questionType = questionIdTypeMap.get(questionId);

            insertInOnlineQuestionResponse(sessionItemId, position, questionId, questionType, database);
        }

        return position;
    }

    /**
     * Same numbering as the test variant, but every question is stored as FOUR_OPTION (ordinal 0).
     */
    static int insertOnlineQuestionResponseFromQuestionList(List<Integer> questionList, Integer position, String sessionItemId, SQLiteDatabase database) throws Exception {
        for (int i = 0; i < questionList.size(); i++) {
            position += 1;
            int questionType = QUESTION_TYPE.FOUR_OPTION.ordinal();

            insertInOnlineQuestionResponse(sessionItemId, position, questionList.get(i), questionType, database);
        }

        return position;
    }

    /**
     * Inserts an unanswered response row: result, response, timings and verified are all 0, and
     * version is 1.
     */
    static void insertInOnlineQuestionResponse(String sessionItemId, Integer position, Integer questionId, Integer questionType, SQLiteDatabase database) throws Exception {

        ContentValues questionResponses = new ContentValues(1);
            questionResponses.put("session_item_id", sessionItemId);
            questionResponses.put("question_id", questionId);
            questionResponses.put("position", position);
            Integer zeroValue = 0;
            questionResponses.put("result", zeroValue);
            questionResponses.put("duration", zeroValue);
            questionResponses.put("response", zeroValue);
            questionResponses.put("solution_request_time", zeroValue);
            questionResponses.put("hint_request_time", zeroValue);
            questionResponses.put("verified", zeroValue);
            questionResponses.put("version", 1);
            questionResponses.put("question_type", questionType);

            // CONFLICT_IGNORE keeps an existing row when the insert would break a unique
            // constraint, so running this again does not reset answers already given.
            database.insertWithOnConflict("online_question_responses", null, questionResponses, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores responses that came from the server, marking each one as already synced.
     */
    public static void insertArrayIntoOnlineQuestionResponse(OnlineQuestionResponse[] onlineQuestionResponses, SQLiteDatabase database) throws Exception {
        ContentValues onlineQuestionResponseContentValues = new ContentValues(1);

        for (int i = 0; i < onlineQuestionResponses.length; i++) {
            onlineQuestionResponseContentValues.put("session_item_id", onlineQuestionResponses[i].session_item_id);
            onlineQuestionResponseContentValues.put("question_id", onlineQuestionResponses[i].question_id);
            onlineQuestionResponseContentValues.put("position", onlineQuestionResponses[i].position);
            onlineQuestionResponseContentValues.put("result", onlineQuestionResponses[i].result);
            onlineQuestionResponseContentValues.put("duration", onlineQuestionResponses[i].duration);
            onlineQuestionResponseContentValues.put("response", onlineQuestionResponses[i].response);
            onlineQuestionResponseContentValues.put("solution_request_time", onlineQuestionResponses[i].solution_request_time);
            onlineQuestionResponseContentValues.put("hint_request_time", onlineQuestionResponses[i].hint_request_time);
            // verified must be non-null, because it is unboxed directly.
            onlineQuestionResponseContentValues.put("verified", onlineQuestionResponses[i].verified.booleanValue());
            onlineQuestionResponseContentValues.put("verified_at", onlineQuestionResponses[i].verified_at);
            onlineQuestionResponseContentValues.put("version", onlineQuestionResponses[i].version);
            onlineQuestionResponseContentValues.put("question_type", onlineQuestionResponses[i].question_type);
            onlineQuestionResponseContentValues.put("is_synced", 1);

            // The ContentValues is reused across rows, so a null rich_response has to be removed
            // explicitly or the previous row's value would be written again.
            if(onlineQuestionResponses[i].rich_response != null)
                onlineQuestionResponseContentValues.put("rich_response", onlineQuestionResponses[i].rich_response);
            else
                onlineQuestionResponseContentValues.remove("rich_response");

            // Rows that clash with existing local rows are skipped, so local data takes precedence
            // over the server copy.
            database.insertWithOnConflict("online_question_responses", null, onlineQuestionResponseContentValues, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Grades a multi-select answer. Every selected option must appear in answers, or the result is
     * -1. If the counts match the result is 1; otherwise 2, 3 or 4 is returned for one, two or
     * three correct picks, and 0 if none were picked.
     */
    static int getMultipleChoiceResult(String answers, String richResponse) throws Exception {
        JSONObject constantJsonObject = new JSONObject("{ 'INCORRECT': -1, 'UNATTEMPTED': 0, 'CORRECT': 1, 'PARTIALLY_CORRECT_WITH_ONE_OPTIONS': 2, 'PARTIALLY_CORRECT_WITH_TWO_OPTIONS': 3, 'PARTIALLY_CORRECT_WITH_THREE_OPTIONS': 4 }");

        // richResponse is a bare comma-separated list, so it is wrapped in brackets: "1,3" becomes
        // [1,3].
        JSONArray responseArray = new JSONArray("[" + richResponse + "]");
        JSONArray answerArray = new JSONArray(answers);
        int correctFlag = 0;

        for (int i = 0; i < responseArray.length(); i++) {
            // The test is a substring match on the raw answers text. With answers "[1,3]",
            // response "1" scores one pick and "2" returns -1 at once.
            if(answers.contains(String.valueOf(responseArray.getInt(i))))
                correctFlag += 1;
            else
                return constantJsonObject.getInt("INCORRECT");
        }

        // With answers "[1,3]", response "1,3" has two elements, matching the answer count, and
        // returns 1; response "1" falls through to 2.
        if(answerArray.length() == responseArray.length())
            return constantJsonObject.getInt("CORRECT");

        if(correctFlag == 1)
            return constantJsonObject.getInt("PARTIALLY_CORRECT_WITH_ONE_OPTIONS");
        else if(correctFlag == 2)
            return constantJsonObject.getInt("PARTIALLY_CORRECT_WITH_TWO_OPTIONS");
        else if(correctFlag == 3)
            return constantJsonObject.getInt("PARTIALLY_CORRECT_WITH_THREE_OPTIONS");
        else
            return constantJsonObject.getInt("UNATTEMPTED");
    }

    /**
     * Sets result on every attempted response in a session by comparing it with the question's
     * stored answer. Unattempted rows keep the 0 they were created with.
     */
    static void updateOnlineQuestionResponseForTest(String sessionItemId, SQLiteDatabase database) throws Exception{
        // A row counts as attempted when response is positive or rich_response is set; the join
        // brings in rich_answer and answers from questions.
        String getAllAttemptedQuestions = "SELECT online_question_responses.question_id, online_question_responses.response, online_question_responses.question_type, online_question_responses.rich_response, questions.rich_answer, questions.answers from online_question_responses inner join questions on online_question_responses.question_id = questions.id where online_question_responses.session_item_id =\""+ sessionItemId + "\" and (online_question_responses.response > 0 or online_question_responses.rich_response is not null)";

        Cursor onlineQuestionResponseCursor = database.rawQuery(getAllAttemptedQuestions, null);

        // With no attempted rows, the cursor is closed and nothing is updated.
        if(!onlineQuestionResponseCursor.moveToFirst()) {
            onlineQuestionResponseCursor.close();
            return;
        }

        do {
            String richResponse = onlineQuestionResponseCursor.getString(onlineQuestionResponseCursor.getColumnIndexOrThrow("rich_response"));
            String richAnswer = onlineQuestionResponseCursor.getString(onlineQuestionResponseCursor.getColumnIndexOrThrow("rich_answer"));
            String answers = onlineQuestionResponseCursor.getString(onlineQuestionResponseCursor.getColumnIndexOrThrow("answers"));
            int response = onlineQuestionResponseCursor.getInt(onlineQuestionResponseCursor.getColumnIndexOrThrow("response"));
            int questionId = onlineQuestionResponseCursor.getInt(onlineQuestionResponseCursor.getColumnIndexOrThrow("question_id"));
            int questionType = onlineQuestionResponseCursor.getInt(onlineQuestionResponseCursor.getColumnIndexOrThrow("question_type"));

            try {
                ContentValues onlineQuestionResponse = new ContentValues();
                // Numerical answers are compared as doubles, so "2.50" against "2.5" scores 1. A
                // non-numeric or null value throws and is handled in the catch below.
                if(questionType == QUESTION_TYPE.NUMERICAL.ordinal()) {

                    Double attemptedValue = Double.parseDouble(richResponse);
                    if(attemptedValue.equals(Double.parseDouble(richAnswer)))
                        onlineQuestionResponse.put("result", 1);
                    else
                        onlineQuestionResponse.put("result", -1);
                } else if (questionType == QUESTION_TYPE.MULTIPLE_OPTIONS.ordinal()) {
                    onlineQuestionResponse.put("result", getMultipleChoiceResult(answers, richResponse));
                } else {
                    // Four-option questions pass when the chosen option number appears in the
                    // answers text; otherwise the result is -1.
                    if (answers.contains(String.valueOf(response)))
                        onlineQuestionResponse.put("result", 1);
                    else
                        onlineQuestionResponse.put("result", -1);
                }

                // Only the result column of this session's row for the question is updated.
                database.update("online_question_responses", onlineQuestionResponse, "session_item_id=? AND question_id=? " , new String[]{sessionItemId, Integer.toString(questionId)});
            } catch (Exception e) {
                Context applicationContext = MainApplication.getAppContext();
                SharedPreferences sharedPref = applicationContext.getSharedPreferences(applicationContext.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                String userId = sharedPref.getString("userId", "");
                ErrorHandler.sendError(e);
            }
        } while(onlineQuestionResponseCursor.moveToNext());

        onlineQuestionResponseCursor.close();
    }

    /**
     * Posts each unsynced session, with its responses and question visits, to the server. The
     * result is true only when every posted session succeeded, and also when there was nothing to
     * sync.
     */
    static boolean syncSessionsAndResponsesToServer(boolean useLimit, SQLiteDatabase database) throws Exception {
        String getUnsyncedSessionsAndResponses = "SELECT * FROM session_items where synced = 0";
        String limit = " limit 5";

        // With useLimit, at most five sessions are handled per call.
        if(useLimit)
            getUnsyncedSessionsAndResponses += limit;

        Cursor sessionCursor = database.rawQuery(getUnsyncedSessionsAndResponses,null);

        if(!sessionCursor.moveToFirst()) {
            ErrorHandler.logInfo("SessionItems: !sessionCursor.moveToFirst() == true so function returned");
            sessionCursor.close();
            return true;
        }
        // Combined with each post's result below, so a single failure makes the method return
        // false while later sessions are still tried.
        boolean status = true;

        do {
            JSONObject allData = new JSONObject();
            JSONObject sessionItem = new JSONObject();

            sessionItem.put("object_id", sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("object_id")));
            sessionItem.put("status", sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("status")));
            sessionItem.put("session_type", sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("session_type")));
            sessionItem.put("group_id", sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("group_id")));
            sessionItem.put("complexity", sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("complexity")));
            sessionItem.put("sub_object_ids", sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("sub_object_ids")));
            sessionItem.put("device_type", sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("device_type")));
            sessionItem.put("created_at", sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("created_at")));
            String sessionId = sessionCursor.getString(sessionCursor.getColumnIndexOrThrow("id"));
            int objectType = sessionCursor.getInt(sessionCursor.getColumnIndexOrThrow("object_type"));

            sessionItem.put("id", sessionId);
            sessionItem.put("object_type", objectType);

            JSONArray onlineQuestionResponsesArray = new JSONArray();
            JSONArray questionVisitArray = new JSONArray();

            String getUnsyncedQuestionResponses = "SELECT * FROM online_question_responses WHERE session_item_id = \"" + sessionId + "\"";
            String getQuestionVisits = "SELECT * FROM question_visits WHERE session_item_id = \"" + sessionId + "\"";

            // In limited mode, sessions whose object_type is not 1 send only their unsynced
            // responses; otherwise every response of the session is sent.
            if(useLimit && objectType != 1)
                getUnsyncedQuestionResponses += " and is_synced = 0";

            Cursor onlineResponseCursor = database.rawQuery(getUnsyncedQuestionResponses, null);

            // A session with no responses to send is skipped without a post and stays unsynced. In
            // a do-while, continue jumps to the moveToNext condition, so the loop moves on to the
            // next session.
            if(!onlineResponseCursor.moveToFirst()) {
                ErrorHandler.logInfo("OnlineQuestionResponse: !responseCursor.moveToFirst() = true so session skipped");
                onlineResponseCursor.close();
                continue;
            }

            do {
                JSONObject onlineQuestionResponse = new JSONObject();
                onlineQuestionResponse.put("session_item_id", sessionId);
                onlineQuestionResponse.put("id", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("id")));
                onlineQuestionResponse.put("question_id", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("question_id")));
                onlineQuestionResponse.put("position", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("position")));
                onlineQuestionResponse.put("result", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("result")));
                onlineQuestionResponse.put("response", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("response")));
                onlineQuestionResponse.put("duration", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("duration")));
                onlineQuestionResponse.put("solution_request_time", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("solution_request_time")));
                onlineQuestionResponse.put("hint_request_time", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("hint_request_time")));
                onlineQuestionResponse.put("verified", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("verified")));
                onlineQuestionResponse.put("rich_response", onlineResponseCursor.getString(onlineResponseCursor.getColumnIndexOrThrow("rich_response")));
                onlineQuestionResponse.put("question_type", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("question_type")));
                onlineQuestionResponse.put("verified_at", onlineResponseCursor.getString(onlineResponseCursor.getColumnIndexOrThrow("verified_at")));
                onlineQuestionResponse.put("version", onlineResponseCursor.getInt(onlineResponseCursor.getColumnIndexOrThrow("version")));

                onlineQuestionResponsesArray.put(onlineQuestionResponse);
            } while(onlineResponseCursor.moveToNext());

            if(onlineQuestionResponsesArray.length() == 0) {
                ErrorHandler.logInfo("Loop continued due to onlineQuestionResponses.length() == 0 -> true");
                continue;
            }

            Cursor questionVisitCursor = database.rawQuery(getQuestionVisits, null);
            if(questionVisitCursor.moveToFirst()){
                do {
                    JSONObject questionVisit = new JSONObject();
                    questionVisit.put("session_item_id", sessionId);
                    questionVisit.put("question_id", questionVisitCursor.getInt(questionVisitCursor.getColumnIndexOrThrow("question_id")));
                    questionVisit.put("response", questionVisitCursor.getInt(questionVisitCursor.getColumnIndexOrThrow("response")));
                    questionVisit.put("rich_response", questionVisitCursor.getString(questionVisitCursor.getColumnIndexOrThrow("rich_response")));
                    questionVisit.put("result", questionVisitCursor.getInt(questionVisitCursor.getColumnIndexOrThrow("result")));
                    questionVisit.put("start_time", questionVisitCursor.getString(questionVisitCursor.getColumnIndexOrThrow("start_time")));
                    questionVisit.put("end_time", questionVisitCursor.getString(questionVisitCursor.getColumnIndexOrThrow("end_time")));
                    questionVisit.put("duration", questionVisitCursor.getInt(questionVisitCursor.getColumnIndexOrThrow("duration")));

                    questionVisitArray.put(questionVisit);
                } while(questionVisitCursor.moveToNext());
            }
            questionVisitCursor.close();

            allData.put("session_item", sessionItem);
            allData.put("responses", onlineQuestionResponsesArray);
            allData.put("question_visits", questionVisitArray);
            ErrorHandler.logInfo("Final Data before API call: " + allData.toString());
            // The body carries three keys: session_item, responses and question_visits.
            boolean onlineQuestionResponsesResult = Api.postNetworkRequest("/online_tests/sync_session_and_responses", allData.toString(), null);

            // Only a successful post marks the session and all of its responses as synced; after a
            // failure they stay unsynced and are picked up again on the next call.
            if(onlineQuestionResponsesResult) {
                ErrorHandler.logInfo("Inside success condition");
                database.execSQL("UPDATE session_items SET synced = 1 where id = \"" + sessionId + "\"");
                database.execSQL("UPDATE online_question_responses SET is_synced = 1 where session_item_id = \"" + sessionId + "\"");
                ErrorHandler.logInfo("Exiting success condition");
            }

            status = status && onlineQuestionResponsesResult;
            onlineResponseCursor.close();
        } while (sessionCursor.moveToNext());

        sessionCursor.close();

        return status;
    }
}
