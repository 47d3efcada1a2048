// Stand-in for the hospital's push and web server, for trying the app on this machine.
// Run: java stubs/PushServer.java [pushPort (5225)] [webPort (5280)]
// Push port: prints each login (packet 10000, the user key) and heartbeat (10001) of the app's
// connections; each line typed on standard input, "<user key> <message JSON>", is pushed (11001) to
// the connections logged in with that key. Web port: answers send_active.php and
// set_apns_token.php with 200 and prints their query.
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
    private static final Map<DataOutputStream, String> loggedIn = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int pushPort = args.length > 0 ? Integer.parseInt(args[0]) : 5225;
        int webPort = args.length > 1 ? Integer.parseInt(args[1]) : 5280;

        HttpServer web = HttpServer.create(new InetSocketAddress(webPort), 0);
        for (String page : new String[] {"/send_active.php", "/set_apns_token.php"}) {
            web.createContext(page, exchange -> {
                System.out.println("web " + exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
        }
        web.start();

        ServerSocket server = new ServerSocket(pushPort);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("push server on " + pushPort + ", web server on " + webPort
                + "; type \"<user key> <message JSON>\" to push");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length < 2) {
                System.out.println("usage: <user key> <message JSON>");
                continue;
            }
            byte[] message = parts[1].getBytes(StandardCharsets.UTF_8);
            int sent = 0;
            for (Map.Entry<DataOutputStream, String> entry : loggedIn.entrySet()) {
                if (entry.getValue().equals(parts[0])) {
                    DataOutputStream out = entry.getKey();
                    try {
                        synchronized (out) {
                            out.writeShort(message.length + 6);
                            out.writeInt(11001);
                            out.writeShort(message.length);
                            out.write(message);
                            out.flush();
                        }
                        sent++;
                    } catch (IOException e) {
                        loggedIn.remove(out);
                    }
                }
            }
            System.out.println("pushed to " + sent + " connection(s) of " + parts[0]);
        }
        web.stop(0);
        server.close();
        System.exit(0);
    }

    private static void serve(Socket socket) {
        DataOutputStream out = null;
        String key = "";
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int len = in.readUnsignedShort();
                int cmd = in.readInt();
                byte[] body = new byte[len - 4];
                in.readFully(body);
                if (cmd == 10000) {
                    key = new String(body, 2, body.length - 2, StandardCharsets.UTF_8);
                    loggedIn.put(out, key);
                    System.out.println("login " + key);
                } else if (cmd == 10001) {
                    System.out.println("heartbeat " + key);
                } else {
                    System.out.println("unknown command " + cmd + " from " + key);
                }
            }
        } catch (IOException e) {
            System.out.println("closed " + key);
        } finally {
            if (out != null) {
                loggedIn.remove(out);
            }
        }
    }
}
