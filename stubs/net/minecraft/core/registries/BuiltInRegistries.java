// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries. REGISTRY lists every registry in the
// order the host fires RegisterEvent (vanilla's order, as Forge does).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("root")), null);
    public static final Registry<SoundEvent> f_256894_ = make(Registries.SOUND_EVENT, null);
    public static final Registry<MobEffect> f_256974_ = make(Registries.f_256929_, null);
    public static final Registry<Block> f_256975_ = make(Registries.f_256747_, "air");
    public static final Registry<Block> BLOCK = f_256975_;
    static { make(Registries.f_256762_, null); }
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.f_256939_, "pig");
    public static final Registry<Item> f_257033_ = make(Registries.f_256913_, "air");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.PARTICLE_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.f_256922_, null);
    static { make(Registries.f_256798_, null); }
    public static final Registry<Attribute> ATTRIBUTE = make(Registries.ATTRIBUTE, null);
    static { make(Registries.f_279569_, null); make(Registries.f_268580_, null); }

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultId) {
        Registry<T> r = new Registry<>(key, defaultId == null ? null : new ResourceLocation(defaultId));
        REGISTRY.put(key.m_135782_(), r);
        return r;
    }
}
