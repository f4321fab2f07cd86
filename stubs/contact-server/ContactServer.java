/*
 * Stand-in for the contact server, which can't be had here. It takes each contact form that the
 * app's ContactSender POSTs (form-encoded), appends it to a file and answers 200.
 *
 * Start it with: java stubs/contact-server/ContactServer.java [port] [file]
 * (port 8765 and contact-forms.txt unless given). The app's contact_url string points at
 * http://localhost:8765/contact; the CONTACT_URL setting can point it elsewhere.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

public class ContactServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : "contact-forms.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/contact", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder form = new StringBuilder("--- " + Instant.now() + "\n");
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                form.append(URLDecoder.decode(field[0], StandardCharsets.UTF_8)).append(": ")
                        .append(field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "").append('\n');
            }
            synchronized (ContactServer.class) {
                Files.writeString(file, form, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            System.out.print(form);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Contact server stand-in at http://localhost:" + port + "/contact, keeping forms in "
                + file.toAbsolutePath());
    }
}
