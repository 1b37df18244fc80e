// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    @Nullable private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(@Nullable Entity owner) { this.owner = owner; }

    public void setOwner(@Nullable Entity owner) { m_5602_(owner); }

    @Nullable public Entity m_19749_() { return owner; }

    @Nullable public Entity getOwner() { return m_19749_(); }

    /**
     * The inaccuracy argument is ignored, so shots fly straight; Minecraft adds a random spread
     * scaled by it.
     */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.y, Math.sqrt(v.m_165925_()))));
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double r = Math.PI / 180.0;
        double x = -Math.sin(yRot * r) * Math.cos(xRot * r);
        double y = -Math.sin((xRot + roll) * r);
        double z = Math.cos(yRot * r) * Math.cos(xRot * r);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 s = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(s.x, shooter.m_20096_() ? 0.0 : s.y, s.z));
    }

    /**
     * Plain flight for the vanilla kinds: one straight step along the motion, stopped by the first
     * block or entity on the way (posting ProjectileImpactEvent, then onHit), then drag and gravity.
     */
    void fly(double gravity, double drag) {
        Level level = m_9236_();
        Vec3 from = m_20182_(), motion = m_20184_();
        if (level.f_46443_ || m_213877_() || motion.m_82556_() == 0.0) return;
        Vec3 to = from.m_82549_(motion);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        double best = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(this, m_20191_().m_82400_(motion.m_82553_() + 1.0), this::m_5603_)) {
            Optional<Vec3> p = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (p.isPresent() && from.m_82557_(p.get()) < best) {
                best = from.m_82557_(p.get());
                hit = new EntityHitResult(e, p.get());
            }
        }
        m_6034_(to.x, to.y, to.z);
        m_20256_(motion.m_82490_(drag).m_82492_(0.0, gravity, 0.0));
        if (hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) m_6532_(hit);
    }

    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) result);
        else if (result.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) result);
    }

    protected void m_5790_(EntityHitResult result) {}

    protected void m_8060_(BlockHitResult result) {}

    /**
     * The owner is never hit here; Minecraft lets a projectile hit its owner once it has left the
     * owner.
     */
    protected boolean m_5603_(Entity target) { return !target.m_5833_() && target.m_6084_() && target != owner; }
}
