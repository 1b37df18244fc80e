/*
 * Forge event handlers that tie the curio inventory to the player lifecycle and to combat. A
 * CurioProvider is attached to every Player. The clone, drop, login, respawn and dimension-change
 * handlers copy, clear, drop or resync that inventory, depending on
 * EchoConfig.CURIO_KEEP_ON_DEATH. At the end of each player tick, onCurioTick runs for every worn
 * ICurioItem. Right-clicking a curio equips it, or toggles it when m_6144_ holds. Damage caused by
 * a player gains the summed radianceDamage of their worn curios through RadianceDamage.apply.
 */
package com.weldelio.curio;

import com.weldelio.EchoConfig;
import com.weldelio.combat.RadianceDamage;
import com.mojang.logging.LogUtils;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class CurioEvents {

    private CurioEvents() {}

    private static final ResourceLocation CAP_ID = new ResourceLocation("echo_of_nothingness", "curio_inventory");
    private static final Logger LOG = LogUtils.getLogger();

    /** Re-entrancy guard: skip the radiance pass while RadianceDamage.apply is running. */
    private static boolean radianceBusy;

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player player) {
            event.addCapability(CAP_ID, new CurioProvider(player));
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        // The original player's capabilities are revived so CurioCapability.get can reach its
        // inventory. The finally block invalidates them again even if copying throws.
        oldPlayer.reviveCaps();
        try {
            ICurioInventory oldInv = CurioCapability.get(oldPlayer);
            ICurioInventory newInv = CurioCapability.get(newPlayer);
            if (oldInv != null && newInv != null) {
                // A clone that is not from death always keeps the curios. After a death they are
                // kept only when CURIO_KEEP_ON_DEATH is true; otherwise the new inventory is
                // cleared.
                boolean keep = !event.isWasDeath() || EchoConfig.CURIO_KEEP_ON_DEATH.get();
                if (keep) {
                    newInv.copyFrom(oldInv);
                } else {
                    newInv.clear();
                }
            }
        } finally {
            oldPlayer.invalidateCaps();
        }
    }

    /**
     * Runs at HIGH priority and even for cancelled events. When keep-on-death is enabled nothing
     * is dropped here, and onPlayerClone carries the items over instead.
     */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (EchoConfig.CURIO_KEEP_ON_DEATH.get()) return;
        ICurioInventory inventory = CurioCapability.get(player);
        if (inventory == null || inventory.isEmpty()) {
            return;
        }

        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_()) {
                ItemEntity drop = new ItemEntity(
                        player.m_9236_(),
                        player.m_20185_(),
                        player.m_20186_(),
                        player.m_20189_(),
                        stack.m_41777_()
                );
                // Each drop is built from a copy made with m_41777_ and has m_32060_ applied
                // before it joins the event's list, so the drops share no stack objects with the
                // inventory.
                drop.m_32060_();
                event.getDrops().add(drop);
            }
        }
        // The inventory is emptied after the copies are queued, so the items then exist only as
        // drops.
        inventory.clear();
    }

    /**
     * Login, respawn and dimension change each run the same two steps for a ServerPlayer, in the
     * same order: CurioAttributes.refresh, then CurioCapability.syncToClient.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CurioAttributes.refresh(player);
            CurioCapability.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CurioAttributes.refresh(player);
            CurioCapability.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CurioAttributes.refresh(player);
            CurioCapability.syncToClient(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so each curio ticks once per player tick. The m_5776_
        // check is the same one marked server only in onLivingDamage.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;

        ICurioInventory inventory = CurioCapability.get(player);
        if (inventory == null || inventory.isEmpty()) return;

        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ICurioItem curio) {
                curio.onCurioTick(player, i, stack);
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        if (player == null || stack.m_41619_()) return;

        if (!(stack.m_41720_() instanceof ICurioItem)) return;
        if (ICurioItem.bestType(stack) == null) return;

        // ICurioItem stacks that bestType gives no slot type for are left to normal use. On the
        // m_5776_ side the event is left untouched; elsewhere it is cancelled before equipping, so
        // the item's normal use does not also run.
        if (player.m_9236_().m_5776_()) return;

        event.setCanceled(true);

        // m_6144_ chooses toggle, which removes a worn match or else equips. Otherwise equip runs,
        // and it may swap out the first slot of the type.
        if (player.m_6144_()) {
            CurioEquip.toggle(player, stack);
        } else {
            CurioEquip.equip(player, stack);
        }
    }

    /**
     * Adds the summed radiance damage of the attacker's equipped curios to the
     * hit and spawns radiance particles on the target.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // While RadianceDamage.apply runs, any damage it causes that re-enters this handler
        // returns here instead of adding radiance again.
        if (radianceBusy) return;
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return; // server only
        // Sources that RadianceDamage already recognises as radiance are skipped as a second guard
        // against bonus damage stacking on bonus damage.
        if (RadianceDamage.isRadiance(event.getSource())) return;

        ICurioInventory inventory = CurioCapability.get(player);
        if (inventory == null || inventory.isEmpty()) return;

        // Sums radianceDamage over every worn ICurioItem. For example, curios giving 2.5 and 1.5
        // add 4.0, while a total of 0 or less adds nothing.
        float bonus = 0f;
        for (int i = 0; i < inventory.getSlots(); i++) {
            ItemStack stack = inventory.getStackInSlot(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ICurioItem curio) {
                bonus += curio.radianceDamage(stack);
            }
        }
        if (bonus <= 0f) return;

        LivingEntity target = event.getEntity();
        // Health is read before and after only for the log line; the event's own damage amount is
        // never changed.
        float before = target.m_21223_();
        radianceBusy = true;
        try {
            RadianceDamage.apply(target, bonus, player);
        } catch (Throwable t) {
            // radiance must never break normal combat
            LOG.error("[EON-CURIO-RAD] radiance damage failed on {}", target.m_6095_(), t);
            // On failure the error is logged and the method returns before logging and particles.
            // The finally block still resets radianceBusy, so later hits are not all skipped.
            return;
        } finally {
            radianceBusy = false;
        }
        float after = target.m_21223_();
        LOG.info("[EON-CURIO-RAD] hit {} bonus={} hp {} -> {}",
                target.m_6095_(), bonus, before, after);
        spawnRadianceParticles(target);
    }

    private static void spawnRadianceParticles(LivingEntity target) {
        if (target.m_9236_() instanceof ServerLevel level) {
            // The effect is placed at m_20186_ plus 0.6 times m_20206_, and only when the target's
            // level is a ServerLevel.
            level.m_8767_(ParticleTypes.f_123810_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
                    target.m_20189_(), 8, 0.25, 0.3, 0.25, 0.02);
        }
    }
}
