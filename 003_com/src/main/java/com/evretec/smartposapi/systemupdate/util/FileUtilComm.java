/*
 * Reads and writes GBK-encoded text files line by line, and joins several files into one through
 * NIO channels. read returns the non-empty lines of a file. writeFile appends a string to a file,
 * creating the directory and the file first if they are absent. getSplitLine supplies a dashed
 * separator that ends in CRLF and can be passed to writeFile. mergeFiles works independently of
 * the other methods and reports failure through its boolean result instead of throwing.
 */
package com.evretec.smartposapi.systemupdate.util;

import com.evretec.utils.Log;
import com.evretec.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 文件读取的工具类
 */
public class FileUtilComm {
	
	private static final String TAG = "FileUtilComm";


	/**
	 * Size in bytes, 8 * 1024 = 8192, of the buffer that mergeFiles allocates for each input file.
	 */
	public static final int BUFSIZE = 8 * 1024;// 缓存大小，8K

	/**
	 * 功能：Java读取txt文件的内容 步骤：1：先获得文件句柄 2：获得文件句柄当做是输入一个字节码流，需要对这个输入流进行读取
	 * 3：读取到输入流后，需要读取生成字节流 4：一行一行的输出。readline()。 备注：需要考虑的是异常情况
	 * 
	 * @param filePath
	 * @param filename
	 * @throws Exception
	 */
	public static ArrayList<String> read(String filePath, String filename)
			throws Exception {
		// Exceptions are caught below and only printed, so a missing or unreadable file gives an
		// empty list, or the lines read before the failure, instead of the declared exception.
		ArrayList<String> arrLine = new ArrayList<String>();
		try {
			String encoding = "gbk";
			File file = new File(filePath + "/" + filename);
			FileInputStream instr = new FileInputStream(file);
			@SuppressWarnings("resource")
			BufferedInputStream bis = new BufferedInputStream(instr);
			@SuppressWarnings("resource")
			BufferedReader br = new BufferedReader(new InputStreamReader(
					bis, encoding));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Empty lines are dropped, so a file holding "a", "", "b" gives a two-element
				// list.
				if (!"".equals(line))
					arrLine.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrLine;

	}

	/**
	 * 写文件
	 * 
	 * @param filePath
	 * @param filename
	 * @param line 要追加写入的内容
	 */
	public static void writeFile(String filePath, String filename, String line) {
		FileOutputStream fos = null;
		try {
			File path = new File(filePath);
			// mkdir creates only the last directory level; if its parent is missing, the directory
			// is not made and the file creation below fails with an IOException that is only
			// printed.
			if (!path.isDirectory()) {
				path.mkdir();
			}
			File file = new File(filePath + "/" + filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The true flag opens the file in append mode, so repeated calls add up. No line
			// separator is added, so callers supply their own, for example getSplitLine().
			fos = new FileOutputStream(file, true);
			byte[] bytes = line.getBytes("gbk");
			fos.write(bytes);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getSplitLine() {
		// A row of dashes followed by CRLF, so each separator written with writeFile ends its own
		// line.
		String intent = "--------------------------------------------------";
		return intent + "\r\n";
	}

	
	/**
	 * 将源文件合并为一个
	 * 
	 * @param outFile:合并完的文件
	 * @param files：合并文件列表
	 * @return 是否合并成功
	 */
	public static boolean mergeFiles(String outFile, String[] files) {
		FileChannel outChannel = null;
		Log.d(TAG, "mergeFiles===   outFile :" + outFile + "  files:"+files);
		// Returns false before touching the disk when the target path is empty or there are no
		// inputs.
		if(StringUtil.isEmpty(outFile)) {
			Log.e(TAG, "outFile isEmpty:" + outFile);
			return false;			
		}
		
		if(files == null || files.length == 0) {
			Log.e(TAG, "files isEmpty:" + outFile);
			return false;
		}
		
		File f = new File(outFile);
		if (!f.getParentFile().exists()) {
			if (!f.getParentFile().mkdirs()) { 
				Log.e("LOG", "创建目录失败，目录：" + f.getParent());
				Log.e(TAG, "createNewFile error:" + f.getAbsolutePath());
			}
		}
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		Log.d(TAG, "Merge " + Arrays.toString(files) + " into " + outFile);
		try {
			// Opening without append truncates the output, so any earlier content is replaced by
			// the inputs' bytes, written in array order.
			outChannel = new FileOutputStream(outFile).getChannel();
			for (String f1 : files) {
				File file = new File(f1);
				// Input paths that do not exist are skipped silently, so the method still returns
				// true even when none of them exist.
				if(file!=null && file.exists()){
					Charset charset = Charset.forName("utf-8");
			        CharsetDecoder decoder = charset.newDecoder();  
		        	CharsetEncoder encoder = charset.newEncoder();  
		        	
					FileChannel fc = new FileInputStream(f1).getChannel();
		            ByteBuffer bb = ByteBuffer.allocate(BUFSIZE);
					ByteBuffer  bc = encoder.encode(decoder.decode(bb));
		            while(fc.read(bc) != -1){  
		                bb.flip();  
		                bc.flip();  
		                outChannel.write(bc);
		                bb.clear();  
		                bc.clear();  
		            }  
		            fc.close(); 
				}
			}
			Log.d(TAG, "Merged!! ");
			// Only an IOException from opening or copying leads to false; the output channel is
			// closed in finally in both cases.
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (outChannel != null)
					outChannel.close();
			} catch (IOException e) {
				// ignore
			}
		}


		return false;
	}
	

}
