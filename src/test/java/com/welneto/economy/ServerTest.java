package com.welneto.economy;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** A test class that runs its tests on one server, started in a new folder before them. */
abstract class ServerTest {
    @TempDir
    static Path folder;
    static Console console;

    @BeforeAll
    static void start() throws Exception {
        console = new Console(folder);
    }
}
