/*
 * A daemon thread started by the constructor serves one connection at a time until stop closes the
 * socket. Each request is read byte by byte up to its blank line, then exactly Content-Length body
 * bytes. It is answered once with Connection: close, and the socket is then closed.
 */
package server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's HTTP backend, for runs and tests of the HTTP core (KNYNetworkCore) and
 * the cookie stores: an HTTP/1.1 server on 127.0.0.1 at the given port (0: a free one) that
 * answers each request with what it got. The answer's body is the request line, the request's
 * header lines as sent, an empty line and the request's body; a path that ends in /missing
 * answers 404. The request headers X-Set-Cookie and X-Log-Level come back as the response headers
 * Set-Cookie and X-KONY-DEVICE-LOG-LEVEL.
 */
public final class EchoServer implements Runnable {
    private final ServerSocket socket;

    public EchoServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "EchoServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException | RuntimeException e) {
                // a closed server, or a broken request: on to the next one
            }
        }
    }

    private static void answer(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String line = readLine(in);
        String path = line.split(" ")[1].split("\\?")[0];
        StringBuilder echo = new StringBuilder(line).append('\n');
        StringBuilder headers = new StringBuilder();
        int length = 0;
        while (!(line = readLine(in)).isEmpty()) {
            echo.append(line).append('\n');
            String name = line.substring(0, line.indexOf(':')).trim();
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("X-Set-Cookie")) {
                headers.append("Set-Cookie: ").append(value).append("\r\n");
            } else if (name.equalsIgnoreCase("X-Log-Level")) {
                headers.append("X-KONY-DEVICE-LOG-LEVEL: ").append(value).append("\r\n");
            }
        }
        byte[] body = new byte[length];
        for (int read = 0, n; read < length && (n = in.read(body, read, length - read)) > 0; read += n) {
        }
        byte[] reply = echo.append('\n').append(new String(body, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(((path.endsWith("/missing") ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n" + headers + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(reply);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
