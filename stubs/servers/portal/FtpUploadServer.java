/*
 * Stand-in for the FTP upload hosts that ImageActivity and RegisterImageActivity name: Apache
 * FtpServer on port 21 with the users and passwords those screens give, storing what they upload
 * in PortalServer.UPLOADS. The host names reach it through the JVM's hosts file (stubs/hosts).
 */
package portal;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

public class FtpUploadServer {

    private static final String[][] USERS = {{"FTP_USERNAME", "FTP_PASSWORD"}, {"uploader@mail.example", "FTP_PASSWORD"}};

    /** Starts the server once for the whole JVM, whichever class loader asks. */
    public static synchronized void startOnce() throws IOException, FtpException {
        if (System.getProperty("yosot.ftp.started") != null)
            return;
        Files.createDirectories(PortalServer.UPLOADS);
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        serverFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String[] u : USERS) {
            BaseUser user = new BaseUser();
            user.setName(u[0]);
            user.setPassword(u[1]);
            user.setHomeDirectory(PortalServer.UPLOADS.toString());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            users.save(user);
        }
        serverFactory.setUserManager(users);
        FtpServer server = serverFactory.createServer();
        server.start();
        System.setProperty("yosot.ftp.started", "true");
    }
}
