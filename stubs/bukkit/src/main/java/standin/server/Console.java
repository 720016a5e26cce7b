// Stand-in server (not Bukkit): the console. Starts a server in a folder with the jars in its
// plugins/, then runs one line of standard input after another (see README).
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "server");
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        List<File> plugins = jars == null ? List.of() : Arrays.stream(jars).sorted().toList();
        StandInServer server = StandInServer.start(folder, plugins, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                server.emit("> " + line.trim());
                run(server, line.trim().split("\\s+"));
            }
        }
        server.stop();
    }

    private static void run(StandInServer server, String[] w) {
        String name = w.length > 1 && w[1].startsWith("/") ? w[0] : w.length > 1 ? w[1] : null;
        try {
            if (w[0].startsWith("/")) {
                server.consoleCommand(String.join(" ", w));
            } else if (w[0].equals("join") && w.length == 2) {
                if (server.player(name) != null) {
                    server.emit(name + " is already online");
                } else {
                    server.join(name);
                }
            } else if (w[0].equals("wait") && w.length == 2) {
                server.waitSeconds(Double.parseDouble(w[1]));
            } else if (name != null && server.player(name) == null) {
                server.emit("No player named " + name + " is online");
            } else if (name != null && w[1].startsWith("/")) {
                server.command(name, String.join(" ", Arrays.copyOfRange(w, 1, w.length)));
            } else if (w[0].equals("op") && w.length == 2) {
                server.op(name);
            } else if (w[0].equals("move") && w.length == 5) {
                server.move(name, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            } else if (w[0].equals("click") && w.length == 3 && server.player(name).getOpenInventory() != null) {
                server.click(name, Integer.parseInt(w[2]));
            } else if (w[0].equals("quit") && w.length == 2) {
                server.quit(name);
            } else {
                server.emit("Unknown console line: " + String.join(" ", w));
            }
        } catch (RuntimeException e) {
            server.emit("Cannot run that line: " + e);
        }
    }
}
