// Stand-in for Minecraft's net.minecraft.world.entity.AreaEffectCloud.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3.0F, radiusPerTick;
    private int duration = 600, waitTime = 20;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }
    public AreaEffectCloud(Level level, double x, double y, double z) { this(EntityType.f_20476_, level); m_6034_(x, y, z); }

    @Override protected void m_8097_() { }

    public void m_19712_(float r) { radius = r; }
    public void m_19734_(int d) { duration = d; }
    public void m_19738_(float r) { radiusPerTick = r; }
    public void m_19740_(int w) { waitTime = w; }
    public void m_19716_(MobEffectInstance e) { effects.add(e); }

    /** Applies its effects to living entities within the radius every 5 ticks after the wait, and shrinks. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (f_19797_ >= waitTime + duration || radius <= 0) { m_146870_(); return; }
        if (f_19797_ < waitTime) return;
        radius += radiusPerTick;
        if (f_19797_ % 5 != 0) return;
        // Affects each entity in range every fifth tick, unlike Minecraft's cloud, which keeps a
        // per-entity reapplication delay and can shrink or shorten on each use.
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(radius)))
            if (e.m_20275_(m_20185_(), e.m_20186_(), m_20189_()) <= radius * radius)
                for (MobEffectInstance fx : effects) e.m_7292_(new MobEffectInstance(fx.m_19544_(), Math.max(fx.m_19557_() / 4, 1), fx.m_19564_()));
    }

    @Override protected void m_7378_(CompoundTag t) { radius = t.m_128457_("Radius"); duration = t.m_128451_("Duration"); waitTime = t.m_128451_("WaitTime"); radiusPerTick = t.m_128457_("RadiusPerTick"); }
    @Override protected void m_7380_(CompoundTag t) { t.m_128350_("Radius", radius); t.m_128405_("Duration", duration); t.m_128405_("WaitTime", waitTime); t.m_128350_("RadiusPerTick", radiusPerTick); }
}
