/*
 * Server-side block destruction and effect helpers for void explosions. breakBlocks casts rays
 * from a centre toward the surface cells of a 16-cell cube, each ray carrying a randomized
 * intensity drained per step and by each solid block's capped resistance, removing blocks while
 * intensity stays positive; it does nothing unless the checked game rule is on. crushBlock removes
 * one block regardless of hardness and plays its break effect. spawnExplosionFx and
 * spawnBigExplosionFx only send particles and sound and change no blocks.
 */
package com.weldelio.combat;

/**
 * 基于方块抵抗的自定义爆炸 -- 剩余强度不足以抵消方块抵抗则炸不开.
 *
 * <p>手写 3D 射线步进: 每条射线按 0.3 格步进, 每步衰减 0.225;
 * 遇到方块再消耗 (resistance+0.3)*0.3. 仅在 mobGriefing 开启时破坏方块.
 *
 * <p>用法: VoidExplosion.breakBlocks(level, cx, cy, cz, power, resistanceCap).
 * - power: 爆炸强度. 越大炸开的方块越多.
 * - resistanceCap: 方块抵抗的上限(防止如黑曜石的 1200 抵抗挡住整条射线).
 */
public final class VoidExplosion {

    private VoidExplosion() {}

    /**
     * 从 (cx,cy,cz) 向 16x16x16 立方表面方向发射射线, 强度按步进衰减.
     *
     * @param resistanceCap 方块抵抗硬上限
     */
    public static void breakBlocks(net.minecraft.world.level.Level level,
                                   double cx, double cy, double cz,
                                   float power, float resistanceCap) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel sl)) return;
        if (!sl.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_)) return;

        final int res = 16;
        final double step = 0.3;

        // The random factor scales power by roughly 0.7 to 1.3, e.g. power 4 gives an intensity
        // between about 2.8 and 5.2, shared by every ray of this call.
        float intensity = power * (0.7f + sl.m_213780_().m_188501_() * 0.6f);

        for (int i = 0; i < res; i++)
        for (int j = 0; j < res; j++)
        for (int k = 0; k < res; k++) {
            // Interior cells are skipped, leaving only the cube surface: 4096 - 2744 = 1352 rays.
            if (i != 0 && i != res - 1 && j != 0 && j != res - 1 && k != 0 && k != res - 1) continue;

            // Maps index 0..15 onto -1..1, e.g. i=0 gives -1 and i=15 gives 1; with an even
            // resolution no index lands on 0, so the length guard below never triggers for these
            // values.
            double dx = (i / (double) (res - 1)) * 2 - 1;
            double dy = (j / (double) (res - 1)) * 2 - 1;
            double dz = (k / (double) (res - 1)) * 2 - 1;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 1e-4) continue;
            // Normalizing makes every step exactly 0.3 blocks long, so diagonal rays reach no
            // farther than axis-aligned ones.
            dx /= len; dy /= len; dz /= len;

            double x = cx, y = cy, z = cz;
            float blastLeft = intensity;

            while (blastLeft > 0) {
                net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_274561_(x, y, z);
                net.minecraft.world.level.block.state.BlockState state = sl.m_8055_(pos);

                if (!state.m_60795_()) {
                    float hardness = state.m_60800_(sl, pos);
                    // Negative hardness ends the ray at this block and leaves the block in place.
                    if (hardness < 0) blastLeft = 0; // 基岩等不可破坏, 停止但不破
                    else {
                        float resistance = Math.min(state.m_60734_().m_7325_(), resistanceCap);
                        var fluid = sl.m_6425_(pos);
                        // Any non-empty fluid sets resistance to 100, above the cap, costing
                        // 30.09, more than a power-4 ray can carry, so such rays stop there.
                        if (!fluid.m_76178_()) resistance = 100.0f;
                        // Example: resistance 6 under cap 10 costs (6 + 0.3) * 0.3 = 1.89; the
                        // block is removed only if intensity stays above zero after paying, so a
                        // ray with 1.5 left stops without breaking it.
                        blastLeft -= (resistance + 0.3f) * 0.3f;
                        if (blastLeft > 0) sl.m_7471_(pos, false); // 炸开 -> 移除方块(无掉落)
                    }
                }
                x += dx * step; y += dy * step; z += dz * step;
                // This decay applies on every step, air included, so an unobstructed ray with
                // intensity 4.5 lasts 20 steps, about 6 blocks.
                blastLeft -= 0.225f;
            }
        }
    }

    /**
     * 直接移除指定位置的方块 (无视硬度), 并播放方块破坏效果.
     * no-op if 方块已空.
     */
    public static void crushBlock(net.minecraft.server.level.ServerLevel sl,
                                  net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState s = sl.m_8055_(pos);
        if (s.m_60795_()) return;
        sl.m_7471_(pos, false);
        // The state was read before removal, so the event carries the removed block's id rather
        // than air.
        sl.m_46796_(2001, pos, net.minecraft.world.level.block.Block.m_49956_(s));
    }

    /**
     * 爆炸的粒子与音效. big 时粒子更多并附加额外粒子, 音量更大、音调更低.
     */
    public static void spawnExplosionFx(net.minecraft.server.level.ServerLevel sl,
                                        double x, double y, double z, boolean big) {
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123812_, x, y, z, 1, 0, 0, 0, 0);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_, x, y, z, big ? 30 : 14, 1.0, 0.6, 1.0, 0.02);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, x, y, z, big ? 24 : 10, 1.2, 0.6, 1.2, 0.03);
        if (big) sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, x, y, z, 20, 0.9, 0.5, 0.9, 0.01);
        // 声效归属 HOSTILE
        sl.m_6263_(null, x, y, z, net.minecraft.sounds.SoundEvents.f_11913_,
                net.minecraft.sounds.SoundSource.HOSTILE, big ? 2.4f : 1.5f, big ? 0.8f : 1.1f);
    }

    /**
     * 大爆炸视觉: 爆心粒子 + 三层环状粒子 + 大范围扩散粒子.
     */
    public static void spawnBigExplosionFx(net.minecraft.server.level.ServerLevel sl,
                                           double x, double y, double z) {
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123812_, x, y, z, 1, 0, 0, 0, 0);
        for (int ring = 1; ring <= 3; ring++) {
            // Rings sit at radius 4.5, 9 and 13.5 with 20, 40 and 60 points, keeping spacing near
            // 1.4 blocks; their heights are 0.6 below, level with, and 0.6 above y.
            double r = ring * 4.5;
            int pts = ring * 20;
            for (int i = 0; i < pts; i++) {
                double a = (Math.PI * 2 / pts) * i;
                double rx = x + Math.cos(a) * r, rz = z + Math.sin(a) * r;
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, rx, y + (ring - 2) * 0.6, rz, 1, 0, 0, 0, 0);
                // Every second ring point adds one more particle one block lower.
                if (i % 2 == 0) sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_, rx, y - 1, rz, 1, 0, 0, 0, 0);
            }
        }
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, x, y, z, 90, 6.0, 3.0, 6.0, 0.06);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_, x, y, z, 60, 5.0, 2.5, 5.0, 0.1);
    }
}
