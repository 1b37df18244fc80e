/*
 * Drives the mod's chat commands through the shared Host fixture and checks both the printed reply
 * and the world, player or client state each command changed. Host.type runs one line, ticks once
 * and returns what was printed meanwhile, so the assertions match substrings of that output. All
 * tests share one booted world, so some tests reset what they touch, such as clearing phantoms or
 * switching forced infection back off.
 */
package com.weldelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldelio.client.PhantomClientState;
import com.weldelio.combat.VoidInfectionTag;
import com.weldelio.curio.CurioCapability;
import com.weldelio.curio.CurioSlotLayout;
import com.weldelio.curio.CurioSlotType;
import com.weldelio.phantom.PhantomManager;
import com.weldelio.registry.ModBlocks;
import com.weldelio.world.WorldInfectionData;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** J3-J11: each command typed by the player, through the host the start uses. */
class CommandsTest {

    @Test
    void eonDebugReportsTheRedirectAndRate() {
        assertTrue(Host.type("/eon asm").contains("redirect=ON"));
        assertTrue(Host.type("/eon rate").contains("限伤速率"));
    }

    @Test
    void eonVutionSetsPhasePointsAndSwitches() {
        assertTrue(Host.type("/eon_vution setphase 3").contains("世界污染阶段已设为 3"));
        // Adding 50 points is expected to leave the world at phase 3, which the reply reports and
        // the next line confirms.
        assertTrue(Host.type("/eon_vution addpoints 50").contains("当前阶段 3"));
        assertEquals(3, WorldInfectionData.get(Host.MAIN.server).getPhase());
        assertTrue(Host.type("/eon_vution voidInfectionForce true").contains("voidInfectionForce = true"));
        assertTrue(VoidInfectionTag.forceEnabled());
        // Switched back off so later tests in the shared world do not run with forced infection.
        Host.type("/eon_vution voidInfectionForce false");
        // Phase 11 is refused: the reply lacks the confirmation text and the phase stays at the 3
        // set above.
        assertFalse(Host.type("/eon_vution setphase 11").contains("已设为"));
        assertEquals(3, WorldInfectionData.get(Host.MAIN.server).getPhase());
    }

    @Test
    void realityRiftCooldownIsReduced() {
        assertTrue(Host.type("/eon_realityrift Cooldownreduced 30").contains("裂隙冷却 -30 秒"));
    }

    @Test
    void phantomsAreSpawnedListedHurtAndSyncedToTheClient() {
        // Cleared first so phantoms left by earlier runs in the shared world do not upset the
        // count of one below.
        Host.type("/eonphantom clear");
        assertTrue(Host.type("/eonphantom spawn").contains("hp=1000"));
        assertEquals(1, PhantomManager.all().size());
        // Host.type already ticked once after the spawn, so this extra tick makes two, which
        // covers the every-second-tick sync.
        Host.MAIN.tick(); // state is synced every second tick
        assertEquals(1, PhantomClientState.all().size());
        assertTrue(Host.type("/eonphantom list").contains("幽灵 1 个"));
        Host.type("/eonphantom hurt 100");
        // The spawn reported hp=1000, so hurting by 100 leaves 900.
        assertEquals(900, PhantomManager.all().get(0).hp, 0.001);
        Host.type("/eonphantom clear");
        assertTrue(PhantomManager.all().isEmpty());
        Host.MAIN.tick();
        assertTrue(PhantomClientState.all().isEmpty());
    }

    @Test
    void burstAndBiomassCommandsAnswer() {
        assertTrue(Host.type("/eonburst").contains("eonburst"));
        assertTrue(Host.type("/eonbio").contains("生物质显示"));
    }

    @Test
    void structureCommandGrowsAConduitTree() {
        assertTrue(Host.type("/eon_structure voidconduitree").contains("voidconduitree root at"));
        // The tree's root is expected at (0, 1, 0), and that block must be void conduit wood.
        assertTrue(Host.MAIN.server.m_129783_().m_8055_(new BlockPos(0, 1, 0)).m_60713_(ModBlocks.VOID_CONDUITWOOD.get()));
    }

    @Test
    void tuneCommandsPrintTheirSettings() {
        assertTrue(Host.type("/eonsword").contains("SWORD_SCALE"));
        assertTrue(Host.type("/eonbow").contains("BOW_SCALE"));
        assertTrue(Host.type("/eonfx").contains("shell="));
    }

    @Test
    void curioTestEquipsTheTestSlots() {
        var inv = CurioCapability.get(Host.MAIN.player);
        inv.clear();
        Host.type("/eoncurio test");
        // CurioSlotLayout.start gives the first index of each slot type, so after the clear both
        // the NECK and SPECIAL ranges must have been filled by the test command.
        assertFalse(inv.getStackInSlot(CurioSlotLayout.start(CurioSlotType.NECK)).m_41619_());
        assertFalse(inv.getStackInSlot(CurioSlotLayout.start(CurioSlotType.SPECIAL)).m_41619_());
    }
}
