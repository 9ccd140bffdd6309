/*
 * Stand-in for the FTP upload host (upload.videoapp.example:21): an Apache FtpServer on
 * 127.0.0.1:21 (the hosts file that surefire names maps the host to loopback), one writable
 * account from stub-data.json's "ftp" key, files landing under target/ftp-home.
 */
package stubs.server;

import com.google.gson.JsonObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * Only the first call to start builds and starts the server, under the class lock; later calls
 * just return the folder. A start that fails because the port is already bound is not rethrown.
 */
public final class FtpStub {

    private static FtpServer server;

    private FtpStub() {
    }

    /** The folder the uploads land in. */
    public static File home() {
        return new File("target/ftp-home").getAbsoluteFile();
    }

    /** Starts the server once; returns the folder the uploads land in. */
    public static synchronized File start() throws FtpException {
        File home = home();
        if (server == null) {
            home.mkdirs();
            JsonObject account = StubServer.data().getAsJsonObject("ftp");
            BaseUser user = new BaseUser();
            user.setName(account.get("user").getAsString());
            user.setPassword(account.get("password").getAsString());
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(21);
            factory.addListener("default", listener.createListener());
            factory.getUserManager().save(user);
            server = factory.createServer();
            try {
                server.start();
            } catch (Exception e) {
                Throwable cause = e;
                while (cause != null && !(cause instanceof java.net.BindException)) {
                    cause = cause.getCause();
                }
                if (cause == null) {
                    throw e;
                }
                // another class loader's copy (another Robolectric sandbox) serves the same folder and account
            }
        }
        return home;
    }
}
