package xcc.Http;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class JHTTP extends Thread {
	private ServerSocket server;

	public JHTTP() throws IOException {
		server = new ServerSocket(8080);
	}

	public volatile boolean ON_OFF = true;

	public void run() {
		// The flag is checked after accept returns; stopHttp closes the socket, so accept returns
		// at once.
		while (ON_OFF) {
			try {
				Socket connection = server.accept();
				Thread task = new HttpServer(connection);
				task.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopHttp() {
		ON_OFF = false;
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
