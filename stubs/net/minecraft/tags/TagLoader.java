// Stand-in for Minecraft's net.minecraft.tags.TagLoader: the host reads every data/<namespace>/tags/<kind>/<path>.json
// on the classpath when the server starts (loadAll) and answers membership by registry name; it also fills the
// damage_type registry from data/<namespace>/damage_type/<path>.json.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class TagLoader {
    private static final Map<String, String> PLURAL = Map.of("blocks", "block", "items", "item", "entity_types", "entity_type",
            "fluids", "fluid", "game_events", "game_event");
    private static final Map<TagKey<?>, List<String>> RAW = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new HashMap<>();
    private static boolean loaded;

    private TagLoader() {}

    /** Reads all tag files on the classpath; later files add to earlier ones unless they say "replace". */
    public static synchronized void loadAll() {
        RAW.clear();
        RESOLVED.clear();
        loaded = true;
        try {
            Enumeration<URL> roots = TagLoader.class.getClassLoader().getResources("data");
            for (URL root : Collections.list(roots)) {
                if ("file".equals(root.getProtocol())) {
                    Path base = Paths.get(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve("data"))) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            if (!Files.isRegularFile(f)) continue;
                            try (InputStream in = Files.newInputStream(f)) { read(base.relativize(f).toString().replace('\\', '/'), in); }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.isDirectory() || !e.getName().startsWith("data/")) continue;
                        try (InputStream in = jar.getInputStream(e)) { read(e.getName(), in); }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read tags", e);
        }
        for (TagKey<?> k : RAW.keySet()) RESOLVED.put(k, resolve(k, new HashSet<>()));
    }

    // name: data/<ns>/tags/<kind>/<path>.json
    private static void read(String name, InputStream in) throws IOException {
        String[] p = name.split("/", 4);
        if (p.length == 4 && p[2].equals("damage_type") && name.endsWith(".json")) { damageType(p[1], p[3], in); return; }
        if (p.length < 4 || !p[2].equals("tags") || !name.endsWith(".json")) return;
        String rest = p[3].substring(0, p[3].length() - 5);
        int cut = rest.startsWith("worldgen/") ? rest.indexOf('/', 9) : rest.indexOf('/');
        if (cut < 0) return;
        String kind = rest.substring(0, cut);
        ResourceKey<Registry<Object>> registry = ResourceKey.m_135788_(new ResourceLocation(PLURAL.getOrDefault(kind, kind)));
        TagKey<?> key = new TagKey<>(registry, new ResourceLocation(p[1], rest.substring(cut + 1)));
        JsonObject json;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { json = JsonParser.parseReader(r).getAsJsonObject(); }
        List<String> entries = RAW.computeIfAbsent(key, k -> new ArrayList<>());
        if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
        if (!json.has("values")) return;
        // The "required" flag of an object entry is not read and ids missing from the registry are
        // kept, while Minecraft drops a tag whose required entries are missing.
        for (JsonElement v : json.getAsJsonArray("values")) entries.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
    }

    // data/<ns>/damage_type/<path>.json: the data-driven damage types go into their registry (as the world's datapacks do).
    @SuppressWarnings("unchecked")
    private static void damageType(String ns, String file, InputStream in) throws IOException {
        JsonObject json;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { json = JsonParser.parseReader(r).getAsJsonObject(); }
        ((Registry<DamageType>) BuiltInRegistries.REGISTRY.getValue(Registries.f_268580_.m_135782_())).put(new ResourceLocation(ns, file.substring(0, file.length() - 5)),
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
    }

    private static Set<ResourceLocation> resolve(TagKey<?> key, Set<TagKey<?>> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(key)) return out;
        for (String s : RAW.getOrDefault(key, List.of())) {
            if (s.startsWith("#")) out.addAll(resolve(new TagKey<>(key.registry(), new ResourceLocation(s.substring(1))), seen));
            else out.add(new ResourceLocation(s));
        }
        return out;
    }

    /** Whether the registry entry with this id is in the tag (tags are read on first use if the host has not yet). */
    public static synchronized boolean contains(TagKey<?> tag, ResourceLocation id) {
        if (!loaded) loadAll();
        Set<ResourceLocation> s = RESOLVED.get(tag);
        return s != null && s.contains(id);
    }

    /** Whether the value, looked up by its name in the tag's registry (BuiltInRegistries), is in the tag. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> boolean containsValue(TagKey<T> tag, T value) {
        Registry reg = BuiltInRegistries.REGISTRY.getValue(tag.registry().m_135782_());
        ResourceLocation id = reg == null ? null : reg.getKey(value);
        return id != null && contains(tag, id);
    }
}
