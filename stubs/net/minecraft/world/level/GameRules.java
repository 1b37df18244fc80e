// Stand-in for Minecraft's net.minecraft.world.level.GameRules: rules by key; custom rules registered by the mod join
// every GameRules made afterwards.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        synchronized (TYPES) { TYPES.forEach((k, t) -> rules.put(k, t.make())); }
    }

    /**
     * Registering a name twice adds a second rule here, since keys compare by identity; Minecraft
     * throws IllegalStateException on a duplicate name.
     */
    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        synchronized (TYPES) { TYPES.put(key, type); }
        return key;
    }

    /** The key of each rule registered, for the host's /gamerule command. */
    public static List<Key<?>> keys() { synchronized (TYPES) { return new ArrayList<>(TYPES.keySet()); } }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        Value<?> v = rules.get(key);
        // A rule registered after this object was made is created on first read here; Minecraft's
        // lookup gives null for it.
        if (v == null) { Type<?> t; synchronized (TYPES) { t = TYPES.get(key); } v = t.make(); rules.put(key, v); }
        return (T) v;
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public enum Category { MOBS, MISC }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) { this.id = id; }

        @Override
        public String toString() { return id; }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) { this.factory = factory; }

        T make() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        public static Type<BooleanValue> m_46250_(boolean initial) { return new Type<>(() -> new BooleanValue(initial)); }

        public boolean m_46223_() { return value; }

        /**
         * The server argument is ignored here; Minecraft also runs the rule's change callback.
         */
        public void set(boolean value, MinecraftServer server) { this.value = value; }

        @Override
        public String toString() { return Boolean.toString(value); }
    }
}
