// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    /**
     * Holds no serializer, unlike Minecraft's accessor.
     */
    final int id;

    EntityDataAccessor(int id) { this.id = id; }
}
