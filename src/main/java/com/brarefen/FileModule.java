package com.brarefen;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileModule extends ReactContextBaseJavaModule {

    public FileModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

  @ReactMethod
  public void moveDirectory(String sourcePath, String destPath, Promise promise) {
      File sourceDir = new File(sourcePath);
      File destDir = new File(destPath);

      try {
          // Any existing destination is deleted first, because FileUtils.moveDirectory fails when
          // the destination already exists; only when there is a source directory to take its
          // place, so that a failed move keeps it. A missing destination is ignored.
          if (sourceDir.isDirectory()) FileUtils.deleteQuietly(destDir);
          FileUtils.moveDirectory(sourceDir, destDir);
          promise.resolve(true);
      } catch(Exception ex) {
          // Failures still resolve, with the exception text as the value, so callers must check
          // for true rather than wait for a rejection.
          promise.resolve(ex.toString());
      }

  }
  @ReactMethod
  public void deleteDirectory(String path, Promise promise) {
      File dir = new File(path);

      try {
          FileUtils.deleteDirectory(dir);
          promise.resolve(true);
      } catch(IOException ex) {
          // Only IOException is caught here, and it is also reported through resolve.
          promise.resolve(ex.toString());
      }
  }

  @Override
  public String getName() {
    return "Directory";
  }
}
