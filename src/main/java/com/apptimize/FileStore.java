package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;

/**
 * Record files in the SDK's own directory of the app's private storage. A record is written
 * by one start of the app and read by the next one.
 */
public final class FileStore {
    private static final String DIRECTORY_NAME = "sdk_records";

    private FileStore() {
    }

    /** The directory of the record files; created if needed. */
    public static File getDirectory(Context context) {
        File directory = new File(context.getFilesDir(), DIRECTORY_NAME);
        if (!directory.exists() && !directory.mkdirs()) {
            Logger.warning(FileStore.class.getSimpleName(), directory.getPath());
        }
        return directory;
    }

    public static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    /**
     * Reads a record and deletes its file, so it is read once.
     *
     * @return the record, or null if there is none or it could not be read
     */
    public static FileRecord readRecord(Context context, EvalContext environment, String name) {
        File file = getFile(context, name);
        if (!file.exists()) {
            return null;
        }
        Date timestamp = new Date(file.lastModified());
        String content = ConfigSource.readFile(file);
        if (!file.delete()) {
            Logger.warning(FileStore.class.getSimpleName(), file.getPath());
        }
        if (content == null) {
            environment.getErrorReporter().report(ErrorCode.STORED_RECORD.name(), file.getName(), null);
            return null;
        }
        return new FileRecord(content, timestamp);
    }

    /**
     * Reads when a marker record was written; the file is kept.
     *
     * @return the record without content, or null if there is none
     */
    public static FileRecord readStatsRecord(Context context, EvalContext environment, String name) {
        File file = getFile(context, name);
        if (!file.exists()) {
            return null;
        }
        return new FileRecord(null, new Date(file.lastModified()));
    }
}
