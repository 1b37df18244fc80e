package com.weldelio;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.main.Main;

/** The one fixture: the stand-in host that the start uses, booted once; lines are typed as the player would. */
final class Host {
    static final Main MAIN = Main.boot();

    private Host() {}

    /** Types one line (a command when it starts with /), ticks once, and gives what was printed meanwhile. */
    static String type(String line) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            MAIN.type(line);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8);
        old.print(out);
        return out;
    }
}
