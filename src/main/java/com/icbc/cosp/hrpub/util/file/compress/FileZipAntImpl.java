/*
 * Writes a zip archive with Ant's ZipOutputStream. zipFile turns one file, or a directory's direct
 * children, into an array and passes it to zipFiles. zipFiles opens the stream and calls
 * pri_zipFiles, which walks that array recursively, adds an entry for each directory and copies
 * each regular file through pri_zipOneFile. The open stream, the copy buffer and the two counters
 * are instance fields that zipFiles sets up and the private helpers use, so calls on one instance
 * must not overlap.
 */
package com.icbc.cosp.hrpub.util.file.compress;

import com.icbc.cosp.hrpub.util.HrCloseUtil;
import com.icbc.cosp.hrpub.util.file.HrFileUtil;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cte.logging.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

final class FileZipAntImpl implements IFileZip {
	private final Log1 logger;
	
	private final int bufferSize = 10240;
	
	private byte[] buffer = null;
	private int doFileCount = 0;
	private int doDirCount = 0;
	
	private ZipOutputStream os = null;
	
	
	public FileZipAntImpl(Log logger) {
		this.logger = new Log1(this.getClass(),logger);
	}

	@Override
	public boolean zipFile(File fsrc, File fzip) throws Exception {
		// 入参判断
		if(fzip==null) {
			throw new NullPointerException("目标zip文件参数为null");
		}
		// A missing source deletes any existing target before the exception is thrown.
		if(fsrc== null || ! fsrc.exists()){
			fzip.delete();
			throw new Exception("源文件不存在");
		}
		// 压缩
		File[] files = (File[]) null;
		if(! fsrc.isDirectory()) {
			files = new File[]{fsrc};
		}else {
			// For a directory only its contents are archived, so entry names start below it:
			// zipping a directory d that holds a.txt gives the entry a.txt, not d/a.txt.
			files = fsrc.listFiles();
		}
		return this.zipFiles(files, fzip);
	}

	@Override
	public boolean zipFiles(File[] files, File fzip) throws Exception {
		// 入参判断
		if(fzip==null) {
			throw new NullPointerException("目标zip文件参数为null");
		}
		// The old archive is removed before the null check on files, so a null array still deletes
		// it.
		fzip.delete();
		
		if(files == null) {
			throw new NullPointerException("源文件参数为null");
		}
		HrFileUtil.createParentDirs(fzip);		
		
		// 压缩--Ant方式
		this.doFileCount = 0;
		this.doDirCount = 0;
		buffer = new byte[bufferSize];
		logger.debug("Ant方式压缩");
		
		long startTime = System.currentTimeMillis();
		try {
			os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(fzip)));
			// Entry names are written in GBK.
			os.setEncoding("GBK");
			
			pri_zipFiles(files, "");
			// Closing writes the central directory, so a failure here fails the zip.
			os.close();
		}
		finally {
			buffer = null;
			HrCloseUtil.close(os);
			os = null;
		}
		
		this.logger.debug("共压缩了["+this.doFileCount+"]个文件,["+this.doDirCount+"]个文件夹");
		long endTime = System.currentTimeMillis();
		
		logger.debug("压缩运行时间： "+(endTime-startTime)+"ms,"+((endTime-startTime)/1000.0)+"秒");
		return true;
	}

	/**
	 * 目录处理
	 * @param files
	 * @param subpath
	 * @throws Exception
	 */
	private void pri_zipFiles(File[] files,String subpath) throws Exception {
		if(files == null || files.length == 0) {
			return;
		}
		
		for(int i=0;i<files.length;i++) {
			if(files[i]==null || ! files[i].exists()) {
				continue;
			}
			
			if(files[i].isDirectory()) {
				// 当前子目录
				String pathName = subpath + files[i].getName() + "/";
				ZipEntry entry = new ZipEntry(pathName);
				os.putNextEntry(entry);
				os.flush();
				os.closeEntry();
				
				this.doDirCount++;
				
				// 可有递归算法过递归次数
				File[] subfiles = files[i].listFiles();
				// listFiles yields null for an unreadable directory; the directory's entry has
				// already been written and stays empty.
				if(subfiles!=null && subfiles.length>0) {
					pri_zipFiles(subfiles,pathName);
				}
			}else {
				logger.debug("压缩文件："+subpath + files[i].getName());
				pri_zipOneFile(subpath + files[i].getName(),files[i]);
				this.doFileCount++;
			}
		}
	}

	/**
	 * 文件操作
	 * @param filename
	 * @param file
	 * @throws Exception 
	 */
	private void pri_zipOneFile(String filename,File file) throws Exception {
		BufferedInputStream bufferedInput = null;
		
        ZipEntry entry = new ZipEntry(filename);
		
		int count;
		try {
			os.putNextEntry(entry);
			
			bufferedInput  = new BufferedInputStream(new FileInputStream(file));
			
			   // read returns -1 at end of file, and the > 0 test ends the loop on that too.
			   while ((count = bufferedInput.read(buffer,0,bufferSize)) > 0) {
				   os.write(buffer, 0, count);
			   }
			   os.flush();
			   os.closeEntry();
		} finally {
			HrCloseUtil.close(bufferedInput);
		}
		 
	}

}
