/*
 * Reads a text file into an array of lines and writes or appends a string to a file, each time in
 * a charset the caller gives. Every method first rejects a null file or charset with a plain
 * Exception. Each method closes its streams in a finally block through HrCloseUtil, so an I/O
 * failure still releases the file.
 */
package com.icbc.cosp.hrpub.util.file;

import com.icbc.cosp.hrpub.util.HrCloseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class HrFileTxtUtil {
	
	/**
	 * 读取文本文件
	 * <li>每行数据作为一条数据
	 * 
	 * @param file
	 *            文件
	 * @param charset
	 *            文件编码方式
	 * @return 每行数据内容
	 * @throws Exception
	 */
	public static String[] readFileLines(File file, Charset charset) throws Exception {
		if(file==null || charset==null) {	// 优先
			throw new Exception("读取文本文件参数错误");
		}
		// A missing path or a directory is refused before any stream is opened, and the file name
		// goes into the message.
		if(! (file.exists() && file.isFile())) {
			throw new Exception(file.getName()+"不存在或不是具体文件");
		}
		// 读取文件
		ArrayList<String> listStr = new ArrayList<String>();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis,charset);
			br = new BufferedReader(isr);
			String line = null;
			// readLine strips \n, \r or \r\n, so a file that ends with a newline gives no trailing
			// empty element, and an empty file gives a zero-length array.
			while((line = br.readLine()) != null) {
				listStr.add(line);
			}
		}finally {
			HrCloseUtil.close(br);
			HrCloseUtil.close(isr);
			HrCloseUtil.close(fis);
		}
		return listStr.toArray(new String[]{});
	}

	

	/**
	 * 保存至文本文件
	 * 
	 * @param file 文件
	 * @param context 文本内容
	 * @param charset 编码方式
	 * @throws Exception 
	 */
	public static void saveToFile(File file,String context,Charset charset) throws Exception  {
		if(file==null || charset==null) {	// 优先
			throw new Exception("文件保存时参数错误");
		}
		// Parent directories are handled before the stream opens, because FileOutputStream cannot
		// create missing directories.
		HrFileUtil.createParentDirs(file);
		
		FileOutputStream fos=null;
		OutputStreamWriter osw=null;
		try {
			fos = new FileOutputStream(file,false);		// 重新覆盖
			osw = new OutputStreamWriter(fos, charset);
			// A null context still truncates the file and leaves it at zero length.
			osw.write((context==null)?"":context);
			osw.flush();
		}finally {
			HrCloseUtil.close(osw);
			HrCloseUtil.close(fos);
		}
	}
	
	/**
	 * 追加内容至文本文件
	 * 
	 * @param file 文件
	 * @param context 文本内容
	 * @param charset 编码方式
	 * @throws Exception 
	 */
	public static void appendToFile(File file,String context,Charset charset) throws Exception  {
		if(file==null || charset==null) {	// 优先
			throw new Exception("文件写入时参数错误");
		}
		// Unlike saveToFile, a null context returns before anything is opened, so a missing file
		// is not created; parent directories are not prepared here either.
		if(context==null) {
			return;
		}
		
		FileOutputStream fos=null;
		OutputStreamWriter osw=null;
		try {
			fos = new FileOutputStream(file,true);		// 追加写入
			osw = new OutputStreamWriter(fos, charset);
			osw.write(context);
			osw.flush();
		}finally {
			HrCloseUtil.close(osw);
			HrCloseUtil.close(fos);
		}
	}
}
