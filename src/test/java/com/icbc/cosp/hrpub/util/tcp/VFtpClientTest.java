/*
 * Runs VFtpClient against an in-memory FTP server with one user whose home directory is /home. A
 * fresh server starts before each test on a free port and stops after it, so connect() reads the
 * port only after start. Each test disconnects in finally, and the second test checks what happens
 * after that.
 */
package com.icbc.cosp.hrpub.util.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.enterprisedt.net.ftp.FTPConnectMode;
import com.icbc.cosp.hrpub.util.tcp.ftp.VFtpClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

class VFtpClientTest {
	@TempDir
	File dir;
	private FakeFtpServer server;
	private UnixFakeFileSystem files;

	@BeforeEach
	void startServer() {
		files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry("/home"));
		server = new FakeFtpServer();
		// Port 0 lets the server pick a free port, read back later with getServerControlPort.
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("user", "pw", "/home"));
		server.setFileSystem(files);
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	private VFtpClient connect() throws Exception {
		// Passive mode and binary type are set before connecting, and connect takes host and port
		// as one "host:port" string.
		VFtpClient ftp = new VFtpClient(null);
		ftp.setConnectMode(FTPConnectMode.PASV);
		ftp.setBinaryFileType(true);
		ftp.connect("127.0.0.1:" + server.getServerControlPort(), "user", "pw");
		return ftp;
	}

	@Test
	void putsCreatingDirectoriesGetsRenamesAndChecks() throws Exception {
		File local = new File(dir, "up.txt");
		Files.writeString(local.toPath(), "bill data");
		VFtpClient ftp = connect();
		try {
			// putFile creates the missing directories under /home before storing the file.
			ftp.putFile(local, "/home/in/2026/up.txt");
			assertTrue(files.isDirectory("/home/in/2026"));
			assertTrue(ftp.existFile("/home/in/2026/up.txt"));
			// A relative target resolves against the login directory /home, so the file lands at
			// /home/done/up.txt.
			ftp.renameFile("/home/in/2026/up.txt", "done/up.txt");
			assertFalse(ftp.existFile("/home/in/2026/up.txt"));
			assertTrue(ftp.existFile("/home/done/up.txt"));
			// The local "down" directory does not exist yet; getFile creates it.
			File down = new File(dir, "down/copy.txt");
			ftp.getFile("done/up.txt", down);
			assertEquals("bill data", Files.readString(down.toPath()));
		} finally {
			ftp.disconnect();
		}
	}

	@Test
	void rejectsMissingFilesBadPathsAndNoConnection() throws Exception {
		VFtpClient ftp = connect();
		try {
			// A missing remote or local file, a local directory as the source, a remote path
			// ending in "/" and a rename of an absent file all throw, while existFile on a
			// directory path returns false.
			assertThrows(Exception.class, () -> ftp.getFile("none.txt", new File(dir, "x")));
			assertThrows(Exception.class, () -> ftp.putFile(new File(dir, "none"), "a.txt"));
			assertThrows(Exception.class, () -> ftp.putFile(dir, "a/"));
			assertThrows(Exception.class, () -> ftp.renameFile("none.txt", "b.txt"));
			assertFalse(ftp.existFile("dir/"));
		} finally {
			ftp.disconnect();
		}
		// After disconnect every call throws, and a non-numeric port makes connect throw.
		assertThrows(Exception.class, () -> ftp.existFile("a.txt"));
		assertThrows(Exception.class, () -> new VFtpClient(null).connect("127.0.0.1:x", "u", "p"));
	}
}
