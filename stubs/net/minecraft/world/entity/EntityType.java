// Stand-in for Minecraft's net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> f_20548_ = vanilla("arrow", net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC, 0.5F, 0.5F);
    /**
     * Husk and drowned are made as plain Zombie objects, unlike Minecraft, which gives each its
     * own class.
     */
    public static final EntityType<Zombie> f_20458_ = vanilla("husk", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Zombie> f_20562_ = vanilla("drowned", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    /**
     * Stray and wither skeleton are made as plain Skeleton objects, unlike Minecraft, which gives
     * each its own class.
     */
    public static final EntityType<Skeleton> f_20481_ = vanilla("stray", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Skeleton> f_20497_ = vanilla("wither_skeleton", Skeleton::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Creeper> f_20558_ = vanilla("creeper", Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<EnderMan> f_20566_ = vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F);
    /**
     * Creating a phantom gives null, unlike Minecraft, which makes a Phantom.
     */
    public static final EntityType<Mob> f_20509_ = vanilla("phantom", (t, l) -> null, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<Cow> f_20557_ = vanilla("cow", Cow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Sheep> f_20520_ = vanilla("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Pig> f_20510_ = vanilla("pig", Pig::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Chicken> f_20555_ = vanilla("chicken", Chicken::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<EnderDragon> f_20565_ = vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<WitherBoss> f_20496_ = vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<AreaEffectCloud> f_20476_ = vanilla("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6.0F, 0.5F);
    /** The player's type; players are made by the host, never by this factory. */
    public static final EntityType<Player> f_20532_ = vanilla("player", (t, l) -> null, MobCategory.MISC, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
        this.factory = factory; this.category = category; this.dimensions = dimensions; this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> f, MobCategory c, float w, float h) {
        // Every type built here is not fire-immune, so m_20672_ gives false for the wither
        // skeleton, ender dragon and wither, unlike Minecraft.
        EntityType<T> t = new EntityType<>(f, c, EntityDimensions.m_20395_(w, h), false);
        BuiltInRegistries.ENTITY_TYPE.put(new ResourceLocation(id), t);
        return t;
    }

    @Nullable public T m_20615_(Level level) { return factory.create(this, level); }

    /** Makes the entity named by the tag's "id" and loads it from the tag; null when the id is unknown. */
    @Nullable public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? null : BuiltInRegistries.ENTITY_TYPE.get(id);
        Entity e = type == null ? null : type.m_20615_(level);
        if (e == null) return null;
        // Riders saved in the tag are not loaded, unlike Minecraft, which loads them along with
        // the entity.
        e.m_20258_(tag);
        return after.apply(e);
    }

    public static ResourceLocation m_20613_(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return TagLoader.containsValue(tag, this); }
    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public String m_147048_() { ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this); return id == null ? "unregistered" : id.m_135815_(); }

    @Override public String toString() { return m_20675_(); }

    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        /**
         * The tracking range and update interval are dropped, unlike Minecraft, which keeps them
         * on the built type.
         */
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune); }
    }
}
