package com.pelmeria.smartorderclientw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import xcc.Http.HttpServer;
import xcc.Http.StringOutFile;

/**
 * The app's own file server. JHTTP binds port 8080, which the POS stand-in (and other test runs on
 * this machine) may hold, so the connection handler that JHTTP starts for each accepted socket,
 * HttpServer, is run here on a free port, as JHTTP.run does.
 */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest {

    @Test
    public void servesFilesUnderPosimageOnly() throws Exception {
        // StringOutFile.outFlieURL is the root that is served. One file goes inside it and one
        // just outside it.
        File root = new File(StringOutFile.outFlieURL);
        new File(root, "menu").mkdirs();
        write(new File(root, "menu/hello.txt"), "hello from posimage");
        // Sits beside the root, so only a request climbing out with .. could reach it.
        write(new File(root.getParentFile(), "secret.txt"), "outside");

        String ok = get("/menu/hello.txt");
        assertTrue(ok, ok.startsWith("HTTP/1.1 200 OK"));
        assertTrue(ok, ok.contains("Content-Type: text/plain"));
        // The body follows the blank line after the headers, with nothing after it.
        assertTrue(ok, ok.endsWith("\r\n\r\nhello from posimage"));

        // Error answers use HTTP/1.0, while a success uses HTTP/1.1.
        assertTrue(get("/menu/none.txt").startsWith("HTTP/1.0 404"));
        String outside = get("/../secret.txt");
        assertTrue(outside, outside.startsWith("HTTP/1.0 404"));
        assertTrue(!outside.contains("outside"));
    }

    private static void write(File f, String text) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    /** One request to a server socket on a free port whose connection HttpServer handles. */
    private static String get(String path) throws Exception {
        // Port 0 takes a free port. The client connects before accept, which the backlog of 1 lets
        // succeed.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            new HttpServer(server.accept()).start();
            client.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: x\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            // Ends the request. transferTo then reads until the server closes the connection.
            client.shutdownOutput();
            InputStream in = client.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            in.transferTo(all);
            return all.toString(StandardCharsets.UTF_8.name());
        }
    }
}
