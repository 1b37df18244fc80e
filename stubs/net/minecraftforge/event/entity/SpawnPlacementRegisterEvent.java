// Stand-in for Forge's net.minecraftforge.event.entity.SpawnPlacementRegisterEvent.
package net.minecraftforge.event.entity;

import net.minecraftforge.eventbus.api.Event;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;

public class SpawnPlacementRegisterEvent extends Event {
    private final Map<EntityType<?>, Entry> map;

    public SpawnPlacementRegisterEvent(Map<EntityType<?>, Entry> map) { this.map = map; }

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placement, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        if (operation == Operation.REPLACE || !map.containsKey(type)) map.put(type, new Entry(placement, heightmap, predicate));
    }

    public record Entry(SpawnPlacements.Type placement, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<?> predicate) {}

    /**
     * Only REPLACE exists here; Forge also has AND and OR, which combine predicates with existing
     * ones.
     */
    public enum Operation { REPLACE }
}
