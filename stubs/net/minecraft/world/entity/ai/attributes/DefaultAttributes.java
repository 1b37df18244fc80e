// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeMod;

public class DefaultAttributes {
    /** Filled by the host from EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    /** Types without an entry get every attribute at its default value. */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        AttributeSupplier.Builder b = new AttributeSupplier.Builder();
        for (Attribute a : Attributes.ALL) b.m_22268_(a, a.defaultValue());
        // Forge's player supplier adds its reach and step height attributes.
        if (type == EntityType.f_20532_) for (var a : List.of(ForgeMod.BLOCK_REACH, ForgeMod.ENTITY_REACH, ForgeMod.STEP_HEIGHT_ADDITION)) b.m_22268_(a.get(), a.get().defaultValue());
        return b.m_22265_();
    }
}
