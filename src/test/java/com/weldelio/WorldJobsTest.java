/*
 * Drives the mod's world behaviour through chat commands sent with Host.type, through server
 * ticks, and through Forge events posted straight onto the event bus. Every test shares one host
 * world and its infection phase, so most tests first set the phase by command. Each test then
 * works at its own distant coordinates and removes what it made with clear. spawn, count, has and
 * stone are small shortcuts over level(). Config flags and extra players that a test switches on
 * or brings online are reset or removed in finally blocks, so a failing test does not change the
 * next one.
 */
package com.weldelio;

import static com.weldelio.Host.level;
import static com.weldelio.Host.ticks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldelio.block.VoidConduitWoodBlock;
import com.weldelio.block.VoidGrowthBlockEntity;
import com.weldelio.client.ClientRiftState;
import com.weldelio.combat.VoidBiomass;
import com.weldelio.entity.AquaticLargeVoidClump;
import com.weldelio.entity.ArtifactItemEntity;
import com.weldelio.entity.Cystoid;
import com.weldelio.entity.CytokinesisStalk;
import com.weldelio.entity.EmptyShellZombie;
import com.weldelio.entity.EonIchorEntity;
import com.weldelio.entity.LargeVoidClump;
import com.weldelio.entity.RealityRift;
import com.weldelio.entity.VoidMite;
import com.weldelio.entity.VoidbroodSpire;
import com.weldelio.entity.ai.WanderTowardStalkGoal;
import com.weldelio.item.SoulTomeUtil;
import com.weldelio.network.ClientInfectionState;
import com.weldelio.registry.ModBlocks;
import com.weldelio.registry.ModConstructs;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.ModItems;
import com.weldelio.registry.ModSounds;
import com.weldelio.world.EonWorldData;
import com.weldelio.world.RealityRiftData;
import com.weldelio.world.RealityRiftManager;
import com.weldelio.world.WorldInfectionData;
import java.io.File;
import java.lang.reflect.Method;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** J12-J18: the world jobs, driven by commands, ticks and the events the host posts. */
class WorldJobsTest {


    /**
     * Positions the entity with zero rotation before adding it to the level, so it enters the
     * world where the caller wants it; the same instance is returned for later assertions.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T e = type.m_20615_(level());
        e.m_7678_(x, y, z, 0, 0);
        level().m_7967_(e);
        return e;
    }

    /**
     * Counts over the whole level, so callers narrow the predicate themselves, usually by type.
     */
    private static long count(Predicate<Entity> p) { return level().entityList().stream().filter(p).count(); }

    /** Removes every non-player entity and block in the box (tests share one world). */
    private static void clear(int x0, int y0, int z0, int x1, int y1, int z1) {
        // Entities are matched on x and z only, over a box widened by 20 blocks, because mobs
        // drift from where they were placed. For example, clear(2990, …, 3010, …) removes entities
        // with x from 2970 to 3030 at any height. Players are kept so the host's shared player
        // survives.
        for (Entity e : level().entityList())
            if (!(e instanceof ServerPlayer) && e.m_20185_() >= x0 - 20 && e.m_20185_() <= x1 + 20 && e.m_20189_() >= z0 - 20 && e.m_20189_() <= z1 + 20) e.m_146870_();
        BlockState air = Blocks.f_50016_.m_49966_();
        // Only positions the level has stored are walked, and only those inside the exact box,
        // with no widening, become air.
        for (BlockPos p : level().storedBlocks())
            if (p.m_123341_() >= x0 && p.m_123341_() <= x1 && p.m_123342_() >= y0 && p.m_123342_() <= y1 && p.m_123343_() >= z0 && p.m_123343_() <= z1) level().m_7731_(p, air, 16);
    }

    private static boolean has(ServerPlayer p, net.minecraft.world.item.Item item) {
        // Scans every inventory slot and returns on the first stack of the item, so one match is
        // enough.
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) if (p.m_150109_().m_8020_(i).m_150930_(item)) return true;
        return false;
    }

    private static void stone(BlockPos p) { level().m_7731_(p, Blocks.f_50069_.m_49966_(), 3); }

    @Test
    void killsMovePointsRaiseThePhaseAndSyncAndSave() {
        Host.type("/eon_vution setphase -1"); // locking clears the points
        Host.type("/eon_vution setphase 0");
        // 499 leaves the counter one point short of the next phase; the single kill below must
        // then raise the phase to 1 and reset the points to 0.
        Host.type("/eon_vution addpoints 499");
        VoidMite mite = ModEntities.VOID_MITE.get().m_20615_(level());
        LivingEntity zombie = EntityType.f_20501_.m_20615_(level());
        // The mite is never added to the level; it only acts as the attacker in the damage source,
        // and 1000 damage is enough to kill the zombie outright.
        zombie.m_6469_(level().m_269111_().m_269333_(mite), 1000f); // void kills living: +1
        WorldInfectionData data = WorldInfectionData.get(Host.MAIN.server);
        assertEquals(1, data.getPhase());
        assertEquals(0f, data.getPoints());
        // The client-side copy is checked as well, so the sync must reach ClientInfectionState
        // without a real client.
        assertEquals(1, ClientInfectionState.getPhase());
        Host.type("/eon_vution addpoints 10");
        // The death the game posts when a player kills the mite (its hits may be dodged or capped at random).
        ServerPlayer killer = new ServerPlayer(Host.MAIN.server, level(), "Killer");
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(mite, level().m_269111_().m_269075_(killer))); // living kills void: -maxHp/30
        // The expected loss scales with the mite's own max health; if that were 15, the points
        // would fall from 10 to 9.5.
        float left = 10f - mite.m_21233_() / 30f;
        assertEquals(left, data.getPoints(), 1e-4);
        assertEquals(left, ClientInfectionState.getPoints(), 1e-4);
        Host.MAIN.server.saveAll();
        // A fresh storage read from the world's data folder loads the file that saveAll wrote, so
        // the checks below test what is on disk and not the live object.
        WorldInfectionData saved = new DimensionDataStorage(new File(Host.MAIN.server.getWorldFolder(), "data"))
                .m_164861_(WorldInfectionData::load, WorldInfectionData::new, WorldInfectionData.DATA_NAME);
        assertEquals(1, saved.getPhase());
        assertEquals(left, saved.getPoints(), 1e-4);
    }

    @Test
    void bothBossesDropTheWeirdPageAndNewPlayersGetTheBook() {
        ServerPlayer p = Host.MAIN.player;
        for (EntityType<? extends LivingEntity> t : java.util.List.of(EntityType.f_20565_, EntityType.f_20496_)) {
            LivingEntity boss = t.m_20615_(level());
            // Float.MAX_VALUE damage makes sure each boss dies from the single hit, with the
            // player as the source.
            boss.m_6469_(level().m_269111_().m_269075_(p), Float.MAX_VALUE);
        }
        var pages = level().entityList().stream().filter(e -> e instanceof ArtifactItemEntity a && a.m_32055_().m_150930_(ModItems.WEIRD_BOOKS.get())).toList();
        // The count is taken over the whole level after both kills, and exactly one page entity
        // must exist.
        assertEquals(1, pages.size());
        // The page is removed at once so it cannot affect counts in later tests.
        pages.get(0).m_146870_();

        EchoConfig.SPAWN_WITH_WEIRD_PAGE.set(true);
        try {
            ServerPlayer newcomer = new ServerPlayer(Host.MAIN.server, level(), "Newcomer");
            // The listener is created for the newcomer before the login event is posted, in the
            // same way as for the other extra players these tests make.
            new ServerGamePacketListenerImpl(newcomer);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(newcomer));
            assertTrue(has(newcomer, ModItems.WEIRD_BOOKS.get()));
        } finally {
            // Switching the flag back keeps later logins in other tests from receiving a book.
            EchoConfig.SPAWN_WITH_WEIRD_PAGE.set(false);
        }
    }

    @Test
    void naturalSpawnsAreCulledInLightAndReplacedInTheDark() {
        Host.type("/eon_vution setphase 1");
        // The larva is placed far from the other tests, under open sky, before its natural-spawn
        // event is posted.
        Mob larva = spawn(ModEntities.VOID_LARVA.get(), 3000, 100, 3000);
        var ev = new MobSpawnEvent.FinalizeSpawn(larva, level(), MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(ev);
        // In the light, the spawn event is cancelled and the larva is flagged too.
        assertTrue(ev.isSpawnCancelled());
        assertTrue(larva.m_213877_());

        // One stone block three above the spawn point is enough to put the spawn spot in the dark.
        stone(new BlockPos(3000, 103, 3000)); // roof: dark below
        // Replacement is random, so up to 60 zombie spawns are tried; the loop stops at the first
        // EmptyShellZombie, which is why the count below must be exactly one. The zombies are
        // never added; only their events are posted.
        for (int i = 0; i < 60 && count(e -> e instanceof EmptyShellZombie) == 0; i++) {
            Mob zombie = EntityType.f_20501_.m_20615_(level());
            zombie.m_7678_(3000.5, 100, 3000.5, 0, 0);
            MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(zombie, level(), MobSpawnType.NATURAL));
        }
        assertEquals(1, count(e -> e instanceof EmptyShellZombie));
        clear(2990, 90, 2990, 3010, 110, 3010);
    }

    @Test
    void riftWarnsOpensSendsAWaveAndCloses() {
        Host.type("/eon_vution setphase 0");
        ServerPlayer pl = Host.MAIN.player;
        int px = pl.m_146903_(), pz = pl.m_146907_(), y = -40;
        // Lays a stone disc of radius 90 at y = -40 under the player, checked by squared distance;
        // for example, (60, 67) gives 3600 + 4489 = 8089 ≤ 8100 and is included.
        for (int dx = -90; dx <= 90; dx++)
            for (int dz = -90; dz <= 90; dz++)
                if (dx * dx + dz * dz <= 90 * 90) level().m_7731_(new BlockPos(px + dx, y, pz + dz), Blocks.f_50069_.m_49966_(), 16);
        try {
            RealityRiftData before = RealityRiftData.get(Host.MAIN.server);
            before.setWarningTicks(0); // a warning that earlier ticks started would shorten this one
            before.setRetryTicks(0);
            Host.MAIN.tick(); // arms the cooldown for phase 0
            // Taking 3000 off the cooldown that the previous tick armed lets the very next tick
            // start the warning.
            Host.type("/eon_realityrift Cooldownreduced 3000");
            Host.MAIN.tick();
            assertEquals(30, ClientRiftState.warningSeconds());
            // Running exactly the warning length must open the rift, and its id is then held as
            // the active rift.
            ticks(RealityRiftManager.WARN_TICKS);
            RealityRiftData state = RealityRiftData.get(Host.MAIN.server);
            assertNotNull(state.getActiveRift());
            // The stored id is resolved to the live entity so the test can measure distances from
            // the rift and remove it.
            RealityRift rift = (RealityRift) level().m_8791_(state.getActiveRift());
            assertEquals("hud.echo_of_nothingness.rift.open", ClientRiftState.announceKey());
            ticks(200); // the first wave comes at age 200
            // Compares squared distance: any non-player living entity within 20 blocks of the rift
            // counts as the wave.
            assertTrue(count(e -> e instanceof LivingEntity && !(e instanceof ServerPlayer) && e.m_20280_(rift) < 20 * 20) > 0);
            // Removing the rift entity must by itself end the rift: announce the end, clear the
            // active id and start the hard cooldown.
            rift.m_146870_();
            assertEquals("hud.echo_of_nothingness.rift.end", ClientRiftState.announceKey());
            assertEquals(null, state.getActiveRift());
            assertTrue(state.getHardCooldownTicks() > 0);
        } finally {
            clear(px - 90, y, pz - 90, px + 90, y + 30, pz + 90);
        }
    }

    @Test
    void phaseMusicPlaysWhenThePhaseRisesToTwo() {
        Host.type("/eon_vution setphase 1");
        ticks(21); // the phase is sampled once a second
        // Clearing the last recorded packet means only a packet sent after the phase change can
        // pass the check below.
        Host.MAIN.player.f_8906_.last = null;
        Host.type("/eon_vution setphase 2");
        ticks(20);
        // If the last packet is not a sound packet, the cast throws, and that also fails the test.
        assertEquals(ModSounds.PHASE_2_3.get(), ((ClientboundSoundPacket) Host.MAIN.player.f_8906_.last).getSound().value());
    }

    @Test
    void gameruleSwitchesTheRiftOffAndOn() {
        Host.type("/eon_vution setphase 0");
        // The command's output holds the translation key with its arguments, so the text match
        // confirms that the rule exists and was set.
        assertTrue(Host.type("/gamerule Realityrift false").contains("commands.gamerule.set[Realityrift, false]"));
        ticks(20); // the cooldown HUD goes out once a second, hidden while the rule is off
        // -1 is the value the client state shows while the HUD is hidden.
        assertEquals(-1, ClientRiftState.cooldownSeconds());
        Host.type("/gamerule Realityrift true");
        ticks(20);
        assertTrue(ClientRiftState.cooldownSeconds() >= 0);
        assertTrue(Host.type("/gamerule Realityrift").contains("commands.gamerule.query[Realityrift, true]"));
    }

    @Test
    void conduitRootGrowsUnderATieredDeath() {
        Host.type("/eon_vution setphase 0");
        BlockPos at = new BlockPos(4000, 100, 4000);
        // Stone under the death spot gives the root something to stand on.
        stone(at.m_7495_());
        // The entity is never added to the level; it is used only as the dying entity in the
        // posted events.
        LivingEntity winter = ModEntities.SOLITUDE_WINTER.get().m_20615_(level());
        winter.m_7678_(4000.5, 100, 4000.5, 0, 0);
        // Primordial deaths root a conduit half of the time.
        for (int i = 0; i < 40 && !level().m_8055_(at).m_60713_(ModBlocks.VOID_CONDUITWOOD.get()); i++)
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(winter, level().m_269111_().m_269264_()));
        assertTrue(level().m_8055_(at).m_61143_(VoidConduitWoodBlock.GROWING));
        // The new root must also be recorded in the world data at the current game time.
        assertTrue(EonWorldData.get(level()).youngNear(at, 0, level().m_46467_()));
        ticks(10); // the growth block entity seeds, then places one block every 4 ticks
        // The block above the root must no longer be air after growth starts.
        assertFalse(level().m_8055_(at.m_7494_()).m_60795_());
        clear(3990, 90, 3990, 4010, 140, 4010);
    }

    @Test
    void aConduitReloadedMidGrowthGoesOnWhereItStopped() throws Exception {
        BlockPos at = new BlockPos(4100, 100, 4000);
        // Placing the block with GROWING set gives it the growth block entity that the ticks below
        // drive.
        level().m_46597_(at, ModBlocks.VOID_CONDUITWOOD.get().m_49966_().m_61124_(VoidConduitWoodBlock.GROWING, Boolean.TRUE));
        for (int i = 0; i < 20 && level().m_8055_(at.m_6630_(2)).m_60795_(); i++) Host.MAIN.tick(); // two trunk blocks of 4 to 6
        // The non-public save method is reached through reflection so the growth state can be
        // captured in a tag, as a chunk save would do.
        Method save = BlockEntity.class.getDeclaredMethod("m_183515_", CompoundTag.class);
        save.setAccessible(true);
        CompoundTag tag = new CompoundTag();
        save.invoke(level().m_7702_(at), tag);
        level().m_46747_(at); // the chunk unloads, then loads again
        // A fresh block entity loads the captured tag and replaces the old one, as it would when
        // the chunk loads again.
        BlockEntity back = new VoidGrowthBlockEntity(at, level().m_8055_(at));
        back.m_142466_(tag);
        level().m_151523_(back);
        ticks(12);
        assertFalse(level().m_8055_(at.m_6630_(3)).m_60795_()); // the trunk goes on upward
        assertTrue(level().m_8055_(at.m_7918_(0, 1, 1)).m_60795_()); // no second trunk bent off the root by the first
        // 1000 ticks lets the reloaded growth finish.
        ticks(1000);
        tag = new CompoundTag();
        save.invoke(back, tag);
        // Counts every stored block above the root within 40 blocks on x and z, which is the whole
        // grown conduit.
        long grown = level().storedBlocks().stream().filter(p -> Math.abs(p.m_123341_() - 4100) <= 40 && Math.abs(p.m_123343_() - 4000) <= 40 && p.m_123342_() > 100).count();
        assertEquals(grown, tag.m_128451_("placed")); // the block count runs on over the reload
        clear(4060, 90, 3960, 4140, 140, 4040);
    }

    @Test
    void conduitSpawnerRootsOnInfectionBlocksFromPhaseTwo() {
        Host.type("/eon_vution setphase 2");
        BlockPos c = Host.MAIN.player.m_20183_();
        // Lays a 14 by 14 grid of infection blocks, 7 apart from -45 to +46, on three layers 11
        // apart, which makes 588 blocks around the player.
        for (int i = 0; i < 14; i++)
            for (int k = 0; k < 14; k++)
                for (int dy : new int[]{-11, 0, 11})
                    level().m_7731_(c.m_7918_(-45 + 7 * i, dy, -45 + 7 * k), ModBlocks.JIRAN_DIRT.get().m_49966_(), 16);
        EonWorldData data = EonWorldData.get(level());
        // The old root is kept by reference, so the loops below compare by identity and detect any
        // new root.
        BlockPos before = data.lastRoot;
        while (level().m_46467_() % 200 != 0) Host.MAIN.tick();
        // Up to 40 end-of-tick events are posted until a new root is recorded.
        for (int i = 0; i < 40 && data.lastRoot == before; i++)
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level()));
        BlockPos root = data.lastRoot;
        try {
            assertTrue(root != before && level().m_8055_(root).m_60713_(ModBlocks.VOID_CONDUITWOOD.get()));
        } finally {
            // The clear box matches the grid's reach of ±46 across and ±12 in height.
            clear(c.m_123341_() - 46, c.m_123342_() - 12, c.m_123343_() - 46, c.m_123341_() + 46, c.m_123342_() + 12, c.m_123343_() + 46);
        }
    }

    @Test
    void voidDeathsPlantConstructsThatDrawLowVoidCreatures() {
        Host.type("/eon_vution setphase 10");
        VoidMite mite = spawn(ModEntities.VOID_MITE.get(), 5000, 100, 5000);
        // A freshly spawned mite must already carry the goal that walks it toward a stalk.
        assertTrue(mite.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof WanderTowardStalkGoal));
        stone(new BlockPos(5000, 99, 5000));
        LivingEntity winter = ModEntities.SOLITUDE_WINTER.get().m_20615_(level());
        winter.m_7678_(5000.5, 100, 5000.5, 0, 0);
        // One death on stone at phase 10 must leave at least one stalk or spire.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(winter, level().m_269111_().m_269264_()));
        assertTrue(count(e -> e instanceof CytokinesisStalk || e instanceof VoidbroodSpire) >= 1);
        clear(4980, 90, 4980, 5020, 140, 5020);
    }

    @Test
    void aCystoidKilledBeforeItHatchesNeverBursts() {
        level(); // the host fills the registries first
        Cystoid egg = spawn(ModConstructs.CYSTOID.get(), 5100.5, 100, 5000.5);
        ticks(112); // 100 ticks waiting to land, then 12 of the 30-tick hatch
        // 100 damage from the player kills the egg while it is still hatching.
        egg.m_6469_(level().m_269111_().m_269075_(Host.MAIN.player), 100f);
        // Runs 30 more ticks, past the 18 left in the hatch, so a burst would have had time to
        // happen.
        ticks(30);
        assertTrue(egg.m_213877_());
        assertEquals(0, count(e -> e instanceof AreaEffectCloud || e instanceof EonIchorEntity)); // what a burst leaves
        clear(5080, 90, 4980, 5120, 140, 5020);
    }

    @Test
    void voidMassesMergeIntoClumps() {
        Host.type("/eon_vution setphase 1");
        BlockPos c = Host.MAIN.player.m_20183_();
        // Three land masses of biomass 6 are placed in a line from 10 blocks east of the player,
        // and four water masses of biomass 8 from 10 blocks west, so each kind merges on its own
        // side.
        for (int i = 0; i < 3; i++) VoidBiomass.set(spawn(ModEntities.VOIDMASS.get(), c.m_123341_() + 10 + i, c.m_123342_(), c.m_123343_()), 6f);
        for (int i = 0; i < 4; i++) VoidBiomass.set(spawn(ModEntities.AQUATIC_VOID_MASS.get(), c.m_123341_() - 10 - i, c.m_123342_(), c.m_123343_()), 8f);
        ticks(200);
        assertEquals(1, count(e -> e instanceof LargeVoidClump));
        assertEquals(1, count(e -> e instanceof AquaticLargeVoidClump));
        // y0 is 0 and y1 is -1, so no block can fall in the range and only entities are removed.
        clear(c.m_123341_() - 30, 0, c.m_123343_() - 30, c.m_123341_() + 30, -1, c.m_123343_() + 30); // entities only
    }

    @Test
    void soulKeeperHandsAnOwnedTomeBackWhenItsOwnerIsOnline() {
        // The owner gets a listener but is not yet on the player list, so the server treats them
        // as offline.
        ServerPlayer owner = new ServerPlayer(Host.MAIN.server, level(), "TomeOwner");
        new ServerGamePacketListenerImpl(owner);
        ItemStack tome = new ItemStack(ModItems.TOME_OF_NIHILITY.get());
        // Stamping ties the tome to this player, and the keeper uses that link to return it.
        SoulTomeUtil.stamp(tome, owner);
        // The tome is dropped far away, at x and z 6000, so only the keeper can bring it back to
        // the owner.
        ArtifactItemEntity lost = ArtifactItemEntity.create(level(), 6000, 100, 6000, tome);
        level().m_7967_(lost);
        ticks(20); // the owner is offline: the tome goes to the keeper
        assertTrue(lost.m_213877_());
        // Adding the owner to the player list is what brings them online for the keeper.
        Host.MAIN.server.m_6846_().placeNewPlayer(owner);
        try {
            ticks(40);
            assertTrue(has(owner, ModItems.TOME_OF_NIHILITY.get()));
        } finally {
            // Removing the owner keeps later tests from seeing an extra online player.
            Host.MAIN.server.m_6846_().remove(owner);
        }
    }
}
