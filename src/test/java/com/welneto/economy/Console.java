package com.welneto.economy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInServer;

/**
 * Starts the stand-in server with the mod, as README's start does, feeds it console lines and
 * returns what they printed. One per test JVM: the mod keeps static state.
 */
public class Console {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public final StandInServer server;
    private int mark;

    public Console(Path folder) throws Exception {
        server = new StandInServer(folder, new PrintStream(buffer, true, StandardCharsets.UTF_8));
        server.start();
    }

    public String run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        String all = buffer.toString(StandardCharsets.UTF_8);
        String printed = all.substring(mark);
        mark = all.length();
        return printed;
    }
}
