/*
 * Implements PidFileHandle by opening the file, taking a lock on its channel and writing the
 * current process id as decimal text. The stream stays open after acquire, so the lock is held
 * until release closes it. Release without an open stream logs an error and returns.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PidFileWriter extends PidFileHandle {

    private File file;
    private FileOutputStream stream;

    public PidFileWriter(File file) {
        this.file = file;
    }

    public void acquire() {
        try {
            // FileOutputStream truncates existing content, so after the write only the current pid
            // remains.
            this.stream = new FileOutputStream(file);
            // lock() blocks until a lock on the whole file can be taken; closing the stream later
            // releases it.
            stream.getChannel().lock();

            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(String.valueOf(android.os.Process.myPid()));
            // The writer is flushed but not closed, because closing it would close the stream and
            // drop the lock.
            writer.flush();
        } catch (Throwable t) {
            // Any failure, including a checked IOException, propagates unchanged without being
            // declared; sneakyThrow never returns normally.
            throw sneakyThrow(t);
        }
    }

    public void release() throws IOException {
        if (stream == null) {
            Logger.error(className, warningMessage);
            return;
        }

        stream.close();
        // Clearing the field sends a second release down the logging path instead of closing
        // again.
        stream = null;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is.
        throw (T) thrown;
    }

    private static final String warningMessage = decode("");

    // Strings are stored XOR-encoded with a repeating five-character key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
