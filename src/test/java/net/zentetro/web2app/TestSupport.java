/*
 * Helpers shared by the tests. serve and png together give a URL whose response bytes a test knows
 * exactly, so downloads can be compared byte for byte. await is how the tests let results posted
 * by background work reach Robolectric's main looper.
 */
package net.zentetro.web2app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** A localhost server for test images, images made here, and waiting on background work. */
final class TestSupport {

    private TestSupport() {
    }

    /** Serves body at every path, sending its length; returns the server's base address. */
    static String serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A positive length sends a fixed Content-Length equal to the image size rather than a
            // chunked body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * An 8x8 image in one colour, encoded as PNG in memory; 0 gives black.
     */
    static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling between polls runs main-thread callbacks such as AsyncTask results and
            // toasts; the 10 ms sleep gives the background thread time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
