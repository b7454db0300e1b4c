package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The one setting that points the SDK at the backend stand-in: every https URL of the JVM, whatever
 * its host, is opened as plain http on 127.0.0.1 at the stand-in's port. The SDK's code keeps its
 * hosts. A JVM takes one such factory, so it is installed once and reads the port at each request.
 */
public final class HttpsToStandIn {
    private static final String PORT = "stubs.backend.port";

    private HttpsToStandIn() {
    }

    static synchronized void install(int port) {
        boolean installed = System.getProperty(PORT) != null;
        System.setProperty(PORT, String.valueOf(port));
        if (!installed) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
                }
            });
        }
    }
}
