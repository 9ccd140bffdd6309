/*
 * Wraps one FTPClient used in the order login, then upload or delete, then disconnect. An instance
 * holds a single connection and its working directory, which upload changes. Each upload walks
 * from the root into every segment of the remote path, creating missing directories, then stores
 * the stream under the given name and reports the result as an UploadStatus.
 */
package com.ng.custom.util.ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Uploads files to an FTP server (passive mode, binary). Blocking: call it off the main thread. */
public class FtpUploader {

	public enum UploadStatus {
		TRANSFER_DONE, TRANSFER_FAILED
	}

	private final FTPClient ftp = new FTPClient();

	/** Connects and logs in; false when the server refuses. */
	public boolean login(String host, int port, String user, String password) throws IOException {
		ftp.connect(host, port);
		// The connect reply must be positive before credentials are sent. On refusal the
		// connection is closed before false is returned.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
			disconnect();
			return false;
		}
		ftp.enterLocalPassiveMode();
		// Passive mode is set once logged in; the return value says whether the server accepted
		// binary type.
		return ftp.setFileType(FTP.BINARY_FILE_TYPE);
	}

	/**
	 * Stores a stream as remoteDir/remoteName, making the directories that are missing; the
	 * listener (may be null) hears of the bytes sent. The stream is closed.
	 */
	public UploadStatus upload(String remoteDir, InputStream in, String remoteName, CopyStreamListener listener) throws IOException {
		try {
			// Starting from the root makes remoteDir absolute, whatever working directory the
			// previous upload left.
			ftp.changeWorkingDirectory("/");
			for (String dir : remoteDir.split("/")) {
				// Empty segments from leading, doubled or trailing slashes are skipped. Each
				// remaining segment is entered, or created and then entered; for "/a/b" that is a,
				// then b inside it.
				if (!dir.isEmpty() && !ftp.changeWorkingDirectory(dir) && !(ftp.makeDirectory(dir) && ftp.changeWorkingDirectory(dir))) {
					return UploadStatus.TRANSFER_FAILED;
				}
			}
			ftp.setCopyStreamListener(listener);
			return ftp.storeFile(remoteName, in) ? UploadStatus.TRANSFER_DONE : UploadStatus.TRANSFER_FAILED;
		} finally {
			// The stream is closed even when a directory step fails early.
			in.close();
		}
	}

	/** Stores the local file at path under the same path on the server. */
	public UploadStatus upload(String path) throws IOException {
		File file = new File(path);
		String parent = file.getParent();
		// "/logs/x.txt" uploads x.txt into /logs; a bare "x.txt" has no parent and goes to the
		// root.
		return upload(parent == null ? "/" : parent, new FileInputStream(file), file.getName(), null);
	}

	/** Deletes the file at path on the server; false when the server refuses. */
	public boolean delete(String path) throws IOException {
		return ftp.deleteFile(path);
	}

	public void disconnect() throws IOException {
		if (ftp.isConnected()) {
			try {
				ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}
}
