/*
 * Once per second on the server, tracks progress for mad husks toward turning into a frenzied
 * hunter. onTick reads the world infection phase and keeps a cooldown and a seconds counter in the
 * husk's persistent data. While the phase and biomass thresholds hold, it adds a second and
 * refreshes short buffs through buff. At the required count it resets the counter, restarts the
 * cooldown and calls evolve. evolve spawns the hunter at the husk's position with full health,
 * hands over the husk's biomass, plays particles and a sound, then discards the husk.
 */
package com.weldelio.combat;

import com.weldelio.effect.FuryBuff;
import com.weldelio.entity.EonHunterReg;
import com.weldelio.entity.FrenziedHunter;
import com.weldelio.entity.MadHusk;
import com.weldelio.world.WorldInfectionData;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 疯狂躯壳升华。
 *
 * <p>条件：世界感染阶段 ≥ 4 且 自身生物质 ≥ 上限×0.8；累计满足 120 秒。
 * 期间持续刷新增益。完成后转化为「狂怒猎手」并保留生物质。
 *
 * <p>首次及阶段达标时挂 120 秒 CD；CD 期间不累计进度。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonAscension {

    /** 代码定位标识 */
    public static final String EONM287_ASC = "EONM287ASC";

    public static final boolean  ENABLED   = true;
    public static final int      PHASE_MIN = 4;       // 世界感染阶段下限
    public static final float    BIO_PCT   = 0.8F;    // 生物质 ≥ 上限×0.8
    public static final int      NEED_SEC  = 120;     // 满足 120 秒
    public static final int      CD_SEC    = 120;     // CD 120 秒

    private static final String K_INIT  = "EonAsc287Init";
    private static final String K_CD    = "EonAsc287Cd";   // 剩余 tick
    private static final String K_PROG  = "EonAsc287Prog"; // 满足条件累计秒
    private static final String K_PH    = "EonAsc287PhSeen"; // 阶段达标一次性标记

    private EonAscension() {}

    private static void buff(LivingEntity le) {
        // Each effect lasts 30 ticks, longer than the 20-tick check interval, so refreshing once
        // per second leaves no gap.
        le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, false, false, true));
        le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 30, 0, false, false, true));
        FuryBuff.apply(le, 0, 30);
        le.m_5634_(0.5F);
    }

    /** 转化为「狂怒猎手」，带粒子与音效。 */
    private static void evolve(LivingEntity le, ServerLevel sl) {
        Entity made = null;
        EntityType<FrenziedHunter> t = EonHunterReg.HUNTER;
        if (t != null) made = t.m_20615_(sl);
        // If the hunter type is missing or creates something other than a FrenziedHunter, any
        // created entity is discarded and the husk stays as it is.
        if (!(made instanceof FrenziedHunter nh)) {
            if (made != null) made.m_146870_();
            return;
        }
        nh.m_7678_(le.m_20185_(), le.m_20186_(), le.m_20189_(),
                le.m_146908_(), le.m_146909_());
        nh.m_21153_(nh.m_21233_());
        sl.m_7967_(nh);
        // 把原实体身上的生物质转给新实体
        float carry = VoidBiomass.get(le);
        if (carry > 0F) VoidBiomass.add(nh, carry);
        sl.m_8767_(ParticleTypes.f_235898_,
                le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(),
                50, 0.7, 1.0, 0.7, 0.06D);
        sl.m_8767_(ParticleTypes.f_123789_,
                le.m_20185_(), le.m_20186_() + 1.4, le.m_20189_(),
                40, 0.6, 0.9, 0.6, 0.12D);
        sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(),
                SoundEvents.f_215769_, SoundSource.HOSTILE, 1.2F, 0.6F);
        le.m_146870_();
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent ev) {
        LivingEntity le = ev.getEntity();
        if (!(le instanceof MadHusk)) return;
        if (le.m_9236_().m_5776_() || le.m_21224_()) return;
        if (!(le.m_9236_() instanceof ServerLevel sl)) return;
        if (le.f_19797_ % 20 != 0) return;   // 低频：每 20tick(1 秒) 判定与结算进度

        CompoundTag pd = le.getPersistentData();

        // 世界感染阶段（取不到数据时默认视为 4）
        int phase = 4;
        WorldInfectionData d = WorldInfectionData.get(sl);
        if (d != null) phase = d.getPhase();
        boolean ok = phase >= PHASE_MIN;

        // 首次：挂 CD
        if (!pd.m_128441_(K_INIT)) {
            pd.m_128379_(K_INIT, true);
            pd.m_128356_(K_CD, CD_SEC * 20L);
        }
        // 阶段首次达标：再挂一次 CD
        if (ok && !pd.m_128441_(K_PH)) {
            pd.m_128379_(K_PH, true);
            pd.m_128356_(K_CD, CD_SEC * 20L);
        }
        // CD 计时
        long cd = pd.m_128454_(K_CD);
        // The cooldown drops by 20 per one-second check, so 2400 ticks takes 120 checks, and no
        // progress is made during that time.
        if (cd > 0) {
            pd.m_128356_(K_CD, cd - 20L);   // 每秒 -20 tick
            return;
        }
        if (!ok) return;

        int prog = pd.m_128451_(K_PROG);
        // buff is refreshed whenever some progress exists, even if biomass later falls short
        // below. In that case progress is kept rather than reset.
        if (prog > 0) {
            buff(le);   // 用短 duration 持续刷新
        }
        // 生物质 ≥ 上限×BIO_PCT
        float cap = 0F;
        try { cap = VoidBiomass.capOf(le); } catch (Throwable ignored) {}
        if (cap <= 0F) return;
        float cur = 0F;
        try { cur = VoidBiomass.get(le); } catch (Throwable ignored) {}
        // There is a small tolerance: with cap 50 the need is 40, so 39.9995 passes and 39.99
        // returns. A cap of zero or below has already returned above.
        if (cur + 0.001F < cap * BIO_PCT) return;

        prog++;   // 每秒 +1 进度
        pd.m_128405_(K_PROG, prog);
        buff(le);
        // With NEED_SEC at 120, evolve runs on the 120th qualifying second, and the counter resets
        // so a failed evolve starts over after the cooldown.
        if (prog >= NEED_SEC) {
            pd.m_128405_(K_PROG, 0);
            pd.m_128356_(K_CD, CD_SEC * 20L);
            evolve(le, sl);
        }
    }
}
