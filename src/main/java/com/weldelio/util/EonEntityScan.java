package com.weldelio.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** The mod's own entity types, and throwaway instances of them. */
public final class EonEntityScan {
    private EonEntityScan() {}

    private static volatile List<EntityType<?>> OURS;

    /** Every registered entity type of the echo_of_nothingness namespace; kept once found. */
    public static List<EntityType<?>> eonOurTypes() {
        List<EntityType<?>> ours = OURS;
        if (ours != null) return ours;
        List<EntityType<?>> out = new ArrayList<>();
        for (EntityType<?> t : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
            if (id != null && "echo_of_nothingness".equals(id.m_135827_())) out.add(t);
        }
        if (!out.isEmpty()) OURS = out = List.copyOf(out);
        return out;
    }

    /** An instance of type made in level but not added to it; null when it cannot be made. */
    public static Entity eonProbe(ServerLevel level, EntityType<?> type, String tag) {
        if (level == null || type == null) return null;
        try {
            return type.m_20615_(level);
        } catch (Throwable t) {
            EonLog.swallow(tag, t);
            return null;
        }
    }
}
