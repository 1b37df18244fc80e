/*
 * Moves biomass from a void creature to the nearest CytokinesisStalk in range, one donation per
 * call. tryShareToConstructs first runs the gate checks, then finds the target with a box query
 * narrowed by squared distance, then transfers with VoidBiomass.consume and add so the donor loses
 * exactly what the stalk gains. A cooldown time stored in the donor's persistent data under a
 * fixed key spaces successful donations 900 ticks apart.
 */
package com.weldelio.combat;

import com.weldelio.entity.CytokinesisStalk;

/**
 * 虚空生物 → 细树 (CytokinesisStalk) 的生物质共享.
 *
 * <p>捐赠方把自身生物质的一部分转给范围内最近的细树, 总量守恒
 * (捐赠方转走多少, 细树吸收多少). 细树自身从不捐赠.
 */
public final class VoidConstructShare {

    private VoidConstructShare() {}

    /** 实体是否为细树 (CytokinesisStalk). */
    public static boolean isConstruct(net.minecraft.world.entity.LivingEntity entity) {
        return entity instanceof CytokinesisStalk;
    }

    /**
     * 单次捐赠: 把自身生物质的一半(不超过最近细树的剩余容量)转给范围内最近的细树.
     * 成功后进入 900 tick 冷却.
     * @return 是否真的捐出（false = 无细树 / 不足门槛 / 冷却中）
     */
    public static boolean tryShareToConstructs(net.minecraft.world.entity.LivingEntity self,
                                               VoidCreature selfVc) {
        if (self == null || selfVc == null) return false;
        // Works only on a server level; on the client side it returns false and changes nothing.
        if (!(self.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return false;
        // 细树自身不捐赠
        if (self instanceof CytokinesisStalk) return false;
        // MATURE 及以上阶级不捐赠
        if (selfVc.getVoidTier().atLeast(VoidTier.MATURE)) return false;
        float mine = VoidBiomass.get(self);
        // Donors holding 0.5 or less are skipped, so tiny reserves are never split further.
        if (mine <= 0.5f) return false;
        // 按游戏时间的冷却
        long t = sl.m_46467_();
        String cdKey = "EonBiomassShareCd";
        // The stored value is the earliest game time at which the next donation may happen; it is
        // written only at the end of a successful transfer.
        if (t < self.getPersistentData().m_128454_(cdKey)) return false;

        double radius = com.weldelio.combat.ConstructConfig.num(
                com.weldelio.EchoConfig.CONSTRUCT_SHARE_RADIUS, 16.0);
        java.util.List<CytokinesisStalk> stalks = sl.m_6443_(
                CytokinesisStalk.class,
                self.m_20191_().m_82400_(radius),
                stalk -> stalk.m_6084_());
        CytokinesisStalk best = null;
        double bestD = Double.MAX_VALUE;
        for (CytokinesisStalk s : stalks) {
            double d = s.m_20280_(self);
            // The box query reaches radius along each axis, so its corners lie farther away than
            // radius; this squared check trims the result to a sphere, e.g. radius 16 keeps d up
            // to 256.
            if (d > radius * radius) continue;
            if (d < bestD) { bestD = d; best = s; }
        }
        if (best == null) return false;
        // 捐赠: min(mine*0.5, 细树余量) —— 给出去多少 细树吸收多少
        float room = VoidBiomass.capOf(best) - VoidBiomass.get(best);
        // Example: donor holds 10, stalk cap 20 with 17 held, so room is 3 and half is 5, and 3
        // moves. A full stalk gives room 0 and fails the next check without starting the cooldown.
        float amount = Math.min(mine * 0.5f, room);
        if (amount <= 0.01f) return false;
        VoidBiomass.consume(self, amount);
        VoidBiomass.add(best, amount);
        self.getPersistentData().m_128356_(cdKey, t + 900L);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123787_,
                best.m_20185_(), best.m_20186_() + best.m_20206_() * 0.5,
                best.m_20189_(), 8, 0.3, 0.4, 0.3, 0.02);
        return true;
    }
}
