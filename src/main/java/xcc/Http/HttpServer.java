/*
 * Serves files from the document root to one accepted socket connection, on its own thread. The
 * constructor fixes the root and a one-second read timeout. run then reads the connection line by
 * line, answering each GET line with the file's bytes or a 404 page. It ends when the stream
 * closes or a read fails. The static isHttpStarted flag is shared by every instance: set on
 * construction and cleared when a read fails.
 */
package xcc.Http;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

public class HttpServer extends Thread {
	private File documentRootDirectory;
	private String indexFileName = "index.html";
	Socket connection;
	public static boolean isHttpStarted = true;
	int time = 0;

	public void run() { // extends Thread

		while (true) {
			time = 0;
			try {
				OutputStream raw = new BufferedOutputStream(
						connection.getOutputStream());
				Writer out = new OutputStreamWriter(raw);
				DataInputStream dis = new DataInputStream(
						connection.getInputStream());

				// Request header lines also arrive here one per pass, but only lines starting with
				// GET produce a reply.
				String get = dis.readLine();
				if (get != null) {
					// every line is handled on its own; lines that are not a GET request are skipped
					String[] requestParts = get.split(" ");
					if (requestParts[0].equals("GET")) {
						String fileName = requestParts[1];
						// For example, "GET /a/ HTTP/1.1" gives "/a/index.html", and the substring
						// below turns that into "a/index.html" under the root.
						if (fileName.endsWith("/"))
							fileName += indexFileName;
						String contentType = guessContentTypeFromName(fileName);
						File theFile = new File(documentRootDirectory,
								fileName.substring(1, fileName.length()));
						// only serve files below the document root
						String rootPath = documentRootDirectory.getCanonicalPath()
								+ File.separator;
						// Canonical paths resolve "..", so "/../x" lands outside rootPath and gets
						// a 404; the appended separator stops a sibling directory whose name
						// merely begins with the root's name from matching.
						if (theFile.canRead()
								&& theFile.getCanonicalPath().startsWith(rootPath)) {
							DataInputStream theData = new DataInputStream(
									new BufferedInputStream(
											new FileInputStream(theFile)));
							byte[] fileBytes = new byte[(int) theFile.length()];
							try {
								theData.readFully(fileBytes);
							} finally {
								theData.close();
							}

							// success! compose a valid http header
							String header = "HTTP/1.1 200 OK\r\n";
							Date now = new Date();
							header += "Date: " + now + "\r\n";
							header += "Server: Apache-Tomcat-xcc/1.1\r\n";
							header += "Content-length: " + fileBytes.length + "\r\n";
							header += "Content-Type: " + contentType + "\r\n\r\n";
							// The header is flushed through the Writer before the body goes to
							// raw, so it reaches the client first.
							out.write(header);
							out.flush();
							raw.write(fileBytes);
							raw.flush();

						} else {
							// file not found! compose a valid 404 header
							String header = "HTTP/1.0 404 File Not Found\r\n";
							header += "Server: Apache-Tomcat-xcc/1.1\r\n";
							header += "Content-Type: text/html\r\n\r\n";
							header += "\r\n";
							header += "\r\n";
							header += "<HTML>HTTP Error 404: File Not Found";
							header += "</HTML>\r\n";
							out.write(header);
							out.flush();
						}

					}
					// Loops back to read the next line on the same connection.
					continue;
				}
			} catch (IOException e) {
				// read timeout or broken connection ends the thread
				try {
					connection.close();
				} catch (IOException e1) {
				}
				Log.i("httpserver", "end of run");
				// Reached on the timeout set in the constructor as well as on a broken connection.
				isHttpStarted = false;
				return;
			}
			// end of stream: close the connection
			try {
				// readLine returned null, so the client closed its side; isHttpStarted is left
				// unchanged on this path.
				connection.close();

			} catch (IOException e) {
			}
			return;
		}
	}

	/**
	 * Suffixes match case-sensitively, so "photo.JPG" falls through to text/plain.
	 */
	public static String guessContentTypeFromName(String name) {
		if (name.endsWith(".html") || name.endsWith(".htm")) {
			return "text/html";
		} else if (name.endsWith(".txt") || name.endsWith(".java")) {
			return "text/plain";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		} else if (name.endsWith(".class")) {
			return "application/octet-stream";
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else
			return "text/plain";
	}

	public HttpServer(Socket request) {
		Log.i("httpserver", "start httpserver");
		isHttpStarted = true;
		connection = request;
		documentRootDirectory = new File(StringOutFile.outFlieURL);
		try {
			connection.setSoTimeout(1000);
		} catch (SocketException se) {
		}
	}

}
