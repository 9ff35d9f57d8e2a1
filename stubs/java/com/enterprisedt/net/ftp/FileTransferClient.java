/*
 * Stand-in for edtFTPj's FileTransferClient, which the served edtFTPj 1.5.3 does not hold: an
 * adapter over that release's own FTPClient, with only the members VFtpClient calls.
 */
package com.enterprisedt.net.ftp;

import java.io.IOException;

public class FileTransferClient {
	/** The general settings VFtpClient sets: the control encoding. */
	public static class AdvancedSettings {
		private String controlEncoding;

		public void setControlEncoding(String controlEncoding) {
			this.controlEncoding = controlEncoding;
		}
	}

	/** The FTP settings VFtpClient sets: the connect mode. */
	public static class AdvancedFTPSettings {
		private FTPConnectMode connectMode = FTPConnectMode.PASV;

		public void setConnectMode(FTPConnectMode connectMode) {
			this.connectMode = connectMode;
		}
	}

	private final AdvancedSettings advancedSettings = new AdvancedSettings();
	private final AdvancedFTPSettings advancedFTPSettings = new AdvancedFTPSettings();
	private FTPClient client;
	private String remoteHost;
	private int remotePort = 21;
	private int timeout;
	private String userName;
	private String password;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public AdvancedSettings getAdvancedSettings() {
		return advancedSettings;
	}

	public AdvancedFTPSettings getAdvancedFTPSettings() {
		return advancedFTPSettings;
	}

	public void connect() throws IOException, FTPException {
		FTPClient ftp = new FTPClient();
		ftp.setRemoteHost(remoteHost);
		ftp.setRemotePort(remotePort);
		ftp.setTimeout(timeout);
		if (advancedSettings.controlEncoding != null)
			ftp.setControlEncoding(advancedSettings.controlEncoding);
		ftp.connect();
		client = ftp;
		ftp.login(userName, password);
		ftp.setConnectMode(advancedFTPSettings.connectMode);
	}

	public boolean isConnected() {
		return client != null && client.connected();
	}

	public void disconnect() throws IOException, FTPException {
		client.quit();
	}

	public void setContentType(FTPTransferType type) throws IOException, FTPException {
		client.setType(type);
	}

	/** A remote file exists when its directory lists a file of that name. */
	public boolean exists(String remoteFile) throws IOException, java.text.ParseException {
		int slash = remoteFile.lastIndexOf('/');
		String directory = slash < 0 ? "" : remoteFile.substring(0, slash + 1);
		try {
			for (FTPFile file : client.dirDetails(directory))
				if (!file.isDir() && file.getName().equals(remoteFile.substring(slash + 1)))
					return true;
		} catch (FTPException e) {
			// a directory that can't be listed holds no such file
		}
		return false;
	}

	public void downloadFile(String localFile, String remoteFile) throws IOException, FTPException {
		client.get(localFile, remoteFile);
	}

	public void uploadFile(String localFile, String remoteFile) throws IOException, FTPException {
		client.put(localFile, remoteFile);
	}

	public FTPFile[] directoryList(String directory) throws IOException, FTPException, java.text.ParseException {
		return client.dirDetails(directory);
	}

	public void createDirectory(String directory) throws IOException, FTPException {
		client.mkdir(directory);
	}

	public void rename(String from, String to) throws IOException, FTPException {
		client.rename(from, to);
	}
}
