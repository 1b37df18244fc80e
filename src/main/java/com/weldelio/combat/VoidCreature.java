package com.weldelio.combat;

import com.weldelio.ModTags;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Criatura do Vazio: tem um {@link VoidTier}, uma janela de invulnerabilidade de fase e um
 * desvio de fase com cooldown por tier.
 */
public interface VoidCreature {

    VoidTier getVoidTier();

    /** Tier do TETO de dano. Default = tier base. */
    default VoidTier getDamageCapTier() { return getVoidTier(); }

    /** Ticks restantes da janela de invulnerabilidade após um desvio. */
    int getPhaseInvulnTicksRemaining();

    /** Define a janela de invulnerabilidade após um desvio; enquanto > 0 os golpes são cancelados. */
    void setPhaseInvulnTicksRemaining(int ticks);

    default boolean isPhaseInvulnerable() { return getPhaseInvulnTicksRemaining() > 0; }

    default void tickPhaseInvuln() {
        int n = getPhaseInvulnTicksRemaining();
        // This goes down by one per call and stops at 0, so the value never goes negative.
        if (n > 0) setPhaseInvulnTicksRemaining(n - 1);
    }

    default void onPhaseDodge() {}

    // Tick de jogo a partir do qual o próximo desvio é permitido; guardado na persistent data
    // da entidade.
    static final String K_PHASE_DODGE_READY = "EonPhaseDodgeReady810";

    /** Pode desviar agora? false = desvio ainda em COOLDOWN. */
    static boolean canPhaseDodge(LivingEntity e) {
        if (e == null) return false;
        return e.m_9236_().m_46467_() >= e.getPersistentData().m_128454_(K_PHASE_DODGE_READY);
    }

    /** Marca o desvio: o próximo fica liberado após invulnerabilidade + cooldown do tier. */
    static void markPhaseDodge(LivingEntity e) {
        // Entities that are Void only through the tag aren't VoidCreature, so nothing is stored
        // for them.
        if (!(e instanceof VoidCreature vc)) return;
        // Example: 10 invuln ticks, 40 cooldown ticks and game time 1000 make the next dodge ready
        // at 1050.
        int cd = vc.getVoidTier().getDodgeInvulnTicks() + vc.getVoidTier().getDodgeCooldownTicks();
        e.getPersistentData().m_128356_(K_PHASE_DODGE_READY, e.m_9236_().m_46467_() + cd);
    }

    /** Quem é do Vazio: implementa {@link VoidCreature} OU tem a tag NOTHINGNESS. */
    static boolean isVoid(Entity e) {
        if (e == null) return false;
        if (e instanceof VoidCreature) return true;
        // Tag-only entities count as Void for immunity and targeting, but only VoidCreature
        // implementers have a tier, a phase window or a dodge.
        return e.m_6095_().m_204039_(ModTags.Entities.NOTHINGNESS);
    }

    /** Nível baixo do Vazio: tag LOW_TIER OU criatura do Vazio de tier LOW. */
    static boolean isLowTier(Entity e) {
        if (e == null) return false;
        // The tag is checked first, so a tagged entity is low tier whatever its VoidTier.
        if (e.m_6095_().m_204039_(ModTags.Entities.LOW_TIER)) return true;
        return e instanceof VoidCreature vc && vc.getVoidTier() == VoidTier.LOW;
    }
}
