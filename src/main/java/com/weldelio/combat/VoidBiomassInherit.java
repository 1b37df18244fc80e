package com.weldelio.combat;

import com.weldelio.EchoConfig;
import com.weldelio.util.EonLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Herança da Biomassa. Quando uma criatura do Vazio morre, uma fração da biomassa que ela
 * carregava passa para outro {@link VoidCreature}: quem a matou (se for do Vazio) ou, senão, o
 * mais próximo do lugar da morte dentro de {@code INHERIT_RADIUS}. A transferência é aditiva e
 * limitada ao espaço livre no cap do herdeiro.
 *
 * A transferência não ocorre dentro do onDeath: o hot-path só enfileira um {@link Pending}, e o
 * repasse roda no {@link TickEvent.ServerTickEvent} END, {@code SETTLE_TICKS} depois.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidBiomassInherit {

    private VoidBiomassInherit() {}

    /** Raio em que um herdeiro recebe a carga do morto. */
    private static final double INHERIT_RADIUS = 16.0D;
    /** Padrão: passa adiante 50% do que o morto carregava; o resto dissipa. */
    private static final float INHERIT_FRACTION = 0.5f;
    /** Ticks até a transferência resolver (≈0.15s). */
    private static final int SETTLE_TICKS = 3;

    /**
     * Snapshot of one death: where it happened, the preferred heir (null unless a Void creature
     * killed it) and the amount already scaled by the fraction. The level is kept so the due tick
     * and the heir search both use the dimension of the death.
     */
    private static final class Pending {
        private final ServerLevel level; private final double x, y, z;
        private final UUID receiver; private final float amount; private final long due;
        private Pending(ServerLevel level, double x, double y, double z, UUID receiver, float amount, long due) {
            this.level = level; this.x = x; this.y = y; this.z = z;
            this.receiver = receiver; this.amount = amount; this.due = due;
        }
    }

    /** Transferências agendadas, resolvidas fora do hot-path da morte. */
    private static final List<Pending> PENDING = new ArrayList<Pending>();

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!enabled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }
        if (!(victim instanceof VoidCreature)) {
            return; // só criaturas do Vazio têm biomassa passando adiante.
        }
        if (victim.getPersistentData().m_128471_("EonAssimilated")) {
            return; // dissolvida pela Assimilação — não libera carga residual.
        }
        if (!(victim.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        float carried = VoidBiomass.get(victim);
        // FullBiomassInherit → 100% do resíduo passa adiante. Padrão: 50%, metade some.
        float fraction = (victim instanceof FullBiomassInherit) ? 1.0f : INHERIT_FRACTION;
        // Example: carried 40 gives 20 at the default fraction, or 40 for FullBiomassInherit.
        float amount = carried * fraction;
        // Amounts of 0.01 or less are dropped, so carried 0.02 at 50% queues nothing.
        if (amount <= 0.01f) {
            return;
        }
        // Preferência: quem MATOU (se for do Vazio). Senão resolve por proximidade no tick.
        java.util.UUID primary = null;
        Entity killer = event.getSource().m_7639_();
        // A self-kill or a non-Void killer leaves primary null, and the heir is then picked by
        // distance when the transfer resolves.
        if (killer instanceof LivingEntity livingKiller && livingKiller != victim && livingKiller instanceof VoidCreature) {
            primary = livingKiller.m_20148_();
        }
        // Queued at the death position; at game time 1000 the transfer is due at 1003.
        PENDING.add(new Pending(serverLevel, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                primary, amount, serverLevel.m_46467_() + SETTLE_TICKS));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (PENDING.isEmpty()) {
            return;
        }
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            // Each entry is checked against its own level's game time; entries not yet due stay in
            // the list.
            if (pending.level.m_46467_() < pending.due) continue;
            // Removal must go through the iterator while looping. Removing before resolve also
            // means each entry is handled once, even when resolve returns early.
            it.remove();
            resolve(pending);
        }
    }

    /** Roda fora do hot-path da morte: escolhe o herdeiro e entrega a carga. */
    private static void resolve(Pending pending) {
        LivingEntity receiver = null;
        if (pending.receiver != null) {
            Entity found = null;
            found = pending.level.m_8791_(pending.receiver);
            // The preferred heir only counts if it still resolves to a live, present Void
            // creature; otherwise the proximity search below runs.
            if (found instanceof LivingEntity living && living instanceof VoidCreature
                    && living.m_6084_() && !living.m_213877_()) {
                receiver = living;
            }
        }
        if (receiver == null) {
            // The box is a 32-block cube whose corners reach about 27.7 blocks out; the
            // squared-distance check against 256 trims it to a 16-block sphere.
            AABB box = new AABB(pending.x - INHERIT_RADIUS, pending.y - INHERIT_RADIUS, pending.z - INHERIT_RADIUS,
                    pending.x + INHERIT_RADIUS, pending.y + INHERIT_RADIUS, pending.z + INHERIT_RADIUS);
            List<LivingEntity> list = pending.level.m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_() && !e.m_213877_() && e instanceof VoidCreature);
            double bestD = Double.MAX_VALUE;
            for (LivingEntity candidate : list) {
                double distance = candidate.m_20275_(pending.x, pending.y, pending.z);
                if (distance > INHERIT_RADIUS * INHERIT_RADIUS) continue;
                // Strict less-than keeps the first candidate found when two are equally close.
                if (distance < bestD) { bestD = distance; receiver = candidate; }
            }
        }
        if (receiver == null) {
            return; // sem herdeiro: a carga dissipa.
        }
        // Aditivo até o cap do herdeiro.
        float room = VoidBiomass.capOf(receiver) - VoidBiomass.get(receiver);
        float give = Math.min(pending.amount, room);
        if (give <= 0.01f) {
            return; // herdeiro sem espaço no cap.
        }
        VoidBiomass.add(receiver, give);
        pending.level.m_8767_(ParticleTypes.f_123787_, receiver.m_20185_(), receiver.m_20186_() + receiver.m_20206_() * 0.5,
                receiver.m_20189_(), 6, 0.25, 0.35, 0.25, 0.02);
    }

    private static boolean enabled() {
        // If the config isn't loaded yet, or reading it throws, the feature counts as enabled.
        try { return !EchoConfig.SPEC.isLoaded() || EchoConfig.BIOMASS_ENABLED.get(); }
        catch (Exception ignored) { EonLog.swallow("VoidBiomassInherit#1", ignored); return true; }
    }
}
