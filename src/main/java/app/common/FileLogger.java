/*
 * Sends messages to Logcat while enabled is set, and appends warning and error lines to a per-day
 * text file on external storage whatever enabled is. writeLog builds a timestamped line, stores
 * the chosen folder in the static logDir, appends to the file named after today's date, then calls
 * deleteOldLogs. deleteOldLogs reads logDir back, so it prunes that same folder to its fifteen
 * newest files.
 */
package app.common;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 日志记录工具类
 */
public class FileLogger {

    private static int maxFileCount = 5;
    private static String fileSuffix = ".txt"; // 日志文件后缀
    private static String logDir=null;
    /**
     * Gates only the Logcat output; logWarn and logError still write to the file while it is
     * false.
     */
    public static boolean enabled=false;//默认不开启
    @SuppressLint({"SimpleDateFormat", "SdCardPath"})
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

    public static void logVerbose(String tag, String msg) {
        if (enabled){
        // An empty or null message is replaced by a placeholder, so Log always gets non-empty
        // text.
        Log.v(tag, (TextUtils.isEmpty(msg)) ? "msg is null" : msg);
    }}
    public static void logDebug(String tag, String msg) {
        if (enabled){
        Log.d(tag, (TextUtils.isEmpty(msg)) ? "msg is null" : msg);
    }}
    public static void logInfo(String tag, String msg) {
        if (enabled){
        Log.i(tag, (TextUtils.isEmpty(msg)) ? "msg is null" : msg);
    }}
    public static void logWarn(String tag, String msg)
    {
        if (enabled){
        if (TextUtils.isEmpty(msg)) {
            msg = "msg is null";
        }
        Log.w(tag, msg);
        }
        // Runs outside the enabled check, so when disabled an empty msg is written as it is and a
        // null msg becomes the text "null" in the line.
        writeLog("warn的日志",tag,msg);
    }
    public static void logError(String tag, String msg) {
        if(enabled){
        if (TextUtils.isEmpty(msg)) {
            msg = "msg is null";
        }
        Log.e(tag, msg);
    }
        writeLog("error的日志",tag,msg);

    }

    private static void writeLog(String lev, String tag, String msg) {
        Date nowDate = new Date();
        // The yyyyMMdd pattern names the day's file, so every line from one calendar day lands in
        // the same file.
        String date = dayFormat.format(nowDate); // 获取当前时间，并使用自定义的时间格式
        // Each line holds the time, the level label, the tag and the message, separated by single
        // spaces.
        String log = timeFormat.format(nowDate) + " " // 记录时间
                + lev + " "
                + tag + " "
                + msg;
        // 按本应用的包名选择日志目录
        switch ("com.cloudquestionbank_abuilding"){
            // The switched value is a fixed literal that matches none of these cases, so every
            // call reaches default and logDir becomes "/ytklog/".
            case "com.prisavan_fire":
                logDir="/firelog/";
                break;
            case "com.prisavan_junioraccountant":
                logDir="/junioraccountantlog/";
                break;
            case "com.prisavan_security":
                logDir="/securitylog/";
                break;
            case "com.prisavan_abuilding":
                logDir="/abuildinglog/";
                break;
            case "com.prisavan_registaccountant":
                logDir="/registaccountantlog/";
                break;
            case "com.prisavan_erjian":
                logDir="/erjianlog/";
                break;
            case "com.prisavan_teacher":
                logDir="/teacherlog/";
                break;
            case "com.prisavan_institute":
                logDir="/institutelog/";
                break;
            case "com.prisavan_meconomist":
                logDir="/meconomistlog/";
                break;
            case"com.prisavan_maccounting":
                logDir="/maccountinglog/";
                break;
            case "com.prisavan_bank":
                logDir="/banklog/";
                break;
            case "com.prisavan_futures":
                logDir="/futureslog/";
                break;
            case "com.prisavan_bankrecruit":
                logDir="/bankrecruitlog/";
                break;
            case "bcom.prisavan_health":
                logDir="/healthlog/";
                break;
            case "cn.manufacturing_cost":
                logDir="/costlog/";
                break;
            case "bkw_fire_control":
                logDir="/controllog/";
                break;
            case "com.bkquestionbank_abuilding":
                logDir="/bktkabuilding/";
                break;
            case "cn.bkw_cpa":
                logDir="/bktkcpa/";
                break;
            case "cn.bkw_fire_control":
                logDir="/bkcontrol/";
                break;
            case "com.prisavan_abuildingtfw":
                logDir="/abuildingtfw/";
                break;
            case "com.cqwgquestionbank_firetfw":
                logDir="/firetfw/";
                break;
            case "com.prisavan_registaccountanttfw":
                logDir="/registaccountanttfw/";
                break;
                default:
                    logDir="/ytklog/";
                    break;
        }
            // logDir begins and ends with a slash, so this gives paths like "<external storage>/ytklog/".
            String path = Environment.getExternalStorageDirectory() + logDir;

            File folder = new File(path);
            if (!folder.exists()) {
                // mkdirs also creates missing parents; its result is not checked, so a failure
                // shows up as an IOException when the writer opens, and that exception is caught
                // below.
                folder.mkdirs();
            }

            // A new day gives a new file name, and FileWriter in append mode creates that file on
            // its first write.
            File logFile = new File(path, date + fileSuffix);//创建日志对象

            // 开始写入日志
            // Append mode keeps earlier lines from the same day. Closing the buffered writer, which
            // the try does whether or not the write fails, flushes the line and releases the file.
            try (FileWriter fileWriter = new FileWriter(logFile, true);//开启写入流（可追加）
                 BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {//缓存大数据量文件

                bufferedWriter.write(log);//写入数据
                bufferedWriter.newLine();
            } catch (IOException e) {
                // A failed write is only printed; the caller gets no error and pruning still runs.
                e.printStackTrace();
            }

            // Runs after every write, so each warn or error also lists and sorts the folder.
            deleteOldLogs(); // 删除过旧的日志文件
    }
        /**
         * 删除旧日志，只保留最新的 15 个
         */
    private static void deleteOldLogs() {
        // 日志目录
        File logFile = new File(Environment.getExternalStorageDirectory() + logDir);
        // Depends on logDir having already been set by writeLog, which is the only caller.
        if(logFile.isDirectory()){
            File[] files=logFile.listFiles();
            List<String> names=new ArrayList<>();
            if (files!=null&&files.length>0){
                for (int i=0;i<files.length;i++){
                    String name=files[i].getName();
                    // Matches ".txt" literally rather than fileSuffix, and other files in the
                    // folder are neither counted nor deleted.
                    if (name!=null&&name.length()>0&&name.endsWith(".txt")){
                        names.add(name);
                    }
                }
            }
            if (names.size()>0){
                // Names are yyyyMMdd plus the suffix, so lexical order is chronological and the
                // oldest files come first.
                Collections.sort(names);
                // Deletes the first size minus 15 names; with 17 files i runs over 0 and 1,
                // removing the two oldest, and with 15 or fewer the body never runs.
                for (int i=0;i<names.size()-15;i++){
                    File file=new File(logFile,names.get(i));
                    // The result is ignored; a file that cannot be removed stays until a later
                    // call tries again.
                    file.delete();
                }
            }

        }
    }
        }
