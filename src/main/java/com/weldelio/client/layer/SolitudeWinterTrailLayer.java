/*
 * Leaves a fading trail of tinted model copies behind a SolitudeWinter while it is dashing. A
 * static WeakHashMap holds one deque of Ghost snapshots per entity, oldest first. Each render call
 * runs updateTrail to prune old snapshots and possibly record a new one. It then draws the parent
 * model once per snapshot, offset from the entity's position for partialTicks and turned into the
 * model's frame by toLocalDelta.
 */
package com.weldelio.client.layer;

import com.weldelio.entity.SolitudeWinter;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.WitherBossModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.WitherBossRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.phys.Vec3;

public class SolitudeWinterTrailLayer extends RenderLayer<WitherBoss, WitherBossModel<WitherBoss>> {
    /**
     * Shared by every instance of this layer. Weak keys let an entity's trail disappear once
     * nothing else holds the entity.
     */
    private static final Map<SolitudeWinter, Deque<Ghost>> TRAILS = new WeakHashMap<>();
    private static final ResourceLocation WITHER_TEXTURE = new ResourceLocation("textures/entity/wither/wither.png");
    private static final int MAX_GHOSTS = 8;
    private static final int RECORD_INTERVAL = 2;
    private static final int MAX_AGE = 18;
    private static final float GHOST_R = 0.42f;
    private static final float GHOST_G = 0.22f;
    private static final float GHOST_B = 0.72f;

    public SolitudeWinterTrailLayer(WitherBossRenderer renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, WitherBoss entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!(entity instanceof SolitudeWinter winter)) return;
        updateTrail(winter);
        Deque<Ghost> deque = TRAILS.get(winter);
        // An empty deque means nothing was recorded in the last MAX_AGE ticks, so nothing is
        // drawn.
        if (deque == null || deque.isEmpty()) return;
        Vec3 current = winter.m_20318_(partialTicks);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(WITHER_TEXTURE));
        int tick = winter.f_19797_;
        for (Ghost ghost : deque) {
            // Alpha falls linearly from 0.45 at age 0. Age 9 gives 0.225 and age 16 gives 0.05.
            // Ages 17 and 18 give 0.03 or less, so they are skipped until pruning removes them.
            float age = tick - ghost.tick;
            float alpha = 0.45f * (1f - age / (float) MAX_AGE);
            if (alpha <= 0.03f) continue;
            Vec3 delta = new Vec3(
                    ghost.x - current.f_82479_,
                    ghost.y - current.f_82480_,
                    ghost.z - current.f_82481_
            );
            Vec3 local = toLocalDelta(delta, entity);
            poseStack.m_85836_();
            poseStack.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
            // Drawn at the fixed LightTexture.f_173040_ value instead of packedLight, using the
            // model's current pose with the ghost tint.
            this.m_117386_().m_7695_(poseStack, vc, LightTexture.f_173040_, OverlayTexture.f_118083_, GHOST_R, GHOST_G, GHOST_B, alpha);
            poseStack.m_85849_();
        }
    }

    private void updateTrail(SolitudeWinter winter) {
        Deque<Ghost> deque = TRAILS.computeIfAbsent(winter, k -> new ArrayDeque<>());
        int tick = winter.f_19797_;
        // Pruning only looks at the front of the deque. This relies on snapshots being appended in
        // tick order, which addLast below keeps.
        while (!deque.isEmpty() && tick - deque.peekFirst().tick > MAX_AGE) {
            deque.removeFirst();
        }
        if (!winter.isDashing()) return;
        Ghost last = deque.peekLast();
        // At most one snapshot per RECORD_INTERVAL ticks. With the last one at tick 40, further
        // calls at ticks 40 and 41 add nothing and tick 42 records.
        if (last != null && tick - last.tick < RECORD_INTERVAL) return;
        deque.addLast(new Ghost(winter.m_20185_(), winter.m_20186_(), winter.m_20189_(), tick));
        // Caps the trail at MAX_GHOSTS by dropping the oldest.
        while (deque.size() > MAX_GHOSTS) {
            deque.removeFirst();
        }
    }

    private static Vec3 toLocalDelta(Vec3 worldDelta, WitherBoss entity) {
        // Rotates the delta about y by 180 minus f_20883_ degrees, then negates x and y and halves
        // all three components. With f_20883_ at 0 the angle is 180 degrees, so (2, 1, 0) becomes
        // (1, -0.5, 0).
        double th = Math.toRadians(180.0 - entity.f_20883_);
        double ct = Math.cos(th);
        double st = Math.sin(th);
        double x1 = worldDelta.f_82479_ * ct - worldDelta.f_82481_ * st;
        double z1 = worldDelta.f_82479_ * st + worldDelta.f_82481_ * ct;
        return new Vec3(-x1 * 0.5, -worldDelta.f_82480_ * 0.5, z1 * 0.5);
    }

    private static final class Ghost {
        final double x;
        final double y;
        final double z;
        final int tick;

        Ghost(double x, double y, double z, int tick) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.tick = tick;
        }
    }
}
