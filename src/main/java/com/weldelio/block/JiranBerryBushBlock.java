/*
 * Implements a bush block in two forms, unripe and ripe, which share a two-value VARIANT property.
 * Placement and m_213898_ both call m_186460_ on this block with a delay: 40 for the ripe form, or
 * 1200 plus a random amount for the unripe form. m_213897_ then either swaps an unripe bush for
 * the ripe block, or runs eonAttract and re-arms itself with 40. Contact through m_7892_ affects
 * living entities and lets them consume a ripe bush through eonEat, which turns it back into the
 * unripe block. The static eonGrassTick spreads new bushes nearby, and eonNearSame keeps them
 * SPACING apart.
 */
package com.weldelio.block;

import com.weldelio.combat.VoidInfection;
import com.weldelio.entity.AquaticVoidMass;
import com.weldelio.registry.ModBlocks;
import com.weldelio.util.EonLog;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class JiranBerryBushBlock extends Block {
    public static final String EON_C44_TAG = "EONC177BERRY";
    /**
     * The unripe delay is this value plus a random draw bounded by RIPE_RAND_TICKS. Because that
     * bound is exclusive, the delay falls between 1200 and 3000.
     */
    public static final int RIPE_MIN_TICKS = 1200;
    public static final int RIPE_RAND_TICKS = 1801;
    /**
     * eonNearSame scans plus or minus SPACING on x and z and plus or minus one on y. That is a
     * 9x3x9 box of 243 positions, including the centre.
     */
    public static final int SPACING = 4;
    private static final float EON_TOUCH_DAMAGE = 1.7F;
    /**
     * The ripe and unripe forms are separate block objects told apart by this flag. Ripening
     * therefore replaces the block instead of changing a property, and VARIANT is copied across by
     * hand on each swap.
     */
    private final boolean ripe;
    // Game tick of the last eaten berry; at most one berry is eaten per tick across all bushes.
    private static long eonLastEatTick = -1L;
    /**
     * VARIANT is either 0 or 1. It is kept through every swap between the two forms and chosen at
     * random on player placement and on spreading.
     */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty VARIANT =
            net.minecraft.world.level.block.state.properties.IntegerProperty.m_61631_("variant", 0, 1);
    public JiranBerryBushBlock(BlockBehaviour.Properties props, boolean ripe) {
        super(props);
        this.ripe = ripe;
        m_49959_(f_49792_.m_61090_().m_61124_(VARIANT, 0));
    }

    public boolean eonRipe() {
        return this.ripe;
    }

    @Override
    public void m_6807_(net.minecraft.world.level.block.state.BlockState state,
                        net.minecraft.world.level.Level level,
                        net.minecraft.core.BlockPos pos,
                        net.minecraft.world.level.block.state.BlockState oldState,
                        boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);

        if (level instanceof ServerLevel sl) {
            // Only server levels schedule. A ripe bush gets 40; an unripe one gets 1200 plus a
            // draw of 0 to 1800, so between 1200 and 3000.
            sl.m_186460_(pos, this, ripe ? 40 : RIPE_MIN_TICKS + sl.f_46441_.m_188503_(RIPE_RAND_TICKS));
        }
    }

    @Override
    public boolean m_6724_(net.minecraft.world.level.block.state.BlockState state) {
        return true;
    }

    @Override
    public void m_213898_(net.minecraft.world.level.block.state.BlockState state,
                          ServerLevel level,
                          net.minecraft.core.BlockPos pos,
                          net.minecraft.util.RandomSource rand) {
        // Re-arms only when m_183582_ reports nothing pending for this block at pos. Repeated
        // calls here therefore add no duplicate schedules, and a bush left with nothing pending
        // gets a fresh delay.
        if (!level.m_183326_().m_183582_(pos, this)) {
            level.m_186460_(pos, this, ripe ? 40 : RIPE_MIN_TICKS + rand.m_188503_(RIPE_RAND_TICKS));
        }
    }

    @Override
    public void m_213897_(net.minecraft.world.level.block.state.BlockState state,
                          ServerLevel level,
                          net.minecraft.core.BlockPos pos,
                          net.minecraft.util.RandomSource rand) {
        // An unripe bush becomes the ripe block with the same VARIANT. That block's own placement
        // hook then schedules its 40 delay, so this branch does not re-arm.
        if (!ripe) {
            level.m_46597_(pos, ModBlocks.JIRAN_BERRY_BUSH_RIPE.get().m_49966_()
                    .m_61124_(VARIANT, state.m_61143_(VARIANT)));
            return;
        }

        // A ripe bush attracts mobs and then re-arms with 40, so attraction repeats for as long as
        // the bush stays ripe.
        eonAttract(level, pos);
        level.m_186460_(pos, this, 40);
    }

    private void eonAttract(ServerLevel level, BlockPos pos) {
        // The box runs from 24 below to 25 above the bush coordinates on each axis, a 49-block
        // cube around the bush. The distance checks below trim it to a sphere.
        AABB box = new AABB(pos.m_123341_() - 24, pos.m_123342_() - 24, pos.m_123343_() - 24,
                pos.m_123341_() + 25, pos.m_123342_() + 25, pos.m_123343_() + 25);
        List<PathfinderMob> list = level.m_6443_(PathfinderMob.class, box, Entity::m_6084_);
        // At most six mobs are sent per call. Any mob past the cap waits for a later run, 40
        // later.
        int cap = 6;
        int sent = 0;
        for (PathfinderMob m : list) {
            if (sent >= cap) break;
            // Mobs are skipped if they are AquaticVoidMass, have a living m_5448_ target, have a
            // non-null m_21188_, or have m_21525_ or m_20159_ true.
            if (m instanceof AquaticVoidMass) continue;
            if (m.m_5448_() != null && m.m_5448_().m_6084_()) continue;
            if (m.m_21188_() != null) continue;
            if (m.m_21525_() || m.m_20159_()) continue;
            double d2 = m.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
            // Distance is squared and measured to the block centre. Mobs must be between 2.5 (6.25
            // squared) and 24 (576 squared) away.
            if (d2 < 2.5D * 2.5D) continue;
            if (d2 > 24.0D * 24.0D) continue;
            if (!m.m_21573_().m_26571_()) continue;
            var tag = m.getPersistentData();
            long now = level.m_46467_();
            // For example, a bush at (10, 64, -3) yields the key "berry@10,64,-3".
            String key = "berry@" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
            // While a lock is still in force, a mob is only re-sent to the bush it already
            // claimed. Once the lock has lapsed, it claims this bush. Either way the lock is
            // extended 300 past now.
            if (tag.m_128454_("eonBerryLockUntil") > now) {
                if (!key.equals(tag.m_128461_("eonBerryLockKey"))) continue;
            } else {
                tag.m_128359_("eonBerryLockKey", key);
            }
            tag.m_128356_("eonBerryLockUntil", now + 300L);
            // The target is the centre of the block in x and z and the bottom of the block in y,
            // at speed 1.0.
            m.m_21573_().m_26519_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 1.0D);
            sent++;
        }
    }

    @Override
    public void m_7892_(net.minecraft.world.level.block.state.BlockState state,
                        net.minecraft.world.level.Level level,
                        net.minecraft.core.BlockPos pos,
                        net.minecraft.world.entity.Entity entity) {

        // Client-side calls do nothing; all effects and block changes happen on the server.
        if (level.m_5776_()) return;
        if (!(entity instanceof LivingEntity)) return;

        LivingEntity le = (LivingEntity) entity;
        // Any runtime class whose name is under com.weldelio counts here. Such entities are never
        // harmed; they only eat ripe bushes.
        boolean eaterVoid = le.getClass().getName().startsWith("com.weldelio.");

        if (eaterVoid) {
            if (ripe && level instanceof ServerLevel sl) {
                eonEat(sl, pos, state, le, true);
            }
            return;
        }

        // For other entities this runs on every contact, before the server-only branch.
        le.m_7601_(state, new Vec3(0.8D, 0.75D, 0.8D));

        if (level instanceof ServerLevel sl) {
            // Damage lands only when f_19802_ is at or below zero, after which it is set to 20.
            // Each hit also has a 20% chance (a draw below 0.2) of VoidInfection.apply at level 1
            // for 200.
            if (le.f_19802_ <= 0) {
                le.m_6469_(sl.m_269111_().m_269425_(), EON_TOUCH_DAMAGE);
                le.f_19802_ = 20;
                if (sl.f_46441_.m_188501_() < 0.2F) {
                    VoidInfection.apply(le, 1, 200);
                }
            }

            Vec3 vel = le.m_20184_();
            // Only upward y velocity is cleared; falling or level motion is kept.
            if (vel.f_82480_ > 0) le.m_20334_(vel.f_82479_, 0, vel.f_82481_);

            if (ripe) eonEat(sl, pos, state, le, false);
        }
    }

    private static void eonEat(ServerLevel sl, BlockPos pos, net.minecraft.world.level.block.state.BlockState stateFrom, LivingEntity eater, boolean eaterVoid) {
        long now = sl.m_46467_();
        // The timestamp is a static field shared by every bush in every level. A second eat with
        // the same m_46467_ value is dropped, even on another bush.
        if (now == eonLastEatTick) return;
        eonLastEatTick = now;

        // Entities under com.weldelio get three effects for 400 plus one biomass. Others get
        // VoidInfection level 2 for 300 and two effects for 300.
        if (eaterVoid) {
            eater.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1, false, true, true));
            eater.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0, false, true, true));
            eater.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 0, false, true, true));
            eonApplyEmbrace(eater, 400);
            eonGrantBiomass(eater);
        } else {
            VoidInfection.apply(eater, 2, 300);
            eater.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 300, 0, false, true, true));
            eater.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 300, 0, false, true, true));
            eonApplyEmbrace(eater, 300);
        }
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, stateFrom),
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 14, 0.3D, 0.3D, 0.3D, 0.08D);

        sl.m_8767_(ParticleTypes.f_123762_,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.7D, pos.m_123343_() + 0.5D, 4, 0.25D, 0.2D, 0.25D, 0.01D);

        // The bush reverts to the unripe block with the same VARIANT. Its placement hook then
        // schedules the 1200 to 3000 delay before it ripens again.
        sl.m_46597_(pos, ModBlocks.JIRAN_BERRY_BUSH.get().m_49966_()
                .m_61124_(VARIANT, stateFrom.m_61143_(VARIANT)));

        if (eater instanceof net.minecraft.world.entity.Mob) {
            ((net.minecraft.world.entity.Mob) eater).m_21573_().m_26573_();
        }

        // The key "eat" never equals a "berry@" key. eonAttract therefore skips this mob until the
        // 300 lock expires.
        var pdat = eater.getPersistentData();
        pdat.m_128359_("eonBerryLockKey", "eat");
        pdat.m_128356_("eonBerryLockUntil", sl.m_46467_() + 300L);
    }

    private static void eonApplyEmbrace(LivingEntity le, int ticks) {
        // The effect is looked up by the id echo_of_nothingness:darkness_embrace. If that id is
        // not registered, nothing is applied.
        MobEffect eff = net.minecraftforge.registries.ForgeRegistries.MOB_EFFECTS
                .getValue(new net.minecraft.resources.ResourceLocation("echo_of_nothingness", "darkness_embrace"));
        if (eff != null) le.m_7292_(new MobEffectInstance(eff, ticks, 0, false, true, true));
    }

    public static void eonGrassTick(net.minecraft.world.level.Level level,
                                    net.minecraft.core.BlockPos pos,
                                    net.minecraft.util.RandomSource random) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;

        // The two chances are independent, 2% and 1.2% per call, so both attempts can run in one
        // call.
        if (random.m_188501_() < 0.020F) {
            eonTrySpawnNear(sl, pos, random);
        }
        if (random.m_188501_() < 0.012F) {
            eonTryInfectSweet(sl, pos, random);
        }
    }

    /**
     * Returns true as soon as either bush block is found anywhere in the box, including at pos
     * itself.
     */
    private static boolean eonNearSame(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.m_121940_(
                pos.m_7918_(-SPACING, -1, -SPACING),
                pos.m_7918_(SPACING, 1, SPACING))) {
            Block b = level.m_8055_(bp).m_60734_();
            if (b == ModBlocks.JIRAN_BERRY_BUSH.get()) return true;
            if (b == ModBlocks.JIRAN_BERRY_BUSH_RIPE.get()) return true;
        }
        return false;
    }

    /**
     * Scans the 3x3x3 cube around pos for either vine block.
     */
    private static boolean eonNearVine(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        for (net.minecraft.core.BlockPos bp : net.minecraft.core.BlockPos.m_121940_(
                pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1))) {
            Block b = level.m_8055_(bp).m_60734_();
            if (b == ModBlocks.DEEP_DARK_VINE.get()) return true;
            if (b == ModBlocks.DEEP_DARK_VINE_END.get()) return true;
        }
        return false;
    }

    private static void eonTrySpawnNear(net.minecraft.server.level.ServerLevel sl, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource r) {
        for (int tries = 0; tries < 8; tries++) {
            // Each try picks x and z offsets from -2 to 2 and a y one above pos, for up to eight
            // tries.
            net.minecraft.core.BlockPos up = pos.m_7918_(r.m_188503_(5) - 2, 1, r.m_188503_(5) - 2);
            // The spot above the grass must pass the m_60795_ check or be a splat that
            // EonSplatReplace accepts.
            if (!sl.m_8055_(up).m_60795_() && !EonSplatReplace.eonReplaceSplat(sl.m_8055_(up))) continue;
            net.minecraft.core.BlockPos ground = up.m_7495_();
            if (sl.m_8055_(ground).m_60734_() != com.weldelio.registry.ModBlocks.JIRAN_GRASS_BLOCK.get()) continue;
            // A nearby bush ends the whole attempt at once, including the second loop.
            if (eonNearSame(sl, up)) return;
            sl.m_46597_(up, ModBlocks.JIRAN_BERRY_BUSH.get().m_49966_()
                    .m_61124_(VARIANT, net.minecraft.util.RandomSource.m_216327_().m_188503_(2)));
            return;
        }
        // The fallback loop looks for SHADOW_DEVOURER_GRASS level with pos. Spots near a vine are
        // skipped, and a nearby bush ends the attempt. The bush is placed above unless a
        // DREAMSTILL_LOTUS stands there.
        for (int tries = 0; tries < 4; tries++) {
            net.minecraft.core.BlockPos g = pos.m_7918_(r.m_188503_(5) - 2, 0, r.m_188503_(5) - 2);
            if (sl.m_8055_(g).m_60734_() != ModBlocks.SHADOW_DEVOURER_GRASS.get()) continue;
            if (eonNearVine(sl, g)) continue;
            if (eonNearSame(sl, g)) return;
            var up = g.m_7494_();
            if (!sl.m_8055_(up).m_60713_(ModBlocks.DREAMSTILL_LOTUS.get())
                    && (sl.m_8055_(up).m_60795_() || EonSplatReplace.eonReplaceSplat(sl.m_8055_(up)))) {
                sl.m_46597_(up, ModBlocks.JIRAN_BERRY_BUSH.get().m_49966_()
                        .m_61124_(VARIANT, net.minecraft.util.RandomSource.m_216327_().m_188503_(2)));
                return;
            }
        }
    }

    private static void eonTryInfectSweet(net.minecraft.server.level.ServerLevel sl, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource r) {
        for (int tries = 0; tries < 6; tries++) {
            // Offsets range from -3 to 3 on x and z and from -1 to 1 on y, for up to six tries. A
            // matching f_50685_ block is replaced in place.
            net.minecraft.core.BlockPos p = pos.m_7918_(
                    r.m_188503_(7) - 3, r.m_188503_(3) - 1, r.m_188503_(7) - 3);
            if (sl.m_8055_(p).m_60734_() == net.minecraft.world.level.block.Blocks.f_50685_) {
                if (eonNearSame(sl, p)) return;
                sl.m_46597_(p, ModBlocks.JIRAN_BERRY_BUSH.get().m_49966_()
                        .m_61124_(VARIANT, net.minecraft.util.RandomSource.m_216327_().m_188503_(2)));
                return;
            }
        }
    }

    // Tries the known biomass hooks by reflection; falls back to a persistent-data counter.
    private static void eonGrantBiomass(LivingEntity le) {
        // For each name in order, the code tries the int, long, float, double and no-argument
        // signatures, passing 1. getMethod sees only public methods, including inherited ones. Any
        // failure, whether the method is missing or the call throws, is logged and the next
        // signature is tried. The first success returns.
        try {
            String[] methods = new String[]{
                    "VoidBiomass", "VoidBiomassEvents", "eonAddBiomass",
                    "addBiomass", "eonGainBiomass", "gainBiomass",
                    "addBiomassPoints", "eonAddBiomassPoints",
                    "eonIncreaseBiomass", "increaseBiomass", "feedBiomass", "eonFeedBiomass",
                    "biomassAdd", "biomassGain", "biomassPlus", "eonBiomassPlus"
            };
            for (String name : methods) {
                try {
                    java.lang.reflect.Method m = le.getClass().getMethod(name, int.class);
                    m.invoke(le, 1);
                    return;
                } catch (Exception ex) {
                    EonLog.swallow("JiranBerryBushBlock#9", ex);
                }
                try {
                    java.lang.reflect.Method m = le.getClass().getMethod(name, long.class);
                    m.invoke(le, 1L);
                    return;
                } catch (Exception ex) {
                    EonLog.swallow("JiranBerryBushBlock#8", ex);
                }
                try {
                    java.lang.reflect.Method m = le.getClass().getMethod(name, float.class);
                    m.invoke(le, 1F);
                    return;
                } catch (Exception ex) {
                    EonLog.swallow("JiranBerryBushBlock#7", ex);
                }
                try {
                    java.lang.reflect.Method m = le.getClass().getMethod(name, double.class);
                    m.invoke(le, 1D);
                    return;
                } catch (Exception ex) {
                    EonLog.swallow("JiranBerryBushBlock#6", ex);
                }
                try {
                    java.lang.reflect.Method m = le.getClass().getMethod(name);
                    m.invoke(le);
                    return;
                } catch (Exception ex) {
                    EonLog.swallow("JiranBerryBushBlock#5", ex);
                }
            }
        } catch (Exception ex) {
            EonLog.swallow("JiranBerryBushBlock#10", ex);
        }
        try {
            // This step needs both getBiomass and setBiomass(int). A result that is not a Number
            // counts as 0, so the value is set to 1.
            java.lang.reflect.Method g = le.getClass().getMethod("getBiomass");
            java.lang.reflect.Method s = le.getClass().getMethod("setBiomass", int.class);
            Object cur = g.invoke(le);
            int v = cur instanceof Number ? ((Number) cur).intValue() : 0;
            s.invoke(le, v + 1);
            return;
        } catch (Exception ex) {
            EonLog.swallow("JiranBerryBushBlock#4", ex);
        }
        try {
            String[] klasses = new String[]{
                    "com.weldelio.combat.VoidBiomass",
                    "com.weldelio.combat.VoidBiomassEvents",
                    "com.weldelio.combat.VoidBiomassInherit"
            };
            for (String cn : klasses) {
                try {
                    Class<?> c = Class.forName(cn);
                    // Only static methods qualify: those whose lowercase name contains "biomass"
                    // or equals add, give or grant. They must take either (type accepting le, int)
                    // or just (int). getMethods has no fixed order, so when several methods match,
                    // which one runs first is not defined.
                    for (java.lang.reflect.Method m : c.getMethods()) {
                        if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
                        String nm = m.getName().toLowerCase(Locale.ROOT);
                        if (nm.indexOf("biomass") < 0 && !nm.equals("add") && !nm.equals("give") && !nm.equals("grant")) continue;
                        Class<?>[] p = m.getParameterTypes();
                        try {
                            if (p.length == 2 && p[1] == int.class && p[0].isInstance(le)) { m.invoke(null, le, 1); return; }
                            if (p.length == 1 && p[0] == int.class) { m.invoke(null, (Object) 1); return; }
                        } catch (Exception sub) {
                            com.weldelio.util.EonLog.swallow("JiranBerryBushBlock#1", sub);
                        }
                    }
                } catch (Exception sub) {
                    com.weldelio.util.EonLog.swallow("JiranBerryBushBlock#2", sub);
                }
            }
        } catch (Exception sub) {
            com.weldelio.util.EonLog.swallow("JiranBerryBushBlock#3", sub);
        }
        // Reached only when no reflective route succeeded; the counter goes up by one.
        CompoundTag data = le.getPersistentData();
        int v = data.m_128451_("eon_biomass");
        data.m_128405_("eon_biomass", v + 1);
    }
    @Override
    protected void m_7926_(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> b) {
        // VARIANT must be registered here for the m_61124_ calls on it to work.
        b.m_61104_(VARIANT);
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext c) {
        // Placed bushes start with VARIANT 0 or 1 at random.
        return m_49966_().m_61124_(VARIANT, net.minecraft.util.RandomSource.m_216327_().m_188503_(2));
    }
}
