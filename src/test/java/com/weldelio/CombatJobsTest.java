/*
 * Exercises the mod's void combat rules on the shared host's server level. It covers infection and
 * assimilation, void creatures sparing each other, phase dodges, boss and mob abilities, spawn
 * denial, radiance and counter-mode damage, biomass evolution, tear, unstable, fury and
 * concealment, ricochet and the nothing name tag. Entities are created through spawn at y 64,
 * between x 290 and 400, and recorded. After each test removeAdded removes them and anything else
 * in that band, then ticks once. Config switches and placed blocks are set back in finally blocks.
 */
package com.weldelio;

import static com.weldelio.Host.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldelio.client.VoidChainLineFx;
import com.weldelio.combat.RadianceDamage;
import com.weldelio.combat.TrueDamage;
import com.weldelio.EchoConfig;
import com.weldelio.entity.MadHusk;
import com.weldelio.registry.MadHuskContent;
import com.weldelio.combat.VoidBiomass;
import com.weldelio.combat.VoidInfection;
import com.weldelio.combat.VoidInfectionTag;
import com.weldelio.combat.VoidUnstable;
import com.weldelio.effect.ConcealmentEffect;
import com.weldelio.effect.FuryBuff;
import com.weldelio.entity.AbyssalWalker;
import com.weldelio.entity.EmptyShellZombie;
import com.weldelio.entity.EonHunterReg;
import com.weldelio.entity.EonNothingBeing;
import com.weldelio.entity.HushrotFusionBeast;
import com.weldelio.entity.ShadowHunterAura;
import com.weldelio.entity.ShadowSkimPhantom;
import com.weldelio.registry.HushrotSheepContent;
import com.weldelio.registry.ModBlocks;
import com.weldelio.registry.ModDamageTypes;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEnchantments;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.TearRegistry;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.NameTagItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J36, J40-J45: the combat rules of the void, driven through the mod's events, effects and damage sources. */
class CombatJobsTest {
    static { level(); } // the host fills the registries before any test reads them

    /**
     * An instance field, so JUnit's default one instance per test gives each test an empty list;
     * removeAdded adds swept entities to it before removing.
     */
    private final List<Entity> added = new ArrayList<>();



    /**
     * Creates the entity in the host level at y 64 with zero rotation, adds it and records it for
     * cleanup. The typed return lets callers use type-specific methods such as
     * setPhaseInvulnTicksRemaining.
     */
    private <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T e = type.m_20615_(level());
        e.m_7678_(x, 64, z, 0, 0);
        level().m_7967_(e);
        added.add(e);
        return e;
    }

    /**
     * Advances the shared host n ticks; n of zero does nothing.
     */
    private static void tick(int n) { for (int i = 0; i < n; i++) Host.MAIN.tick(); }

    @AfterEach
    void removeAdded() {
        // Sweeps every entity with x in [290, 400), which catches what the mod spawned itself
        // during a test, such as shells, auras and evolved mobs.
        for (Entity e : level().m_142646_().m_142273_()) if (e.m_20185_() >= 290 && e.m_20185_() < 400) added.add(e); // and what the mod spawned there
        // Entities already removed are skipped; the tick that follows lets the level drop the rest
        // before the next test.
        for (Entity e : added) if (!e.m_213877_()) e.m_146870_();
        Host.MAIN.tick();
    }

    /**
     * Infection level 0 must hurt within one tick. With health set to 5, the zombie must within 25
     * more ticks be flagged assimilated and removed, and an EmptyShellZombie must appear near it.
     * In force mode, apply must store level 2 as a tag and still hurt within 22 ticks.
     */
    @Test
    void voidInfectionHurtsThenAssimilatesAZombie() { // J36
        Zombie z = spawn(EntityType.f_20501_, 300, 300);
        z.m_7292_(new MobEffectInstance(ModEffects.VOID_INFECTION.get(), 600, 0));
        tick(1);
        assertTrue(z.m_21223_() < z.m_21233_());
        z.m_21153_(5f);
        tick(25);
        assertTrue(z.getPersistentData().m_128471_(VoidInfection.NBT_ASSIMILATED));
        assertTrue(z.m_213877_());
        // The search box is the removed zombie's last bounds grown by 2 on every side.
        assertFalse(level().m_45976_(EmptyShellZombie.class, z.m_20191_().m_82400_(2)).isEmpty());

        Host.type("/eon_vution voidInfectionForce true"); // force mode: mobs carry the infection as a tag
        try {
            Zombie f = spawn(EntityType.f_20501_, 305, 300);
            VoidInfection.apply(f, 2, 600);
            assertEquals(2, VoidInfectionTag.levelOf(f));
            tick(22);
            assertTrue(f.m_21223_() < f.m_21233_());
        } finally {
            // Force mode is switched off in finally, so other tests see ordinary infection.
            Host.type("/eon_vution voidInfectionForce false");
        }
    }

    /**
     * Damage to b sourced from a, another void creature, must change nothing. Inside a 10-tick
     * phase window, damage from the player must change nothing either. Targeting its own kind must
     * leave a with no target, and a mad husk must report true from m_21532_.
     */
    @Test
    void voidCreaturesSpareEachOtherAndDodgeWhileInPhase() { // J40
        EmptyShellZombie a = spawn(ModEntities.EMPTY_SHELL_ZOMBIE.get(), 310, 300);
        EmptyShellZombie b = spawn(ModEntities.EMPTY_SHELL_ZOMBIE.get(), 311, 300);
        float hp = b.m_21223_();
        b.m_6469_(b.m_269291_().m_269333_(a), 5f);
        assertEquals(hp, b.m_21223_());
        b.setPhaseInvulnTicksRemaining(10);
        b.m_6469_(b.m_269291_().m_269075_(Host.MAIN.player), 5f);
        assertEquals(hp, b.m_21223_());
        a.m_6710_(b);
        assertNull(a.m_5448_()); // never hostile to its kind
        assertTrue(spawn(MadHuskContent.TYPE, 312, 300).m_21532_()); // ascended and up never despawn
    }

    /**
     * 70 damage in one hit goes over the 60 threshold. Right after it, held, 3 blocks away, must
     * report true from m_21525_ and false 45 ticks later. still had m_21557_(true) set before the
     * blast and must keep reporting true, so the release restores the prior state instead of
     * clearing it.
     */
    @Test
    void anAbyssalWalkerBlastHoldsAMobsAiAndLeavesAnAiLessMobSo() { // J40
        Mob held = spawn(EntityType.f_20460_, 383, 300), still = spawn(EntityType.f_20460_, 377, 300);
        still.m_21557_(true);
        AbyssalWalker walker = spawn(ModEntities.ABYSSAL_WALKER.get(), 380, 300);
        walker.m_6469_(level().m_269111_().m_269075_(Host.MAIN.player), 70f); // over 60 at once: the counter blast
        assertTrue(held.m_21525_());
        tick(45);
        assertFalse(held.m_21525_());
        assertTrue(still.m_21525_());
    }

    /**
     * The player stands 15 blocks from the skim phantom with a shield in use. Within 100 ticks the
     * phantom must be stunned, and the player's health must be unchanged, so the blocked dash
     * dealt nothing.
     */
    @Test
    void aRaisedShieldStunsTheSkimPhantomsDash() { // J40
        var p = Host.MAIN.player;
        var home = p.m_20182_();
        p.m_6034_(350, 64, 300);
        ItemStack shield = new ItemStack(Items.f_42740_);
        p.m_8061_(EquipmentSlot.MAINHAND, shield);
        shield.m_41720_().m_7203_(level(), p, InteractionHand.MAIN_HAND);
        ShadowSkimPhantom skim = spawn(ModEntities.SHADOW_SKIM_PHANTOM.get(), 365, 300);
        float hp = p.m_21223_();
        for (int i = 0; i < 100 && !skim.isStunnedNow(); i++) tick(1);
        assertTrue(skim.isStunnedNow());
        assertEquals(hp, p.m_21223_());
        // Ends the shield use, empties the hand and returns the player to where it started.
        p.m_5810_();
        p.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        p.m_6034_(home.f_82479_, home.f_82480_, home.f_82481_);
    }

    /**
     * The golem stands one block from the beast. Once the charge sets its flag, within 60 ticks,
     * removing the beast must clear the flag at once, with no tick in between.
     */
    @Test
    void aFusionBeastRemovedMidChargeFreesTheMobItPinned() { // J40
        Mob golem = spawn(EntityType.f_20460_, 371, 300);
        HushrotFusionBeast beast = spawn(ModEntities.HUSHROT_FUSION_BEAST.get(), 370, 300);
        beast.m_6710_(golem);
        for (int i = 0; i < 60 && !golem.m_21525_(); i++) tick(1);
        assertTrue(golem.m_21525_()); // pinned by the charge
        beast.m_146870_();
        assertFalse(golem.m_21525_());
    }

    /**
     * The same release is checked for a chunk unload, which skips remove(), for both the fusion
     * beast and the hunter. x moves by 20 per type, 371 then 391, so the two pairs stay apart.
     */
    @Test
    void aFusionBeastOrHunterUnloadedMidGrabFreesTheMobItPinned() { // J40
        int x = 371;
        for (EntityType<? extends Mob> type : List.of(ModEntities.HUSHROT_FUSION_BEAST.get(), EonHunterReg.HUNTER)) {
            Mob golem = spawn(EntityType.f_20460_, x, 310);
            Mob pinner = spawn(type, x - 1, 310);
            pinner.m_6710_(golem);
            for (int i = 0; i < 80 && !golem.m_21525_(); i++) tick(1);
            assertTrue(golem.m_21525_()); // pinned by the charge or the grab
            pinner.m_142467_(Entity.RemovalReason.UNLOADED_TO_CHUNK); // its chunk unloads: no remove()
            tick(1); // the level drops it
            assertFalse(golem.m_21525_());
            x += 20;
        }
    }

    @Test
    void aHushrotSheepGivesUpGrassItCannotReachAndFights() { // J40
        // Three blocks of Blocks.f_50069_ at y 64 to 66 at x 395, z 343, topped at y 67, three
        // blocks from the sheep at z 340.
        for (int y = 64; y < 67; y++) level().m_46597_(new BlockPos(395, y, 343), Blocks.f_50069_.m_49966_());
        level().m_46597_(new BlockPos(395, 67, 343), Blocks.f_50440_.m_49966_()); // grass atop a pillar, 3 blocks up
        LivingEntity sheep = spawn(HushrotSheepContent.TYPE, 395, 340);
        sheep.m_21153_(10f); // below half: it makes for the grass
        try {
            // Ten ticks let the sheep go for the grass first; the zombie appears one block away,
            // and 230 ticks later it must have taken damage.
            tick(10);
            Zombie z = spawn(EntityType.f_20501_, 396, 340);
            tick(230);
            assertTrue(z.m_21223_() < z.m_21233_());
        } finally {
            // Clears y 64 to 67 inclusive, the pillar and its top.
            for (int y = 64; y <= 67; y++) level().m_46597_(new BlockPos(395, y, 343), Blocks.f_50016_.m_49966_());
        }
    }

    /**
     * The zombie is 25 blocks from the hunter along z; within 20 ticks a ShadowHunterAura must
     * exist somewhere in the level.
     */
    @Test
    void theShadowHunterCastsItsAuraSlash() { // J40
        Zombie z = spawn(EntityType.f_20501_, 380, 355);
        Mob hunter = spawn(ModEntities.SHADOW_HUNTER.get(), 380, 330);
        hunter.m_6710_(z);
        boolean aura = false;
        for (int i = 0; i < 20 && !aura; i++) {
            tick(1);
            // Every entity is scanned each tick, and aura stays true once seen, which ends the
            // loop.
            for (Entity e : level().m_142646_().m_142273_()) aura |= e instanceof ShadowHunterAura;
        }
        assertTrue(aura);
    }

    /**
     * The player and the phantom are 10 blocks apart along x, with a five-high column of blocks at
     * x 385 between them. Setting the target must keep the player as target.
     */
    @Test
    void theSkimPhantomTargetsAPlayerBehindAThinWall() { // J40
        var p = Host.MAIN.player;
        var home = p.m_20182_();
        p.m_6034_(390, 64, 310);
        ShadowSkimPhantom skim = spawn(ModEntities.SHADOW_SKIM_PHANTOM.get(), 380, 310);
        for (int y = 63; y <= 67; y++) level().m_46597_(new BlockPos(385, y, 310), Blocks.f_50069_.m_49966_());
        try {
            skim.m_6710_(p); // one block of wall is not a thick wall
            assertEquals(p, skim.m_5448_());
        } finally {
            for (int y = 63; y <= 67; y++) level().m_46597_(new BlockPos(385, y, 310), Blocks.f_50016_.m_49966_());
            p.m_6034_(home.f_82479_, home.f_82480_, home.f_82481_);
        }
    }

    @Test
    void solitudeWinterPushesWhatTouchesItAway() { // J40
        LivingEntity winter = spawn(ModEntities.SOLITUDE_WINTER.get(), 380, 320);
        // The zombie is placed 0.2 blocks past the boss's half-width east of its centre, close
        // enough to touch; after one tick its x velocity must be positive, pointing east.
        Zombie z = spawn(EntityType.f_20501_, 380.2 + winter.m_20205_() / 2, 320);
        tick(1);
        assertTrue(z.m_20184_().f_82479_ > 0); // away from the boss, not into it
    }

    /**
     * Up to 50 natural-spawn position checks are posted for the same larva. Denial only happens at
     * times, so the loop stops at the first DENY, and the test fails only if all 50 are allowed.
     */
    @Test
    void naturalSpawnOffInfectedGroundIsAtTimesDeniedThroughTheResult() { // J40
        Mob larva = spawn(ModEntities.VOID_LARVA.get(), 313, 300);
        boolean denied = false;
        for (int i = 0; i < 50 && !denied; i++) {
            var ev = new MobSpawnEvent.PositionCheck(larva, level(), MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(ev);
            denied = ev.getResult() == Event.Result.DENY;
        }
        assertTrue(denied);
    }

    /**
     * A radiance source from the player must be recognised by RadianceDamage, and heavyPress must
     * carry the HEAVY_PRESS type. A radiance hit inside a 10-tick phase window must still lower
     * health.
     */
    @Test
    void radianceIsTaggedAndPiercesThePhaseWindow() { // J42
        EmptyShellZombie b = spawn(ModEntities.EMPTY_SHELL_ZOMBIE.get(), 320, 300);
        var src = ModDamageTypes.radiance(level(), Host.MAIN.player, Host.MAIN.player);
        assertTrue(RadianceDamage.isRadiance(src));
        assertTrue(ModDamageTypes.heavyPress(level()).m_276093_(ModDamageTypes.HEAVY_PRESS));
        b.setPhaseInvulnTicksRemaining(10);
        float hp = b.m_21223_();
        b.m_6469_(src, 5f);
        assertTrue(b.m_21223_() < hp);
    }

    @Test
    void darknessEmbraceBlindsAndBathingInLightCancelsIt() { // J42
        LivingEntity cow = spawn(EntityType.f_20557_, 330, 300);
        // Darkness embrace at amplifier 4 for 101 ticks must add MobEffects.f_216964_ within two
        // ticks; bathing in light at amplifier 10 must remove it within two more.
        cow.m_7292_(new MobEffectInstance(ModEffects.DARKNESS_EMBRACE.get(), 101, 4));
        tick(2);
        assertNotNull(cow.m_21124_(MobEffects.f_216964_));
        cow.m_7292_(new MobEffectInstance(ModEffects.BATHING_IN_LIGHT.get(), 101, 10));
        tick(2);
        assertNull(cow.m_21124_(MobEffects.f_216964_));
    }

    @Test
    void darkRoarBuffsItsKindAndDarkensTheEnemy() { // J42
        // The husk targets a zombie 2 blocks away; after 80 ticks both must carry darkness
        // embrace.
        MadHusk husk = spawn(MadHuskContent.TYPE, 335, 300);
        Zombie z = spawn(EntityType.f_20501_, 337, 300);
        husk.m_6710_(z);
        tick(80);
        assertNotNull(husk.m_21124_(ModEffects.DARKNESS_EMBRACE.get()));
        assertNotNull(z.m_21124_(ModEffects.DARKNESS_EMBRACE.get()));
    }

    @Test
    void rageMidDashEndsTheMadHusksDashAndItsPassThrough() { // J40
        BlockPos floor = new BlockPos(335, 63, 320);
        level().m_46597_(floor, ModBlocks.JIRAN_STONE.get().m_49966_()); // void ground: a dash passes through it
        MadHusk husk = spawn(MadHuskContent.TYPE, 335, 320);
        Zombie z = spawn(EntityType.f_20501_, 341, 320);
        husk.m_6710_(z);
        husk.m_21153_(40f); // two drops, as its damage cap lets through no more than half at once
        try {
            for (int i = 0; i < 80 && !husk.f_19794_; i++) tick(1); // wind-up, roar, then the first dash
            assertTrue(husk.f_19794_);
            husk.m_21153_(30f); // below half mid-dash: rage
            tick(80); // the rage is over
            assertFalse(husk.f_19794_);
        } finally {
            // The stone block under the husk is reset in finally so the floor is not left in the
            // shared level.
            level().m_46597_(floor, Blocks.f_50016_.m_49966_());
        }
    }

    /**
     * With counter mode on, a 4-damage hit sourced from the void zombie must land as 2, and true
     * damage of 8 from it must land as 6.
     */
    @Test
    void counterModeHalvesVoidHits() throws InterruptedException { // J42
        EmptyShellZombie a = spawn(ModEntities.EMPTY_SHELL_ZOMBIE.get(), 338, 300);
        Zombie z = spawn(EntityType.f_20501_, 339, 300);
        Host.type("/eon_vution counterMode true");
        Thread.sleep(1100); // the mode is re-read once a second
        try {
            z.m_6469_(z.m_269291_().m_269333_(a), 4f);
            assertEquals(z.m_21233_() - 2f, z.m_21223_(), 0.01f);
            Zombie z2 = spawn(EntityType.f_20501_, 337, 300);
            TrueDamage.applyFrom(a, z2, 8f);
            assertEquals(z2.m_21233_() - 6f, z2.m_21223_(), 0.01f); // true damage cut by 25% once, not twice
        } finally {
            Host.type("/eon_vution counterMode false");
            Thread.sleep(1100);
            // Once counter mode is off again, z takes one more 0.5 hit sourced from a.
            z.m_6469_(z.m_269291_().m_269333_(a), 0.5f);
        }
    }

    /**
     * A 100-damage kill credited to the void zombie must give it biomass of at least the cow's max
     * health divided by 20. Then a husk at its biomass cap, with the evolve target set to the
     * empty shell zombie and a 1-second delay, must be replaced. Within 45 ticks, over two seconds
     * at 20 ticks a second, exactly one empty shell zombie must stand in its old bounds grown by
     * 1.
     */
    @Test
    void voidKillerGainsBiomassAndAFullBarEvolves() { // J41
        EmptyShellZombie a = spawn(ModEntities.EMPTY_SHELL_ZOMBIE.get(), 340, 300);
        LivingEntity cow = spawn(EntityType.f_20557_, 341, 300);
        cow.m_6469_(cow.m_269291_().m_269333_(a), 100f);
        assertTrue(cow.m_21224_());
        assertTrue(VoidBiomass.get(a) >= cow.m_21233_() / 20f);

        MadHusk husk = spawn(MadHuskContent.TYPE, 345, 300);
        VoidBiomass.set(husk, VoidBiomass.capOf(husk));
        EchoConfig.BIOMASS_EVOLVE_ASCENDED.set("echo_of_nothingness:empty_shell_zombie");
        EchoConfig.BIOMASS_EVOLVE_DELAY_SECONDS.set(1);
        try {
            tick(45);
        } finally {
            // Reset in finally so no later test evolves mobs after one second into an empty shell
            // zombie.
            EchoConfig.BIOMASS_EVOLVE_ASCENDED.set("");
            EchoConfig.BIOMASS_EVOLVE_DELAY_SECONDS.set(60);
        }
        assertTrue(husk.m_213877_());
        var evolved = level().m_45976_(EmptyShellZombie.class, husk.m_20191_().m_82400_(1));
        assertEquals(1, evolved.size());
        // The evolved mob's biomass must equal its own cap: the husk's full bar is carried over
        // but capped at the new cap.
        assertEquals(VoidBiomass.capOf(evolved.get(0)), VoidBiomass.get(evolved.get(0)), 0.01f); // carried over, within its cap
    }

    @Test
    void tearUnstableFuryAndConcealment() { // J43
        LivingEntity cow = spawn(EntityType.f_20557_, 350, 300);
        // Tear for 200 ticks; one tick to take hold, then moving the cow 1.5 blocks must hurt it
        // on the next tick.
        cow.m_7292_(new MobEffectInstance(TearRegistry.TEAR, 200, 0));
        tick(1);
        cow.m_6034_(351.5, 64, 300);
        tick(1);
        assertTrue(cow.m_21223_() < cow.m_21233_());
        LivingEntity slow = spawn(EntityType.f_20557_, 356, 300);
        slow.m_7292_(new MobEffectInstance(TearRegistry.TEAR, 200, 0));
        tick(1);
        for (int i = 1; i <= 10; i++) { slow.m_6034_(356 + 0.2 * i, 64, 300); tick(1); } // 0.2 blocks a tick
        // Ten steps of 0.2 make 2 blocks in total, and the small hurts from each tick must add up
        // to at least 3 health.
        assertTrue(slow.m_21233_() - slow.m_21223_() >= 3f); // every slow tick's damage lands

        LivingEntity shaky = spawn(EntityType.f_20557_, 354, 300);
        shaky.m_7292_(new MobEffectInstance(ModEffects.UNSTABLE.get(), 200, 9));
        shaky.m_6469_(shaky.m_269291_().m_269264_(), 4f);
        // Amplifier 9 is 10 stacks, so the 4-damage hit gains 10 × 5% = 50%, 2 more, for 6 in all.
        assertEquals(shaky.m_21233_() - 6f, shaky.m_21223_(), 0.01f); // +5% true damage per stack
        LivingEntity calm = spawn(EntityType.f_20557_, 354, 302);
        // Stacks are set directly on an ordinary cow, then lowered by one through addStacks, from
        // 3 to 2.
        VoidUnstable.setStacks(calm, 3);
        assertEquals(3, VoidUnstable.stacks(calm)); // an ordinary mob gains the effect
        VoidUnstable.addStacks(calm, -1);
        assertEquals(2, VoidUnstable.stacks(calm));

        LivingEntity target = spawn(EntityType.f_20557_, 352, 300);
        Zombie z = spawn(EntityType.f_20501_, 353, 300);
        FuryBuff.apply(z, 1, 200);
        target.m_6469_(target.m_269291_().m_269333_(z), 2f);
        // Fury level 1 turns the zombie's 2-damage hit into 3.
        assertEquals(target.m_21233_() - 3f, target.m_21223_(), 0.01f);
        z.m_6710_(target);
        target.m_7292_(new MobEffectInstance(ConcealmentEffect.get(), 200, 0));
        // Concealment added after the zombie has already targeted the cow must clear that existing
        // target.
        assertNull(z.m_5448_());
    }

    @Test
    void ricochetChainsAMeleeHitToTheNextMobAndDrawsTheLine() throws ReflectiveOperationException { // J44
        ItemStack sword = new ItemStack(Items.f_42388_);
        sword.m_41663_(ModEnchantments.RICOCHET.get(), 1);
        var p = Host.MAIN.player;
        ItemStack old = p.m_21205_();
        p.m_8061_(EquipmentSlot.MAINHAND, sword);
        try {
            LivingEntity a = spawn(EntityType.f_20557_, 360, 300);
            LivingEntity b = spawn(EntityType.f_20557_, 361, 300);
            tick(13); // a full attack charge
            p.m_5706_(a);
            assertEquals(a.m_21233_() - p.m_21133_(Attributes.f_22281_), a.m_21223_(), 0.01f); // full charge, restored after the chained hit
            assertTrue(b.m_21223_() < b.m_21233_());
            tick(1);
            var lines = VoidChainLineFx.class.getDeclaredField("LINES");
            // The static field is opened with setAccessible and read with a null receiver.
            lines.setAccessible(true);
            assertFalse(((List<?>) lines.get(null)).isEmpty()); // VoidChainLinePacket reached the client
        } finally {
            // The player's previous main-hand stack is put back even when an assertion fails.
            p.m_8061_(EquipmentSlot.MAINHAND, old);
        }
    }

    /**
     * The player holds a name tag renamed nullthing, with f_35937_ set on its abilities, and the
     * entity-interact event is posted on a hunter. Forge's post returns true when a listener
     * cancels, which must happen here. Afterwards the hunter must be removed, with an
     * EonNothingBeing within 2 blocks of its bounds.
     */
    @Test
    void nothingNameTagTurnsAHunterIntoTheBeing() { // J45
        var hunter = spawn(EonHunterReg.HUNTER, 370, 300);
        // A fresh NameTagItem instance rather than the registered item, so only the stack's custom
        // name is given for the handler to go by.
        ItemStack tag = new ItemStack(new NameTagItem(new Item.Properties()));
        tag.m_41714_(Component.m_237113_("nullthing"));
        var p = Host.MAIN.player;
        ItemStack old = p.m_21205_();
        p.m_8061_(EquipmentSlot.MAINHAND, tag);
        p.m_150110_().f_35937_ = true;
        try {
            assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, hunter)));
        } finally {
            p.m_8061_(EquipmentSlot.MAINHAND, old);
            // The abilities flag and hand are restored in finally so the player does not stay
            // changed for later tests.
            p.m_150110_().f_35937_ = false;
        }
        assertTrue(hunter.m_213877_());
        assertFalse(level().m_45976_(EonNothingBeing.class, hunter.m_20191_().m_82400_(2)).isEmpty());
    }
}
