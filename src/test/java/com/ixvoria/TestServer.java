package com.ixvoria;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

import standin.Main;

/**
 * Test helper: the stand-in server in a folder, with this plug-in loaded from the test class path
 * as the server loads a plug-in jar, driven by the server program's host lines.
 */
final class TestServer implements AutoCloseable {

    final File root;
    final List<String> out = new ArrayList<>();
    Server server;
    IxvoRiaPlugin plugin;
    private Main host;

    TestServer(File root) throws Exception {
        this.root = root;
        start();
    }

    void start() throws Exception {
        server = new Server(root, out::add);
        ClassLoader loader = getClass().getClassLoader();
        plugin = (IxvoRiaPlugin) server.loadPlugin(loader.getResource("plugin.yml"), loader);
        server.enablePlugins();
        host = new Main(server);
    }

    /** Carries out the lines and answers what they printed. */
    List<String> run(String... lines) {
        int from = out.size();
        for (String line : lines) host.handle(line);
        return new ArrayList<>(out.subList(from, out.size()));
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    @Override
    public void close() {
        server.stop();
    }
}
