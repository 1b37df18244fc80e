// Stand-in for Forge's net.minecraftforge.common.util.MutableHashedLinkedMap.
package net.minecraftforge.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final List<Map.Entry<K, V>> entries = new ArrayList<>();

    /**
     * Keys match with equals, not a Forge hashing strategy, so ItemStack keys match only the same
     * instance.
     */
    private int indexOf(K key) {
        for (int i = 0; i < entries.size(); i++) if (Objects.equals(entries.get(i).getKey(), key)) return i;
        return -1;
    }

    public void put(K key, V value) {
        int i = indexOf(key);
        if (i >= 0) entries.get(i).setValue(value);
        else entries.add(new AbstractMap.SimpleEntry<>(key, value));
    }

    public void putAfter(K after, K key, V value) {
        int old = indexOf(key);
        if (old >= 0) entries.remove(old);
        int i = indexOf(after);
        entries.add(i < 0 ? entries.size() : i + 1, new AbstractMap.SimpleEntry<>(key, value));
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() { return entries.iterator(); }
}
