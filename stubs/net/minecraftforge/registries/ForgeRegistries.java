// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries (same storage as BuiltInRegistries).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Each field is a vanilla Registry rather than Forge's IForgeRegistry, so only vanilla registry
 * methods are available, not IForgeRegistry ones such as getValue.
 */
public class ForgeRegistries {
    public static final Registry<Block> BLOCKS = BuiltInRegistries.f_256975_;
    public static final Registry<Item> ITEMS = BuiltInRegistries.f_257033_;
    public static final Registry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.ENTITY_TYPE;
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = BuiltInRegistries.BLOCK_ENTITY_TYPE;
    public static final Registry<MobEffect> MOB_EFFECTS = BuiltInRegistries.f_256974_;
    public static final Registry<ParticleType<?>> PARTICLE_TYPES = BuiltInRegistries.PARTICLE_TYPE;
    public static final Registry<SoundEvent> SOUND_EVENTS = BuiltInRegistries.f_256894_;
    public static final Registry<Attribute> ATTRIBUTES = BuiltInRegistries.ATTRIBUTE;

    public static final class Keys {
        public static final ResourceKey<Registry<Block>> BLOCKS = Registries.f_256747_;
        public static final ResourceKey<Registry<Item>> ITEMS = Registries.f_256913_;
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = Registries.f_256939_;
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = Registries.f_256929_;
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = Registries.PARTICLE_TYPE;
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = Registries.SOUND_EVENT;
    }
}
