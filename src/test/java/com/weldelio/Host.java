package com.weldelio;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.main.Main;

/** The one fixture: the stand-in host that the start uses, booted once per test JVM on a fresh world; lines are typed as the player would. */
final class Host {
    static final Main MAIN;

    static {
        // The game folder of the tests is under target/, with test content switched on (EonTestConfig).
        try {
            java.nio.file.Path world = java.nio.file.Paths.get("target", "testgame", "run");
            if (java.nio.file.Files.exists(world))
                try (var files = java.nio.file.Files.walk(world)) {
                    for (java.nio.file.Path f : files.sorted(java.util.Comparator.reverseOrder()).toList()) java.nio.file.Files.delete(f);
                }
            java.nio.file.Path dir = java.nio.file.Paths.get("target", "testgame", "config", "echo_of_nothingness");
            java.nio.file.Files.createDirectories(dir);
            java.nio.file.Files.writeString(dir.resolve("test_content.properties"), "testContent=true\n");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("fml.gameDir", "target/testgame");
        MAIN = Main.boot();
    }

    private Host() {}

    /** The overworld, where the player stands. */
    static net.minecraft.server.level.ServerLevel level() { return MAIN.server.m_129783_(); }

    static void ticks(int n) { for (int i = 0; i < n; i++) MAIN.tick(); }

    /** A click with shift held on the open screen's slot that shows menu slot {@code index}. */
    static void shiftClick(net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen, int index) {
        net.minecraft.world.inventory.Slot slot = screen.m_6262_().m_38853_(index);
        net.minecraft.client.Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(true);
        screen.m_6375_(screen.getGuiLeft() + slot.f_40220_ + 8, screen.getGuiTop() + slot.f_40221_ + 8, 0);
        net.minecraft.client.Minecraft.m_91087_().f_91066_.f_92090_.m_7249_(false);
    }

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
