// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Entity f_135344_;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.f_135344_ = entity; }

    /**
     * Puts no cap on ids, unlike Minecraft, which rejects ids above 254.
     */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (COUNTS) {
            int id;
            if (COUNTS.containsKey(owner)) id = COUNTS.get(owner) + 1;
            else {
                id = 0;
                for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass())
                    if (COUNTS.containsKey(c)) { id = COUNTS.get(c) + 1; break; }
            }
            COUNTS.put(owner, id);
            return new EntityDataAccessor<>(id);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id)) throw new IllegalArgumentException("Duplicate id value for " + key.id + "!");
        values.put(key.id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id)) throw new IllegalArgumentException("Unknown data item " + key.id + " for " + f_135344_);
        return (T) values.get(key.id);
    }

    public <T> T m_135370_(EntityDataAccessor<T> key) { return get(key); }

    /**
     * Stores the value with no dirty flag or entity update callback, unlike Minecraft's set.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        get(key);
        values.put(key.id, value);
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { set(key, value); }
}
