// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.ForgeMod;

public class DefaultAttributes {
    /** The vanilla types' own; the host adds the mod's from EntityAttributeCreationEvent. */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(Zombie.m_34328_(), EntityType.f_20501_, EntityType.f_20458_, EntityType.f_20562_);
        put(AbstractSkeleton.m_32166_(), EntityType.f_20524_, EntityType.f_20481_, EntityType.f_20497_);
        put(Creeper.m_32318_(), EntityType.f_20558_);
        put(EnderMan.m_32541_(), EntityType.f_20566_);
        put(WitherBoss.m_31501_(), EntityType.f_20496_);
        put(Mob.m_21552_().m_22268_(Attributes.f_22276_, 200.0), EntityType.f_20565_);
        put(mob(100.0, 0.25).m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 15.0), EntityType.f_20460_);
        put(mob(10.0, 0.2), EntityType.f_20557_);
        put(mob(8.0, 0.23), EntityType.f_20520_);
        put(mob(10.0, 0.25), EntityType.f_20510_);
        put(mob(4.0, 0.25), EntityType.f_20555_);
    }

    private static AttributeSupplier.Builder mob(double maxHealth, double speed) {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, maxHealth).m_22268_(Attributes.f_22279_, speed);
    }

    @SafeVarargs
    private static void put(AttributeSupplier.Builder b, EntityType<? extends LivingEntity>... types) {
        // Each type gets its own built supplier; unlike the real immutable map, this one is public
        // and mutable.
        for (EntityType<? extends LivingEntity> t : types) SUPPLIERS.put(t, b.m_22265_());
    }

    /** Types without an entry get every attribute at its default value. */
    public static AttributeSupplier m_22297_(EntityType<?> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        AttributeSupplier.Builder b = new AttributeSupplier.Builder();
        for (Attribute a : Attributes.ALL) b.m_22268_(a, a.defaultValue());
        // A player's own attack damage and speed; Forge's player supplier adds its reach and step height attributes.
        if (type == EntityType.f_20532_) {
            b.m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
            for (var a : List.of(ForgeMod.BLOCK_REACH, ForgeMod.ENTITY_REACH, ForgeMod.STEP_HEIGHT_ADDITION)) b.m_22268_(a.get(), a.get().defaultValue());
        }
        return b.m_22265_();
    }
}
