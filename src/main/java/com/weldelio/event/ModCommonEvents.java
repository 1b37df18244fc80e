/*
 * Registers the mod's entity attributes and spawn rules on the mod event bus. onAttributeCreation
 * builds each type's attribute set by calling m_22265_ on its builder and passes the result to
 * event.put. onSpawnPlacementRegister replaces the ground spawn placement of VoidLarva and
 * VoidMite with checkVoidSpawnRules. That rule accepts only natural spawns in non-peaceful worlds
 * that have infection data, at spots whose m_46803_ value is below 6, and above a block whose top
 * face passes m_60783_.
 */
package com.weldelio.event;

import com.weldelio.entity.AbyssalWalker;
import com.weldelio.entity.AquaticLargeVoidClump;
import com.weldelio.entity.AquaticVoidMass;
import com.weldelio.entity.Cystoid;
import com.weldelio.entity.CytokinesisStalk;
import com.weldelio.entity.EmptyShellZombie;
import com.weldelio.entity.EnderHerald;
import com.weldelio.entity.EonTestSubject2;
import com.weldelio.entity.GiantJiranCreeper;
import com.weldelio.entity.HushrotChick;
import com.weldelio.entity.HushrotChicken;
import com.weldelio.entity.HushrotChickenEgg;
import com.weldelio.entity.HushrotFusionBeast;
import com.weldelio.entity.HushrotPig;
import com.weldelio.entity.JiranCreeper;
import com.weldelio.entity.JiranPhantom;
import com.weldelio.entity.JiranSkeleton;
import com.weldelio.entity.LargeVoidClump;
import com.weldelio.entity.ShadowHunter;
import com.weldelio.entity.ShadowSkimPhantom;
import com.weldelio.entity.SkycleaverPhantom;
import com.weldelio.entity.SolitudeWinter;
import com.weldelio.entity.VoidAnt;
import com.weldelio.entity.VoidHorsefly;
import com.weldelio.entity.VoidLarva;
import com.weldelio.entity.VoidMass;
import com.weldelio.entity.VoidMite;
import com.weldelio.entity.VoidSac;
import com.weldelio.entity.VoidbroodSpire;
import com.weldelio.registry.ModConstructs;
import com.weldelio.registry.ModEntities;
import com.weldelio.world.WorldInfectionData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModCommonEvents {
    /**
     * Each put pairs a type from ModEntities or ModConstructs with the builder from its class. A
     * type added to those registries without an entry here gets no attributes from this handler.
     */
    @SubscribeEvent
    public static void onAttributeCreation(EntityAttributeCreationEvent event) {
        event.put(ModEntities.ABYSSAL_WALKER.get(), AbyssalWalker.createAttributes().m_22265_());
        event.put(ModEntities.HUSHROT_PIG.get(), HushrotPig.createAttributes().m_22265_());
        event.put(ModEntities.HUSHROT_CHICKEN.get(), HushrotChicken.createAttributes().m_22265_());
        event.put(ModEntities.HUSHROT_CHICKEN_EGG.get(), HushrotChickenEgg.createAttributes().m_22265_());
        event.put(ModEntities.HUSHROT_CHICK.get(), HushrotChick.createAttributes().m_22265_());
        event.put(ModEntities.HUSHROT_FUSION_BEAST.get(), HushrotFusionBeast.createAttributes().m_22265_());

        event.put(ModEntities.VOIDBROOD_SPIRE.get(), VoidbroodSpire.createAttributes().m_22265_());
        event.put(ModEntities.VOID_SAC.get(), VoidSac.createAttributes().m_22265_());

        // Unlike the lines around them, these take their builders from static methods with m_
        // names rather than createAttributes, but still finish with m_22265_.
        event.put(ModEntities.EMPTY_SHELL_ZOMBIE.get(), EmptyShellZombie.m_34328_().m_22265_());
        event.put(ModEntities.JIRAN_SKELETON.get(), JiranSkeleton.m_32166_().m_22265_());
        event.put(ModEntities.JIRAN_CREEPER.get(), JiranCreeper.m_32318_().m_22265_());
        event.put(ModEntities.ENDER_HERALD.get(), EnderHerald.m_32541_().m_22265_());
        event.put(ModEntities.VOID_LARVA.get(), VoidLarva.m_32619_().m_22265_());
        event.put(ModEntities.VOID_MITE.get(), VoidMite.m_33551_().m_22265_());
        event.put(ModEntities.VOID_HORSEFLY.get(), VoidHorsefly.createAttributes().m_22265_());
        event.put(ModEntities.VOID_ANT.get(), VoidAnt.createAttributes().m_22265_());
        event.put(ModEntities.GIANT_JIRAN_CREEPER.get(), GiantJiranCreeper.createAttributes().m_22265_());

        event.put(ModEntities.VOIDMASS.get(), VoidMass.createAttributes().m_22265_());
        event.put(ModEntities.LARGE_VOID_CLUMP.get(), LargeVoidClump.createAttributes().m_22265_());

        event.put(ModEntities.SOLITUDE_WINTER.get(), SolitudeWinter.m_31501_().m_22265_());

        // These two types come from ModConstructs, not ModEntities.
        event.put(ModConstructs.CYTOKINESIS_STALK.get(), CytokinesisStalk.createAttributes().m_22265_());
        event.put(ModConstructs.CYSTOID.get(), Cystoid.createAttributes().m_22265_());

        event.put(ModEntities.JIRAN_PHANTOM.get(), JiranPhantom.createAttributes().m_22265_());
        event.put(ModEntities.SHADOW_SKIM_PHANTOM.get(), ShadowSkimPhantom.createAttributes().m_22265_());
        event.put(ModEntities.SKYCLEAVER_PHANTOM.get(), SkycleaverPhantom.createAttributes().m_22265_());
        event.put(ModEntities.SHADOW_HUNTER.get(), ShadowHunter.createAttributes().m_22265_());

        event.put(ModEntities.EON_TEST2.get(), EonTestSubject2.createAttributes().m_22265_());

        event.put(ModEntities.AQUATIC_VOID_MASS.get(), AquaticVoidMass.createAttributes().m_22265_());
        event.put(ModEntities.AQUATIC_LARGE_CLUMP.get(), AquaticLargeVoidClump.createAttributes().m_22265_());
    }

    @SubscribeEvent
    public static void onSpawnPlacementRegister(SpawnPlacementRegisterEvent event) {
        // REPLACE overwrites any placement predicate already registered for the type instead of
        // combining it with this rule.
        event.register(
                ModEntities.VOID_LARVA.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModCommonEvents::checkVoidSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);

        // VoidMite gets the same ground type, heightmap and predicate as VoidLarva.
        event.register(
                ModEntities.VOID_MITE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ModCommonEvents::checkVoidSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /**
     * Each failed check returns false at once; only a position that passes every check reaches
     * true.
     */
    public static <T extends Mob> boolean checkVoidSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Every other MobSpawnType value, such as SPAWNER or CHUNK_GENERATION, is rejected.
        if (spawnType != MobSpawnType.NATURAL) return false;
        // m_6018_ gives the ServerLevel needed for the difficulty check and for
        // WorldInfectionData.
        ServerLevel serverLevel = level.m_6018_();
        if (serverLevel.m_46791_() == Difficulty.PEACEFUL)
            return false;
        WorldInfectionData data = WorldInfectionData.get(serverLevel);
        // Only a null data object or a negative phase rejects, so phase 0 already allows these
        // spawns.
        if (data == null || data.getPhase() < 0)
            return false;

        // The m_46803_ value at the spawn position must be 5 or less; for example, a value of 6
        // returns false.
        if (level.m_46803_(pos) >= 6)
            return false;

        BlockState below = level.m_8055_(pos.m_7495_());
        // Tests the upward face of the block directly below pos, not the block at pos.
        if (!below.m_60783_(level, pos.m_7495_(), Direction.UP)) {
            return false;
        }
        return true;
    }
}
