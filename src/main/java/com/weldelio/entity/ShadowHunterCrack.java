/*
 * A stationary rift with no collision or gravity whose animation follows a synced age. It opens
 * over ages 0 to 20, shakes until 139, then plays and holds its close animation. Every tick raises
 * the age, and the rift discards itself once the age passes 160.
 */
package com.weldelio.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ShadowHunterCrack extends Entity implements GeoEntity {
    public static final String EONM400K = "EONM400CRACK";
    private static final RawAnimation A_OPEN  = RawAnimation.begin().thenPlayAndHold("rift_open");
    private static final RawAnimation A_JIT   = RawAnimation.begin().thenLoop("rift_shake");
    private static final RawAnimation A_CLOSE = RawAnimation.begin().thenPlayAndHold("rift_close");

    private static final EntityDataAccessor<Integer> AGE =
            SynchedEntityData.m_135353_(ShadowHunterCrack.class, EntityDataSerializers.f_135028_);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ShadowHunterCrack(EntityType<?> t, Level l) {
        super(t, l); this.f_19794_ = true; this.m_20242_(true);
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(AGE, 0); }

    public int crackAge() { return f_19804_.m_135370_(AGE); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int a = crackAge() + 1; f_19804_.m_135381_(AGE, a);
        // Removed at age 161, so the close animation has ages 140 to 160, 21 ticks, to play.
        if (a > 160) { m_146870_(); }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        // Controller with a 2-tick transition. Reading the synced age picks the animation for the
        // current phase.
        r.add(new AnimationController<>(this, "rift", 2, s -> {
            int a = crackAge();
            if (a <= 20) return s.setAndContinue(A_OPEN);
            if (a >= 140) return s.setAndContinue(A_CLOSE);
            return s.setAndContinue(A_JIT);
        }));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    @Override public boolean m_6783_(double d) { return d < 16384.0D; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
