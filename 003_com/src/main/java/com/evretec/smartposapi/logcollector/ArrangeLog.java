/*
 * Gathers application logs between two yyyyMMdd dates into one text file at /tmp/appLog.txt. The
 * log files are copied into a scratch directory and sorted by name. The date held at characters 10
 * to 17 of each name picks the first (head) and last (tail) file in range. The head file is
 * filtered to lines on or after the start month-day, the tail file to lines up to the end
 * month-day, and the files in between are taken whole. The pieces are then concatenated in that
 * order into the target. The public entry point runs all of this on a new thread and reports the
 * outcome through ArrangeLogCallback.
 */
package com.evretec.smartposapi.logcollector;

import com.evretec.smartposapi.systemupdate.util.FileOptUtil;
import com.evretec.smartposapi.systemupdate.util.FileUtilComm;
import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;
import com.evretec.utils.shell.ShellCmdHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;

public class ArrangeLog {

    private static final String TAG = "ArrangeLog";
    /**
     * Created lazily by getInstance with no locking, so two threads calling it for the first time
     * at once could each build their own object.
     */
    public static ArrangeLog instance = null;

    private final String oriLogsDir = "/sdcard/intllog/log/";
    /**
     * This path is what the callback receives on success, and the merge writes into it.
     */
    private final String targetLogsFile = "/tmp/appLog.txt";
    private final String tempDir = "/sdcard/mtms_log/";
    private final String tempLogsDir = "/sdcard/mtms_log/log/";
    /**
     * Scratch files that hold the filtered head and tail output; each is cleared before it is
     * filtered, because filterLogFile appends.
     */
    private final String tempHeadFile = "/sdcard/mtms_log//head.txt";
    private final String tempTailFile = "/sdcard/mtms_log//tail.txt";

    public static ArrangeLog getInstance() {
        if (instance == null) {
            instance = new ArrangeLog();
        }
        return instance;
    }

    /**
     * Returns false only when callback is null. Otherwise it starts a background thread and
     * returns true at once, before any work is done. The real outcome arrives later through
     * arrangeResult on that thread: the target path on success, or an empty string on failure.
     */
    public boolean getLogsByDate(final String startDate, final String endDate, final ArrangeLogCallback callback) {
        if(callback == null){
            return false;
        }
        new Thread(){
            @Override
            public void run() {
                super.run();
                boolean res = getLogsByDate(startDate, endDate);
                callback.arrangeResult(res, res?targetLogsFile:"");
            }
        }.start();
        return true;
    }

    /**
     * 根据起始日期，获取相应范围内的日志
     * @param startDate 起始日期。 格式：yyyyMMdd
     * @param endDate 结束日期。 格式：yyyyMMdd
     * @return true：收集成功；false：收集失败
     */
    private boolean getLogsByDate(String startDate, String endDate) {

        Log.d(TAG,"getLogsByDate   startDate:"+startDate+"  endDate:"+endDate);
        try {
            // Only emptiness and length are checked. Any 8-character string passes, and characters
            // 4 to 7 are later used as month and day.
            if(StringUtil.isEmpty(startDate) || StringUtil.isEmpty(endDate)){
                Log.e(TAG,"startDate or endDate is null");
                return false;
            }
            if(startDate.length() != 8 || endDate.length() != 8){
                Log.e(TAG,"startDate or endDate format is incorrect");
                return false;
            }

            //获取原始日志路径下的所有的日志文件
            File file = new File(oriLogsDir);
            File[] files = file.listFiles();
            // A missing or empty source directory counts as success, so the callback still gets
            // the target path even though nothing was merged.
            if (null == files || files.length == 0) {
                Log.d(TAG, "no log files in " + oriLogsDir);
                return true;
            }

            /**
             * 1.检查目标日志文件所在目录是否存在，并修改其权限
             */
            File targetFile = new File(targetLogsFile);
            // The target directory is never created here; it must already exist.
            if(!(targetFile.getParentFile()).exists()){
                Log.e(TAG,"targetFile no exist:" + targetFile.getParentFile().getAbsolutePath());
                return false;
            }
            ShellCmdHelper shellCmdHelper = ShellCmdHelper.getInstance();
            // The chmod results are only logged, and a failure does not stop the run.
            boolean res777 = shellCmdHelper.chmod777(new File(targetLogsFile).getParentFile().getAbsolutePath());
            boolean res777_2 = shellCmdHelper.chmod777(targetLogsFile);
            Log.d(TAG,"chmod777 res:"+res777+"   "+res777_2);


            /**
             * 2.检查临时目录是否存在，不存在，进行创建
             */
            File fileTmp = new File(tempHeadFile);
            // Creates /sdcard/mtms_log/, the parent of the head and tail scratch files.
            if(!fileTmp.getParentFile().exists()){
                 if(!fileTmp.getParentFile().exists()){
                    if (!fileTmp.getParentFile().mkdirs()) {
                        Log.e("LOG", "创建临时目录失败，目录：" + fileTmp.getParent());
                        return false;
                    }
                }
            }

            File tempLogsDirFile = new File(tempLogsDir);
            /**
             * 2.1.检查临时日志路径是否存在，不存在，进行创建
             * 若存在，则删除其内部全部文件
             */
            if(!tempLogsDirFile.exists()){
                // The scratch log directory is created on first use. When it already exists it is
                // emptied, so files from a previous run do not mix with this copy.
                if (!tempLogsDirFile.mkdirs()) {
                    Log.e("LOG", "创建临时目录失败，目录：" +tempLogsDir);
                    return false;
                }
            }else {
                //先删除所有文件
                FileOptUtil.deleteDirFile(tempLogsDirFile,false);
            }

            //复制原日志文件至临时路径
            FileOptUtil.copyDir(oriLogsDir,tempLogsDir);

            /**
             * 3.删除目标文件的内容
             */
            clearFileData(targetFile.getAbsolutePath());

            /**
             * 4.对所有的文件的文件名进行升序排序
             */
            File[] filesSort = sortFileByName(files,"asc");
            // filesSort holds File objects from the original directory. Head and tail are later
            // read from the scratch copies by name, while middle files are merged from their
            // original paths.
            Log.d(TAG, "升序排序完成后，文件列表如下:");
            for (File file1 : filesSort)
                Log.d(TAG, file1.getName());

            /**
             * 5.查找第一个日志文件headFile，规则：filesSort(i)>=startDate&&filesSort(i)=<endDate
             * 6.查找最后一个日志文件tailFile，规则：filesSort(i)>=startDate&&filesSort(i)=<endDate
             */
            int headFileIndex = getHeadFile(filesSort,startDate);
            // Both indexes point to the last file whose name date is not after the given date.
            // Example: for files dated A < B < C and a start date between B and C, head is index 1
            // (B), because the start day's first lines may sit at the end of B. If every file is
            // later than the date, the index is -1.
            int tailFileIndex = getTailFile(filesSort,endDate);
            String headFileStr = "";
            String tailFileStr = "";
            if(headFileIndex != -1){
                headFileStr = filesSort[headFileIndex].getName();
            }
            if(tailFileIndex != -1){
                tailFileStr = filesSort[tailFileIndex].getName();
            }

            Log.d(TAG,"headFileStr:"+headFileStr);
            Log.d(TAG,"tailFileStr:"+tailFileStr);

            // When head and tail are the same file, only the head filter runs, so that file is
            // filtered by the start date alone.
            if(headFileStr.equals(tailFileStr)){
                tailFileStr = "";
            }

            if(StringUtil.isEmpty(headFileStr) && StringUtil.isEmpty(tailFileStr)){
                //Log也有可能是空的，这里认为这是正常情况
                Log.d(TAG,"headFile、tailFile都为空，因此最终为空");
            }

            /**
             * 7.计算从headFile到tailFile需要合并的文件数量
             */
            int firstIndex = 0;
            // With no head file, merging starts at index 0. Example: head 1 and tail 3 give
            // fileNum 3, made of the filtered head, file 2 and the filtered tail.
            int lastIndex = tailFileIndex;
            if(headFileIndex != -1){
                firstIndex = headFileIndex;
            }

            int fileNum = lastIndex - firstIndex +1;
            Log.d(TAG,"最终fileNum数量:"+fileNum);

            String[] files2Merge = new String[fileNum];
            // fileCount is incremented before each store, so the first entry lands at index 0.
            int fileCount = -1;

            //先处理headFile
            if(!StringUtil.isEmpty(headFileStr)) {
                clearFileData(tempHeadFile);
                // Turns yyyyMMdd into "MM-dd" to match the first five characters of a log line;
                // for example, characters "03" and "05" give "03-05". Type 1 keeps the lines on or
                // after that day.
                boolean headRes = filterLogFile(tempLogsDir + "/" + headFileStr, tempHeadFile, startDate.substring(4, 6) + "-" + startDate.substring(6, 8), 1);
                Log.d(TAG, "head 文件处理结果:" + headRes);
                if (!headRes) {
                    return false;
                }
                fileCount++;
                files2Merge[fileCount] = tempHeadFile;
            }

            //然后处理中间的LOG文件
            for(int i = headFileIndex + 1; i < tailFileIndex; i++){
                fileCount++;
                files2Merge[fileCount] = filesSort[i].getAbsolutePath();
            }

            //最后处理tailFile
            if(!StringUtil.isEmpty(tailFileStr)) {
                clearFileData(tempTailFile);
                boolean tailRes = true;
                // Type 0 copies lines in order and stops at the first line dated after the end
                // day.
                tailRes = filterLogFile(tempLogsDir + "/" + tailFileStr, tempTailFile, endDate.substring(4, 6) + "-" + endDate.substring(6, 8), 0);
                Log.d(TAG, "tail 文件处理结果:" + tailRes);
                if (!tailRes) {
                    return false;
                }
                fileCount++;
                files2Merge[fileCount] = tempTailFile;
            }


            /**
             * 8.合并文件。headFile过滤出时间>=startDate的数据写入tempHeadFile；
             * tailFile过滤出时间<=endDate的数据写入tempTailFile；中间文件直接使用，依次写入目标文件
             */
            boolean mergeRes = FileUtilComm.mergeFiles(targetLogsFile, files2Merge);
            Log.d(TAG, "mergeRes:" + mergeRes);

            Log.d(TAG,"文件生产结束，请到"+targetLogsFile+" 查看");
            //删除tempLogsDirFile
            FileOptUtil.deleteDirFile(tempLogsDirFile,false);
            // The overall result is the merge outcome. Any exception during the steps above is
            // caught below and turns into false.
            return mergeRes;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "未知异常:" + e.toString());
            return false;
        }
    }

    /**
     * 清除文件内容
     *
     * @param path
     */
    private void clearFileData(String path) {
        // Empties a file by deleting and recreating it. The delete result is ignored and an
        // IOException is only printed, so callers continue even if the file could not be
        // recreated.
        try {
            File filetemp = new File(path);
            filetemp.delete();
            filetemp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 keeps lines whose "MM-dd" prefix is on or after date; any other type copies lines
     * until the first later date. Output is appended, so the caller must clear the target first. A
     * line shorter than five characters is compared as a whole.
     */
    private boolean filterLogFile(String srcPathStr, String dstPathStr, String date, int type) {

        // Returns false only when the source is missing or an IOException occurs. A destination
        // that already exists keeps its content, because output is appended.
        Log.d(TAG, "filterLogFile-----sourceFile:" + srcPathStr + "  targetFile:" + dstPathStr + "  date:" + date + "  condition:" + type);
        try {
            File srcFile = new File(srcPathStr);
            if (!srcFile.exists()) {
                Log.e(TAG, "source no exists!");
                return false;
            }
            File dstFile = new File(dstPathStr);
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }
            FileInputStream fis = new FileInputStream(srcFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            BufferedReader in = new BufferedReader(new InputStreamReader(bis, "utf-8"));
            FileOutputStream fos = new FileOutputStream(dstFile, true);
            String line = null;
            while ((line = in.readLine()) != null) {
                Log.d(TAG, "all:" + line);
                if (type == 1) {
                    // head文件处理：保留日期>=指定日期的行
                    if (date.compareTo(line.substring(0, Math.min(5, line.length()))) <= 0) {
                        Log.d(TAG, "filterLogFile  write:" + line);
                        line += "\n";
                        fos.write(line.getBytes("utf-8"));
                    }
                } else {
                    // 去掉不在范围的数据，提升数据处理效率
                    if (date.compareTo(line.substring(0, Math.min(5, line.length()))) < 0) {
                        Log.d(TAG, "tail 超过了日期:" + line);
                        break;
                    }
                    Log.d(TAG, "filterLogFile  write:" + line);
                    line += "\n";
                    fos.write(line.getBytes("utf-8"));
                }
            }
            in.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据文件名称对文件进行排序。升序（asc）按文件名从小到大排序；
     * order为desc时不排序，直接返回
     *
     * @param files
     * @param order
     * @return
     */
    private File[] sortFileByName(File[] files, String order) {
        // Returns the array unsorted only for "desc". Every other value, including "asc", is
        // sorted in place, and the same array is returned.
        if (!order.equalsIgnoreCase("asc") && order.equalsIgnoreCase("desc"))
            return files;

        // Inside the comparator, "asc" or an empty order sorts ascending by trimmed name; any
        // other order sorts descending.
        Arrays.sort(files, new Comparator() {
            /**
             * @param f1 文件1
             * @param f2 文件2
             * @return 0:相等
             */
            public int compareByName(File f1, File f2) {
                String f1Name = f1.getName().trim();
                String f2Name = f2.getName().trim();
                //从小到大
                if (order == null || order.length() < 1 || "asc".equalsIgnoreCase(order))
                    return f1Name.compareTo(f2Name);
                //从大到小
                else
                    return f2Name.compareTo(f1Name);
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((File) o1, (File) o2);
            }
        });
        return files;
    }

    /**
     * 获取日志文件名中的日期（文件名第10~18个字符）
     *
     * @param logName 日志文件名
     * @return 日期，格式yyyyMMdd；截取失败时返回空串
     */
    private String getLogNameDate(String logName) {
        String date = "";
        try {
            // Takes characters 10 to 17 of the name as yyyyMMdd. Names shorter than 18 characters
            // throw, and the catch returns "". An empty string compares lower than any date, so
            // such a file never stops the head or tail search.
            date = logName.substring(10, 18);
        }catch (Exception e){
            e.printStackTrace();
            return date;
        }

        return date;
    }

    /**
     * 在排序好的文件中，查找起始时间
     *
     * @param fileSort
     * @param startDate
     * @return
     */

    private int getHeadFile(File[] fileSort, String startDate) {
        // Walks the files in ascending order and remembers each index whose name date is not after
        // startDate. It stops at the first later file, which leaves the last file at or before the
        // start date.
        int index = -1;
        for (int i = 0; i < fileSort.length; i++) {
            if (startDate.compareTo(getLogNameDate(fileSort[i].getName())) < 0) {
                if (i == fileSort.length)
                    index = i;
                break;
            } else
                index = i;
        }
        Log.d(TAG, "  得到headFile索引:" + index);
        return index;
    }

    /**
     * 在排序好的文件中，查找结束时间
     *
     * @param fileSort
     * @param endDate
     * @return
     */
    private int getTailFile(File[] fileSort, String endDate) {
        // Same walk as getHeadFile but against endDate. The result is -1 when even the first file
        // is dated after endDate.
        int index = -1;
        for (int i = 0; i < fileSort.length; i++) {
            if (endDate.compareTo(getLogNameDate(fileSort[i].getName())) < 0)
                break;
            index = i;
        }
        Log.d(TAG, "  得到tailFile索引:" + index);
        return index;
    }

    /**
     * Called on the worker thread started by the public getLogsByDate. The path argument is empty
     * when success is false.
     */
    public interface ArrangeLogCallback {
        void arrangeResult(boolean success, String path);
    }
}
