/*
 * Runs a one-thread HTTP server that reads each request's headers and body, records the headers,
 * and writes a fixed chunked reply. The constructor starts a daemon accept loop. close() shuts the
 * socket, which makes accept throw and ends the loop. Tests hand url(...) to the client under test
 * and then read heads.
 */
package com.brareno;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server on this machine that answers every request with status 200 and one body in one chunk; when
 * {@code whole} is false it hangs up before the last chunk, as a dropped network does. It keeps each
 * request's header lines.
 */
public final class ChunkedServer implements Closeable {
	private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	public final List<List<String>> heads = new CopyOnWriteArrayList<>();

	public ChunkedServer(byte[] body, boolean whole) throws IOException {
		Thread thread = new Thread(() -> {
			while (true) {
				try (Socket s = socket.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					List<String> head = new ArrayList<>();
					int length = 0;
					// Header lines end at the first empty line. Content-Length is read so the
					// request body can be drained before the reply. substring(15) skips the 15
					// characters of the name and its colon.
					for (String line; (line = in.readLine()) != null && !line.isEmpty(); head.add(line))
						if (line.toLowerCase().startsWith("content-length:"))
							length = Integer.parseInt(line.substring(15).trim());
					for (int i = 0; i < length; i++)
						in.read();
					heads.add(head);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(body.length) + "\r\n")
							.getBytes(StandardCharsets.ISO_8859_1));
					out.write(body);
					// When whole is true, this sends the CRLF and the zero-length last chunk.
					// Otherwise it sends only the CRLF, and closing the socket ends the body
					// early.
					out.write((whole ? "\r\n0\r\n\r\n" : "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + socket.getLocalPort() + path;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
