// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (with the parts of LevelWriter and EntityGetter used).
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.ticks.LevelTicks;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return m_7731_(pos, state, flags); }

    boolean m_7471_(BlockPos pos, boolean moving);

    default boolean removeBlock(BlockPos pos, boolean moving) { return m_7471_(pos, moving); }

    default boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }

    boolean m_46953_(BlockPos pos, boolean drop, Entity breaker);

    void m_186460_(BlockPos pos, Block block, int delay);

    default void scheduleTick(BlockPos pos, Block block, int delay) { m_186460_(pos, block, delay); }

    void m_186469_(BlockPos pos, Fluid fluid, int delay);

    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) { m_186469_(pos, fluid, delay); }

    LevelTicks<Block> m_183326_();

    default LevelTicks<Block> getBlockTicks() { return m_183326_(); }

    RandomSource m_213780_();

    MinecraftServer m_7654_();

    default MinecraftServer getServer() { return m_7654_(); }

    Difficulty m_46791_();

    DifficultyInstance m_6436_(BlockPos pos);

    long m_46467_();

    default long getGameTime() { return m_46467_(); }

    /**
     * Does nothing here; a Minecraft server sends the sound to nearby players.
     */
    default void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    default void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /**
     * Does nothing here; a Minecraft server sends the event to nearby players.
     */
    default void m_46796_(int type, BlockPos pos, int data) {}

    boolean m_7967_(Entity entity);

    default boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return m_45976_(type, box); }

    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter);

    default List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }

    List<? extends Player> m_6907_();

    default Player m_45924_(double x, double y, double z, double range, boolean noCreative) {
        Player best = null;
        double bd = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || noCreative && p.m_7500_()) continue;
            double d = p.m_20275_(x, y, z);
            if ((range < 0 || d < range * range) && d < bd) { bd = d; best = p; }
        }
        return best;
    }

    default Player m_45930_(Entity e, double range) { return m_45924_(e.m_20185_(), e.m_20186_(), e.m_20189_(), range, false); }

    default boolean m_45772_(AABB box) { return m_45756_(null, box); }

    /** Plain: no block that blocks motion stands inside the box. */
    default boolean m_45756_(Entity e, AABB box) {
        // Any cell the box touches counts whole, and entities and the world border go unchecked
        // here; Minecraft tests the blocks' collision shapes against the box.
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
                (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1))
            if (m_8055_(p).m_280555_()) return false;
        return true;
    }
}
