/*
 * Helpers for tests: write and read UTF-8 text files, and pack a folder into a zip archive with
 * zip4j.
 */
package com.brarefen;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files and archives that the tests make. */
public class TestFiles {
  public static File write(File file, String text) throws IOException {
    // Parent folders are made first, so a file deep inside a fresh temp folder can be written;
    // Files.write then creates or truncates the file.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  public static String read(File file) throws IOException {
    // Decoding as UTF-8 matches write, so text written here reads back unchanged.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Zips folder, under its own name, AES-encrypted when a password is given. */
  public static File zip(File folder, File zipFile, String password) throws Exception {
    ZipParameters parameters = new ZipParameters();
    // With a null password the parameters stay at zip4j's defaults, which gives an unencrypted
    // archive.
    if (password != null) {
      parameters.setEncryptFiles(true);
      parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
      parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
      parameters.setPassword(password);
    }
    new ZipFile(zipFile).addFolder(folder, parameters);
    return zipFile;
  }
}
