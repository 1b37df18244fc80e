// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec. Values answer their defaults until load(Path)
// reads the TOML-subset file (sections, key = value, # comments), which is written with defaults when absent.
// The host loads every registered spec through ModConfig.loadAll().
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public boolean isLoaded() { return file != null; }

    /** Host side: reads the file (values out of range or unreadable fall back to defaults), then rewrites it. */
    public synchronized void load(Path path) {
        file = path;
        if (Files.exists(path)) {
            Map<String, String> raw = new HashMap<>();
            try {
                String table = "";
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    // Only plain [section] headers and key = value lines are read, not the full
                    // TOML that Forge parses through NightConfig; a header [a.b] prefixes each
                    // later key with a.b.
                    if (line.startsWith("[")) { table = line.substring(1, line.lastIndexOf(']')).strip() + "."; continue; }
                    int eq = line.indexOf('=');
                    // A trailing # comment stays in the value, so a line max = 5 # note fails to
                    // parse and that value falls back to its default.
                    if (eq > 0) raw.put(table + line.substring(0, eq).strip(), line.substring(eq + 1).strip());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (ConfigValue<?> v : values) v.load(raw.get(String.join(".", v.path)));
        }
        save();
    }

    public synchronized void save() {
        if (file == null) return;
        StringBuilder sb = new StringBuilder();
        String table = "";
        for (ConfigValue<?> v : values) {
            String t = String.join(".", v.path.subList(0, v.path.size() - 1));
            if (!t.equals(table)) {
                table = t;
                sb.append('\n');
                for (String c : v.sectionComment) sb.append("#").append(c).append('\n');
                sb.append('[').append(t).append("]\n");
            }
            for (String c : v.comment) sb.append("#").append(c).append('\n');
            Object val = v.get();
            sb.append(v.path.get(v.path.size() - 1)).append(" = ")
              .append(val instanceof String s ? '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"' : String.valueOf(val)).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private final Map<String, String[]> sectionComments = new HashMap<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) { comment = lines; return this; }

        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            sectionComments.put(String.join(".", path), comment);
            comment = new String[0];
            return this;
        }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V v, String name) {
            v.path.addAll(path);
            v.path.add(name);
            v.comment = comment;
            v.sectionComment = sectionComments.getOrDefault(String.join(".", path), new String[0]);
            comment = new String[0];
            values.add(v);
            return v;
        }

        public ConfigValue<String> define(String name, String defaultValue) { return add(new ConfigValue<>(defaultValue, Builder::unquote), name); }

        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(defaultValue), name); }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(defaultValue, min, max), name); }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(new DoubleValue(defaultValue, min, max), name); }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(new ArrayList<>(values));
        }

        private static String unquote(String s) {
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            return s;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path = new ArrayList<>();
        String[] comment, sectionComment;
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(T defaultValue, Function<String, T> parser) { this.defaultValue = defaultValue; this.parser = parser; }

        void load(String raw) {
            T v = null;
            try { v = raw == null ? null : parser.apply(raw); } catch (RuntimeException ignored) { }
            value = v;
        }

        /**
         * Forge's get throws IllegalStateException before the config is loaded; here it answers
         * the default, as it also does after a missing or rejected file value.
         */
        public T get() { return value != null ? value : defaultValue; }

        public void set(T v) { value = v; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean d) { super(d, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int d, int min, int max) { super(d, s -> { int v = Integer.parseInt(s); return v >= min && v <= max ? v : null; }); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double d, double min, double max) { super(d, s -> { double v = Double.parseDouble(s); return v >= min && v <= max ? v : null; }); }
    }
}
