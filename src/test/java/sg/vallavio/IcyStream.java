/*
 * Test helper acting as a one-client ICY radio server on a loopback socket. The constructor binds
 * the socket and starts a daemon thread. The thread reads the request headers and answers with an
 * HTTP/1.0 status. It then loops forever, writing 16 audio bytes followed by one metadata block;
 * blocks come from the constructor arguments in order and are empty once those run out. close()
 * stops the listener, and the thread's loop ends through its catch.
 */
package sg.vallavio;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * Serves on loopback an ICY stream carrying the given metadata blocks, then empty ones, to a client
 * asking for metadata.
 */
public final class IcyStream implements Closeable {
    /**
     * Port 0 lets the system pick a free port, which url then embeds.
     */
    private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    public final String url = "http://localhost:" + server.getLocalPort() + "/live";

    public IcyStream(final String... blocks) throws IOException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    StringBuilder request = new StringBuilder();
                    while (request.indexOf("\r\n\r\n") < 0) request.append((char) in.read());
                    // icy-metaint is announced only when the lowercased headers contain
                    // "icy-metadata: 1".
                    boolean icy = request.toString().toLowerCase().contains("icy-metadata: 1");
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.0 200 OK\r\n" + (icy ? "icy-metaint: 16\r\n" : "") + "\r\n").getBytes("UTF-8"));
                    for (int i = 0; ; i++) {
                        out.write(new byte[16]);
                        byte[] block = (i < blocks.length ? blocks[i] : "").getBytes("UTF-8");
                        // The length byte counts 16-byte units rounded up: a 20-byte block gives
                        // 2, and copyOf pads it with zeros to 32 bytes; an empty block writes 0
                        // and no payload.
                        out.write((block.length + 15) / 16);
                        out.write(Arrays.copyOf(block, (block.length + 15) / 16 * 16));
                        Thread.sleep(10);
                    }
                } catch (Exception e) {
                    // the test is over
                }
            }
        });
        // Daemon, so a thread still writing cannot keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    /** A metadata block announcing the song with this title. */
    public static String songBlock(String title) throws Exception {
        String json = new JSONObject().put("current_song", new JSONObject().put("id", title).put("title", title)).toString();
        // The JSON uses the title as both the id and the title of current_song and travels
        // URL-encoded inside StreamUrl.
        return "StreamTitle='" + title + "';StreamUrl='" + URLEncoder.encode(json, "UTF-8") + "';";
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
