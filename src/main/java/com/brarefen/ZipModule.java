/*
 * Gives JavaScript an unZip call, under the name "ZipManager", that extracts a zip4j archive into
 * a directory, applying the password only for encrypted archives. It first checks that no entry
 * would land outside that directory. ZipException and IOException failures resolve the promise
 * with false rather than rejecting it, and success resolves it with true.
 */
package com.brarefen;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ZipModule extends ReactContextBaseJavaModule {

    @ReactMethod
    public void unZip(String zipFile, String destPath, String password, Promise promise) {
        try {
			ZipFile zip = new ZipFile(zipFile);
			if (zip.isEncrypted()) {
				zip.setPassword(password);
			}
			// The entries are checked before anything is written, so one bad entry stops the whole
			// extraction.
			File destDir = new File(destPath).getCanonicalFile();
			String destRoot = destDir.getPath();
			List fileHeaders = zip.getFileHeaders();
			if (fileHeaders != null) {
				for (Object header : fileHeaders) {
					String name = ((FileHeader) header).getFileName();
					String target = new File(destDir, name).getCanonicalPath();
					// Both paths are canonical, so "../" parts are resolved: with root /data/out,
					// entry "../x" gives /data/x and is refused; the added separator also refuses
					// a sibling such as /data/outside.
					if (!target.equals(destRoot) && !target.startsWith(destRoot + File.separator)) {
						throw new ZipException("Entry is outside of the target directory: " + name);
					}
				}
			}
			zip.extractAll(destPath);
            promise.resolve(true);
		} catch (ZipException e) {
			e.printStackTrace();
            promise.resolve(false);
		} catch (IOException e) {
			e.printStackTrace();
            promise.resolve(false);
		}
    }
    
    public ZipModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ZipManager";
    }

}
