/*
 * Uploads through FtpUploader to FtpStub, whose start returns the local folder behind the server,
 * so a stored file can be read straight from disk. One test logs in, uploads into a folder that
 * does not exist yet and compares the stored bytes exactly; the other shows a bad password makes
 * login return false.
 */
package com.ng.custom.util.ftp;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.server.FtpStub;

public class FtpUploaderTest {

    private static File home;

    @BeforeClass
    public static void server() throws Exception {
        home = FtpStub.start();
    }

    @Test
    public void anUploadLandsInANewDatedFolderOnTheUploadHost() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, (byte) 0xFF, (byte) 0xD9};
        FtpUploader client = new FtpUploader();
        // disconnect sits in finally so the session closes even when an assertion fails.
        try {
            // the host and port the app's ApiHelper.loginFtp names
            assertTrue(client.login("upload.videoapp.example", 21, "YOUR_FTP_USER", "YOUR_FTP_PASSWORD"));
            assertEquals(FtpUploader.UploadStatus.TRANSFER_DONE,
                    client.upload("/logo/20261215", new ByteArrayInputStream(jpeg), "71.jpg", null));
        } finally {
            client.disconnect();
        }
        // The remote path, without its leading slash, maps under home; the eight bytes must match
        // exactly.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(home, "logo/20261215/71.jpg").toPath()));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        FtpUploader client = new FtpUploader();
        assertFalse(client.login("upload.videoapp.example", 21, "YOUR_FTP_USER", "wrong"));
        client.disconnect();
    }
}
