/*
 * Wraps an edtFTPj FileTransferClient in a stateful client that must be connected before it
 * downloads, uploads, renames or checks for remote files. Timeout, control encoding and connect
 * mode sit in fields and are applied when connect builds a new client; the binary/ASCII flag is
 * applied before each transfer. Download, upload and rename trim remote paths, turn backslashes
 * into slashes and reject paths ending in "/". Upload and rename first build any missing remote
 * parent directories one segment at a time. Failures are raised as exceptions, except in
 * disconnect, which ignores them.
 */
package com.icbc.cosp.hrpub.util.tcp.ftp;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;
import com.icbc.cosp.hrpub.util.file.HrFileUtil;
import com.icbc.cosp.hrpub.util.trx.Component.Log1;
import com.icbc.cospn.util.FileUtil;
import com.icbc.cte.logging.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public final class VFtpClient {
	private final Log1 logger;
	
	/**
	 * Null until the first connect and replaced by each connect; checkConnection reads it to guard
	 * the operations.
	 */
	private FileTransferClient ftp=null; 
	/**
	 * False means ASCII; read at each transfer, so a change takes effect on the next getFile or
	 * putFile without reconnecting.
	 */
	private boolean binaryTransFlag=false;
	private int timeoutMills=30*1000;	//30秒
	/**
	 * Applied as the control-channel encoding only if non-null, and only on the next connect.
	 */
	private Charset encoding= Charset.forName("gbk");
	private FTPConnectMode connectMode =FTPConnectMode.ACTIVE;
	/**
	 * 设置是以二进制方式还是文本方式上传下载
	 * @param b
	 */
	public void setBinaryFileType(boolean b) {
		this.binaryTransFlag=b;
	}
	public void setTimeoutMills(int timeout) {
		this.timeoutMills=timeout;
	}
	public void setEncoding(Charset encoding) {
		this.encoding=encoding;
	}
	public void setConnectMode(FTPConnectMode connectMode) {
		this.connectMode=connectMode;
	}
	
	public VFtpClient(Log logger) {
		this.logger=new Log1(this.getClass(), logger);
	}

	/**
	 * Passes only when a client exists and reports itself connected; getFile, putFile, renameFile
	 * and existFile call it before anything else.
	 */
	private void checkConnection() throws Exception {
		if (!(this.ftp != null && this.ftp.isConnected())) {
			throw new Exception("当前ftp未连接");
		}
	}

	/**
	 * 连接目标
	 * @param hostName
	 * @param userName
	 * @param password
	 * @throws Exception
	 */
	public void connect(String hostName, String userName, String password) throws Exception {
		// hostName is split at its first colon, so "host:2121" gives host "host" and port 2121;
		// with no colon, or a colon at index 0, the whole string is the host and port 21 is used.
		String servreIp = null;
		int port = 0;
		try {
			//解析目标ip地址,端口号
			int pos = hostName.indexOf(":");
			if (pos > 0) {
				servreIp = hostName.substring(0, pos);
				port = Integer.parseInt(hostName.substring(pos + 1));
			} else {
				servreIp = hostName;
				port = 21;
			}
		} catch (Exception e) {
			// Covers a non-numeric port and a null hostName, both wrapped with the original
			// message.
			throw new Exception("从[" + hostName + "]中拆分Ip,port失败," + e.getMessage());
		}

		// Any live session is closed first, so one instance holds at most one connection.
		disconnect();

		logger.info("准备连接ftp服务器[" + servreIp + ":" + port + "],用户[" + userName + "]");
		this.ftp = new FileTransferClient();

		try {
			ftp.setTimeout(this.timeoutMills);
			ftp.setRemoteHost(servreIp);
			ftp.setRemotePort(port);
			ftp.setUserName(userName);
			ftp.setPassword(password);
			
			if(encoding!=null)
				ftp.getAdvancedSettings().setControlEncoding(encoding.name());
			ftp.getAdvancedFTPSettings().setConnectMode(connectMode);
			
			ftp.connect();
		} catch (Exception e) {
			// The unconnected client stays in the field, so later checkConnection calls still
			// fail; the original exception is rethrown.
			disconnect();
			throw e;
		}
		logger.info("连接ftp服务器成功");
	}

	/**
	 * 断开目标
	 */
	public void disconnect() {
		// Safe to call before connect or twice, because it acts only on a live session and ignores
		// errors.
		if(this.ftp != null && this.ftp.isConnected()) {
			try{this.ftp.disconnect();}catch(Exception e2) {}
		}
	}
	
	/**
	 *  下载文件
	 * @param remoteFilePath remoteFile 远程文，相对路径
	 * @param localFile localFile 本地文件 父文录可以不存在，自动创建
	 * @throws Exception
	 */
	public void getFile(String remoteFilePath, File localFile) throws Exception {
		// The checks run in this order: connection, a non-blank remote path, no trailing slash,
		// the remote file exists, then a usable local file.
		this.checkConnection();
		
		String s_remoteFile = remoteFilePath;
		if (s_remoteFile == null || s_remoteFile.trim().length() == 0) {
			throw new IOException("参数remoteFileName有误");
		}
		s_remoteFile = s_remoteFile.trim().replace('\\', '/');
		if (s_remoteFile.endsWith("/")) {
			throw new Exception("参数remoteFileName不能以/结尾");
		}
		// 检查远程文件是否存在
		if (!this.ftp.exists(s_remoteFile)) {
			throw new Exception("远端文件[" + s_remoteFile + "]不存在");
		}
		
		// 检查本地文件合法性
		if(localFile==null ||localFile.isDirectory()) {
			throw new IOException("参数localFile有误");
		}
		
		// 创建本地路径
		if (HrFileUtil.createParentDirs(localFile)) {
			logger.info("自动创建本地目录:" + localFile.getParentFile().getAbsolutePath());
		}

		logger.info("准备下载文件，远程文件[" + s_remoteFile + "],本地[" + localFile.getAbsolutePath() + "]");
		this.ftp.setContentType(this.binaryTransFlag ? FTPTransferType.BINARY : FTPTransferType.ASCII);
		try {
			String localFilePath = localFile.getAbsolutePath().replace('\\', '/');
			// 下载到本地
			this.ftp.downloadFile(localFilePath, s_remoteFile);
		} catch (Exception e) {
			// Removes the partly written local file so a failed download leaves nothing behind;
			// the exception still propagates.
			localFile.delete();
			throw e;
		}
		logger.info("下载远程文件[" + s_remoteFile + "]成功");
	}

	/**
	 * 上传文件
	 * @param localFile
	 * @param remoteFile
	 * @throws Exception
	 */
	public void putFile(File localFile, String remoteFile) throws Exception {
		// This overload always creates missing remote parent directories.
		putFile(localFile, remoteFile, true);
	}

	/**
	 * 上传文件
	 * @param localFile 支持绝对路径，相对路径，父目录要求存在
	 * @param remoteFilePath 远程文件，如果参数自动创建父目录 true，那远程父目录不存在时会自动创建
	 * @param autoCreateDirFlag
	 * @throws Exception
	 */
	public void putFile(File localFile, String remoteFilePath, boolean autoCreateDirFlag) throws Exception {
		this.checkConnection();
		
		// 检查本地文件
		
		String s_remoteFilePath = remoteFilePath;
		if(localFile==null) {
			throw new IOException("本地文件参数为null ");
		}
		if (!localFile.exists() || !localFile.isFile()) {
			throw new IOException("本地文件[" + localFile.getPath() + "]不存在 或非文件");
		}
		//检查远程文件参数合法性
		if (s_remoteFilePath == null || s_remoteFilePath.trim().length() == 0) {
			throw new IOException("无效远程文件参数");
		}
		
		
		s_remoteFilePath = s_remoteFilePath.trim().replace('\\', '/');

		if (s_remoteFilePath.endsWith("/")) {
			throw new Exception("参数remoteFileName不能以/结尾");
		}

		// For "a/b/c.txt" the directory is "a/b/"; for "c.txt" it is "" and createDirectory does
		// nothing.
		if (autoCreateDirFlag) {
			// 从远程文件父目录开始创建
			String _dir = pri_getFileDirFormPath(s_remoteFilePath);
			
			createDirectory(_dir);
		}

		logger.info("准备上传文件，本地文件[" + localFile.getPath() + "],远程[" + s_remoteFilePath + "]");
		try {
			this.ftp.setContentType(this.binaryTransFlag ? FTPTransferType.BINARY : FTPTransferType.ASCII);

			String localFilePath = localFile.getAbsolutePath();

			this.ftp.uploadFile(localFilePath, s_remoteFilePath);
		} catch (Exception ex) {
			throw ex;
		}
		logger.info("文件上传成功");
	}

	private void createDirectory(String directoryName) throws Exception {
		if (directoryName == null || directoryName.trim().length() == 0) {
			return;
		}
		
		// Rejects any ".." substring, including inside a name such as "a..b".
		if (directoryName.indexOf("..") >= 0) {
			throw new Exception("远程目录中非法的[..]路径");
		}
		String s_directoryName=directoryName.replace('\\', '/');
		String[] pathes = s_directoryName.split("/");
		for(int i=0;i<pathes.length;i++) {
			String s=pathes[i];
			// A segment of only whitespace is rejected, but empty segments from a leading slash or
			// "//" pass and are skipped below.
			if(s.length()>0&&s.trim().length()==0) {
				throw new Exception("路径中在非法空白字符");
			}
		}
		
		// Absolute paths are built from "/", relative ones from the server's current directory,
		// listed as "".
		String currentPathString = s_directoryName.startsWith("/") ? "/" : "";
		for (int i = 0; i < pathes.length; i++) {
			String s = pathes[i].trim();
			if(s.length()==0) {
				continue;
			}
			
			if(s.equals(".")) {
				continue;
			}
			//读目录里所有文件，看当前目录是否存在
			FTPFile[] remoteFiles = this.ftp.directoryList(currentPathString);
			boolean existFlag = false;
			for (FTPFile f: remoteFiles) {
				if (f.getName().equals(s)) {
					existFlag = true;
					break;
				}
			}
			// Joins without doubling slashes: "" + "a" gives "a", "/" + "a" gives "/a", "a" + "b"
			// gives "a/b". For "/x/y/" it lists "/", then makes "/x" if missing, then lists "/x"
			// and makes "/x/y" if missing.
			currentPathString = (currentPathString.length()==0||currentPathString.endsWith("/"))?(currentPathString+s):(currentPathString+("/"+s));
			
			if (!existFlag) {
				this.ftp.createDirectory(currentPathString);
				logger.info("自动创建远程目录[" + currentPathString + "]");
			}
		}

	}

	/**
	 * 重命名远程文件
	 * @param renameFromName
	 * @param renameToName
	 * @throws Exception
	 */
	public void renameFile(String renameFromName, String renameToName) throws Exception {
		// The source must exist; the target's parent directories are always created before the
		// rename.
		this.checkConnection();
		
		String s_renameFromName = renameFromName;

		if (s_renameFromName == null || s_renameFromName.trim().length() == 0) {
			throw new IOException("无效远程文件参数1");
		}
		s_renameFromName = s_renameFromName.trim().replace('\\', '/');

		// 检查远程文件任何合法性
		if (s_renameFromName.endsWith("/")) {
			throw new Exception("远程文件参数1不能以/结尾");
		}
		if (!this.ftp.exists(s_renameFromName)) {
			throw new Exception("远端文件[" + s_renameFromName + "]不存在");
		}

		String s_renameToName = renameToName;
		if (s_renameToName == null || s_renameToName.trim().length() == 0) {
			throw new IOException("无效远程文件参数2");
		}
		s_renameToName = s_renameToName.trim().replace('\\', '/');
		if (s_renameToName.endsWith("/")) {
			throw new Exception("远程文件参数2不能以/结尾");
		}

		//提取文件目录路径
		String _dir = pri_getFileDirFormPath(s_renameToName);

		// 创建远程文件父路径
		createDirectory(_dir);
		// 重命名
		this.ftp.rename(s_renameFromName, s_renameToName);
	}

	/**
	 * 判断远端文件是否存在
	 * @param remoteFileName 远程文件名称，支持相对路径，绝对路径
	 * @return
	 * @throws Exception
	 */
	public boolean existFile(String remoteFileName) throws Exception {
		this.checkConnection();
		// Blank names and names ending in "/" return false instead of throwing; the name is not
		// trimmed before the lookup.
		if (remoteFileName == null || remoteFileName.trim().length() == 0) {
			return false;
		}
		String filepath = remoteFileName.replace('\\', '/');
		if (filepath.endsWith("/")) {
			return false;
		}
		return this.ftp.exists(filepath);
	}

	/**
	 * 提取文件目录路径
	 * @param filepath
	 * @return 以/结尾
	 */
	private static String pri_getFileDirFormPath(String filepath) {
		if (filepath == null) {
			return "";
		}
		
		// Returns the parent including its trailing slash, so "d/e/f.txt" gives "d/e/"; a null
		// path or a path with no slash gives "".
		String newname = FileUtil.toUnixPath(filepath);

		int pos = newname.lastIndexOf('/');
		if (pos < 0) {
			return "";
		}
		return newname.substring(0, pos + 1);
	}

}
