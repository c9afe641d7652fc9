/*
 * Stand-in for the "LogcatHelper" (package log) that the wiwo service uses, which no registry here serves:
 * start() copies this process's logcat output, on a background thread, into a file named by the day under the
 * app's files folder (external if there is one) in "log"; stop() ends the copy.
 */
package log;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatHelper {

    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;

    private final File folder;
    private LogDumper dumper;

    private LogcatHelper(Context context) {
        File external = context.getExternalFilesDir("log");
        folder = external != null ? external : new File(context.getFilesDir(), "log");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        if (dumper == null) {
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            dumper = new LogDumper(new File(folder, "logcat-" + day + ".log"));
            dumper.start();
        }
    }

    public synchronized void stop() {
        if (dumper != null) {
            dumper.halt();
            dumper = null;
        }
    }

    private static class LogDumper extends Thread {

        private final File file;
        private volatile boolean halted;
        private volatile java.lang.Process logcat;

        LogDumper(File file) {
            super("logcat-dumper");
            setDaemon(true);
            this.file = file;
        }

        void halt() {
            halted = true;
            java.lang.Process p = logcat;
            if (p != null) {
                p.destroy();
            }
        }

        @Override
        public void run() {
            file.getParentFile().mkdirs();
            try (Writer out = new FileWriter(file, true)) {
                logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "--pid=" + Process.myPid()});
                if (halted) {
                    logcat.destroy();
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                String line;
                while (!halted && (line = in.readLine()) != null) {
                    out.write(line);
                    out.write('\n');
                    out.flush();
                }
            } catch (IOException e) {
                if (!halted) {
                    Log.e(TAG, "logcat could not be copied to " + file, e);
                }
            } finally {
                if (logcat != null) {
                    logcat.destroy();
                }
            }
        }
    }
}
