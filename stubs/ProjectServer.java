/*
 * Stand-in for the project server, which is outside this project: serves the project list that
 * DebugActivity loads, from a folder on this machine. Each subfolder of FOLDER is a project.
 *   GET /projects       [{"name", "updated_at" (yyyy-MM-ddTHH:mm:ss), "icon" (URL of its icon.png or "")}]
 *   GET /NAME/icon.png  that project's icon
 * Run: java stubs/ProjectServer.java FOLDER PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ProjectServer {

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                String[] parts = path.split("/");
                File icon = new File(folder, path);
                if (path.equals("/projects")) {
                    answer(exchange, 200, "application/json", list(folder, "http://" + exchange.getRequestHeaders().getFirst("Host")));
                } else if (parts.length == 3 && parts[2].equals("icon.png") && icon.isFile()) {
                    answer(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
                } else {
                    answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Serving " + folder + " on http://localhost:" + args[1] + "/projects");
    }

    static byte[] list(File folder, String base) {
        File[] projects = folder.listFiles(File::isDirectory);
        Arrays.sort(projects);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        StringBuilder json = new StringBuilder("[");
        for (File project : projects) {
            String name = project.getName().replace("\\", "\\\\").replace("\"", "\\\"");
            String icon = new File(project, "icon.png").isFile() ? base + "/" + name + "/icon.png" : "";
            json.append(json.length() > 1 ? "," : "")
                .append("{\"name\":\"").append(name)
                .append("\",\"updated_at\":\"").append(format.format(new Date(project.lastModified())))
                .append("\",\"icon\":\"").append(icon).append("\"}");
        }
        return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
