/*
 * Wraps Android Logcat and appends text entries to log files on external storage, all gated by one
 * static DEBUG flag. setDebugState sets the flag, and the i/w/e/d/v methods print only while it is
 * true. log2File and exception2File write only while the flag is true or when their force flag is
 * set. Both file methods prefix a timestamp and go through writeLog2File, which appends to a file
 * named hezu_log_ plus the tag plus .txt in hezu/.log under the external storage root.
 * exception2String turns a stack trace into text for that path.
 */
package cn.renrevan.hezuapp.utilities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理本地日志相关内容<br>包括了当没有出现崩溃的情况下将操作、异常写到文件
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    private static final String LOG_SUB_DIR = ".log";
    private static final String LOG_FILE_PREFIX = "hezu_log_";
    private static final String LOG_FILE_EXT = ".txt";
    /**
     * Defaults to false, so nothing reaches Logcat or the log files until setDebugState(true),
     * apart from forced file writes.
     */
    private static boolean DEBUG = false;
    /**
     * The pattern uses Chinese year, month and day characters with 24-hour time and no separator
     * between day and hour.
     */
    private static SimpleDateFormat LOG_SDF = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");

    private LogUtil() {
    }

    public static void setDebugState(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * With fileTag "net", the entry is appended to hezu_log_net.txt as the formatted time, a colon
     * and a space, then log.
     */
    public static void log2File(String log, String fileTag, boolean forceWriteFlag) {
        // 如果是当前处于非DEBUG状态则不记录日志文件
        if (!forceWriteFlag && !DEBUG) {
            return;
        }

        // 日志记录格式为当前时间字符串:log内容
        String timeStr = LOG_SDF.format(new Date());
        String str = timeStr + ": " + log;
        writeLog2File(LOG_FILE_PREFIX, LOG_FILE_EXT, fileTag, str);
    }

    /**
     * Warnings here go through w, which prints only in DEBUG, so a forced write that fails while
     * DEBUG is off fails silently.
     */
    private static void writeLog2File(String logFilePrefix, String logFileExt, String logFileTag, String content) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            w(TAG, "SDCARD NOT MOUNTED !");
            return;
        }

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + Constants.APP_ROOT_DIR_NAME + File.separator + LOG_SUB_DIR);
        // The result of mkdirs is ignored; a missing directory shows up later as a createNewFile
        // failure or an IOException.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String logFileName = logFilePrefix + logFileTag + logFileExt;
        File logFile = new File(dir, logFileName);
        try {
            // createNewFile runs only when the file is missing; if it returns false, the entry is
            // dropped.
            if (!logFile.exists() && !logFile.createNewFile()) {
                w(TAG, "Can't create file !");
                return;
            }

            // true opens the file in append mode so earlier entries are kept, and the inner
            // finally closes the writer even when write throws.
            FileWriter fw = new FileWriter(logFile, true);
            try {
                // Each entry is preceded by a newline, so a new file begins with an empty line.
                fw.write("\n" + content);
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            w(TAG, "IOException");
            return;
        }
    }

    /**
     * 返回程序是否是在DEBUG模式下运行
     *
     * @param context app context
     * @return true 如果应用被标记为debuggable或testOnly
     */
    public static boolean isDebugEnabledByDefault(Context context) {
        boolean isDebugEnabled = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // A bit test against both flags: either debuggable or testOnly makes the result true.
            // An unknown package name leaves it false.
            isDebugEnabled = (0 != (pi.applicationInfo.flags
                    & (ApplicationInfo.FLAG_DEBUGGABLE | ApplicationInfo.FLAG_TEST_ONLY)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isDebugEnabled;
    }

    /**
     * 将Throwable写到文件
     * 
     * @param ex Throwable
     * @param logFileTag 日志文件tag
     */
    public static void exception2File(Throwable ex, String logFileTag, boolean forceWriteFlag) {
        // 如果是当前处于非DEBUG状态则不记录日志文件
        if (!forceWriteFlag && !DEBUG) {
            return;
        }

        // 日志记录格式为当前时间字符串:ex信息
        String timeStr = LOG_SDF.format(new Date());
        String str = timeStr + ": " + exception2String(ex);
        writeLog2File(LOG_FILE_PREFIX, LOG_FILE_EXT, logFileTag, str);
    }

    /**
     * 将Throwable转化为String
     * 
     * @param ex Throwable
     * @return logContent ex 的堆栈信息
     */
    public static String exception2String(Throwable ex) {
        // Stays empty if printing the trace throws. A null ex throws NullPointerException inside
        // the try, which is caught below, so the result is an empty string.
        String result = "";
        Writer writer = null;
        PrintWriter pw = null;
        try {
            writer = new StringWriter();
            pw = new PrintWriter(writer);
            ex.printStackTrace(pw);
            // A PrintWriter built on a Writer has no buffer of its own, so the text is already in
            // the StringWriter before the flushes.
            result = writer.toString();
            pw.flush();
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Null or empty tags fall back to TAG. The same pattern repeats in w, e, d and v, and nothing
     * is printed while DEBUG is false.
     */
    public static void i(String tag, String logContent) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (DEBUG) {
            Log.i(tag, logContent);
        }
    }

    public static void w(String tag, String logContent) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (DEBUG) {
            Log.w(tag, logContent);
        }
    }

    public static void e(String tag, String logContent) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (DEBUG) {
            Log.e(tag, logContent);
        }
    }

    public static void e(String tag, String logContent, Throwable ex) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (DEBUG) {
            Log.e(tag, logContent, ex);
        }
    }

    public static void d(String tag, String logContent) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (DEBUG) {
            Log.d(tag, logContent);
        }
    }

    public static void v(String tag, String logContent) {
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (DEBUG) {
            Log.v(tag, logContent);
        }
    }
}
