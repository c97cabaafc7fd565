package standin.backend;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Stand-in for the app's backend HTTP service, which cannot be had here: accounts (register with a
 * verification code, login, token, reset password, user info, area list), printer models and
 * firmware, template library, search, share codes, user and downloaded templates, fonts, icons,
 * D30 papers and label history, uploads, feedback, app-update info and the tutorial and agreement
 * pages. It keeps everything in memory, starts from the seed data in seed/ beside this file, and
 * listens on the loopback address only. The work itself is in {@link Backend}.
 *
 * The port is the system property {@code backend.port} (default 18320); the app's server address
 * (basiclib R.array.server_list entry 2) must name the same port.
 *
 * One server per port and JVM: a second {@link #start(int)} for a running port returns a handle to
 * the same server, also from another class loader (Robolectric sandboxes), because the running
 * server is registered with the JVM's platform MBean server and every handle reaches it there.
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 18320;

    /** The operations a handle reaches on the running server (JDK types only). */
    public interface Control {
        String lastCode(String account);

        void offerFirmware(String model, String version, boolean force);

        void setBanner(String projectType, String bannerPicUrl, String bannerUrl, int closebtnType);

        void shutdown();
    }

    private final ObjectName mName;
    private final int mPort;

    private BackendServer(ObjectName name, int port) {
        mName = name;
        mPort = port;
    }

    /** The port set by system property backend.port, else 18320. */
    public static int configuredPort() {
        return Integer.getInteger("backend.port", DEFAULT_PORT);
    }

    public static BackendServer start(int port) {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = objectName(port);
        synchronized (mbs) {
            if (!mbs.isRegistered(name)) {
                Backend backend = new Backend(port, seedDir());
                try {
                    mbs.registerMBean(new StandardMBean(backend, Control.class), name);
                } catch (Exception e) {
                    backend.shutdown();
                    throw new IllegalStateException(e);
                }
                System.out.println("[backend] listening on " + backend.base());
            }
        }
        return new BackendServer(name, port);
    }

    public int getPort() {
        return mPort;
    }

    /** Base address of the server, e.g. http://127.0.0.1:18320/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + mPort + "/";
    }

    /** Stops the server; a later start(port) starts a fresh one from the seed data. */
    public void stop() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (mbs.isRegistered(mName)) {
                invoke("shutdown", new Object[0], new String[0]);
                try {
                    mbs.unregisterMBean(mName);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The verification code last "sent" to this account (also written to the log), or null. */
    public String lastCode(String account) {
        return (String) invoke("lastCode", new Object[]{account}, new String[]{String.class.getName()});
    }

    /**
     * Offers firmware {@code version} for printer model {@code model} (a product name such as
     * "D30" or "M110"); printers of that model reporting an older version are told to update. The
     * zip holds {@code <model>.log} with {@code Printer=<model>} and a {@code .bin} whose first three
     * bytes are the version (major, minor, patch), read by the printer. A null version withdraws the
     * offer.
     */
    public void offerFirmware(String model, String version, boolean force) {
        invoke("offerFirmware", new Object[]{model, version, force},
                new String[]{String.class.getName(), String.class.getName(), "boolean"});
    }

    /**
     * Sets the banner shown for projectType ("0" main screen, "1" D30); a relative picture URL such
     * as "files/thumb_1001.png" is served by this server. A null picture removes the banner.
     */
    public void setBanner(String projectType, String bannerPicUrl, String bannerUrl, int closebtnType) {
        invoke("setBanner", new Object[]{projectType, bannerPicUrl, bannerUrl, closebtnType},
                new String[]{String.class.getName(), String.class.getName(), String.class.getName(), "int"});
    }

    private Object invoke(String operation, Object[] args, String[] signature) {
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(mName, operation, args, signature);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in on port " + mPort + ": " + e, e);
        }
    }

    private static ObjectName objectName(int port) {
        try {
            return new ObjectName("standin.backend:type=BackendServer,port=" + port);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** seed/ beside this file: property backend.seed, else found from the working folder up. */
    static File seedDir() {
        String dir = System.getProperty("backend.seed");
        if (dir != null) {
            return new File(dir);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File seed = new File(d, "stubs/standin/backend/seed");
            if (seed.isDirectory()) {
                return seed;
            }
        }
        throw new IllegalStateException("seed data not found; set -Dbackend.seed=<folder>");
    }

    public static void main(String[] args) throws InterruptedException {
        start(configuredPort());
        Thread.currentThread().join();
    }
}
