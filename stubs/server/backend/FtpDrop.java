// Stand-in for the FTP drop where the diagnostics screen (DiagnosticoAsyncTask) uploads its
// database copy to /iPuma/: a real FTP server (Apache FtpServer) with the user and password
// PumaPreferences gives, storing uploads under a local folder.
package backend;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

class FtpDrop {

    private final FtpServer servidor;
    private final Listener listener;

    FtpDrop(int puerto, File raiz, String usuario, String clave) throws FtpException {
        new File(raiz, "iPuma").mkdirs();

        ListenerFactory fabricaListener = new ListenerFactory();
        fabricaListener.setPort(puerto);
        listener = fabricaListener.createListener();

        UserManager usuarios = new PropertiesUserManagerFactory().createUserManager();
        BaseUser u = new BaseUser();
        u.setName(usuario);
        u.setPassword(clave);
        u.setHomeDirectory(raiz.getAbsolutePath());
        u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        usuarios.save(u);

        FtpServerFactory fabrica = new FtpServerFactory();
        fabrica.addListener("default", listener);
        fabrica.setUserManager(usuarios);
        servidor = fabrica.createServer();
        servidor.start();
    }

    int getPuerto() {
        return listener.getPort();
    }

    void detener() {
        servidor.stop();
    }
}
