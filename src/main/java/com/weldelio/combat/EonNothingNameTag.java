package com.weldelio.combat;

import com.weldelio.entity.EonNothingBeing;
import com.weldelio.entity.EonNothingReg;
import com.weldelio.entity.FrenziedHunter;
import com.weldelio.util.EonLog;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.NameTagItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * [EONM813NAME] A creative player using a name tag reading 一无所有 / O-06-20 / nullthing
 * on a {@link FrenziedHunter} turns it into an {@link EonNothingBeing}.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class EonNothingNameTag {

    /** Marker: 一无所有 / O-06-20 / nullthing convert a hunter. */
    public static final String EONM813_NAME = "EONM813NAME";

    /**
     * The three accepted tag texts. The match is exact and case-sensitive, with no trimming.
     */
    public static final String NAME_ZH = "\u4e00\u65e0\u6240\u6709";
    public static final String NAME_ID = "O-06-20";
    public static final String NAME_NULL = "nullthing";

    private EonNothingNameTag() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract ev) {
        try {
            // convert() repeats this level check, so direct callers get the same guard.
            if (ev.getLevel().m_5776_()) return;

            ItemStack held = ev.getItemStack();
            if (held == null || held.m_41619_()) return;
            if (!(held.m_41720_() instanceof NameTagItem)) return;
            if (!held.m_41788_()) return;

            if (!(ev.getTarget() instanceof FrenziedHunter hunter)) return;

            Player player = ev.getEntity();
            if (player == null || !player.m_7500_()) return; // creative only

            Component name = held.m_41786_();
            // A null name maps to text that matches none of the accepted names, so the tag behaves
            // normally.
            String text = name == null ? "" : name.getString();
            if (!NAME_ZH.equals(text) && !NAME_ID.equals(text) && !NAME_NULL.equals(text)) return;

            ev.setCanceled(true); // suppress vanilla name assignment on the hunter
            convert(ev.getLevel(), hunter, name);
        } catch (Throwable ig) {
            // Any failure, including one inside convert, is logged and swallowed rather than
            // thrown to the event bus.
            EonLog.swallow("EonNothingNameTag#interact", ig);
        }
    }

    /** Replace the hunter with a freshly-spawned being at its position. */
    public static EonNothingBeing convert(Level level, FrenziedHunter hunter, Component name) {
        // Returns null and leaves the hunter untouched when there is no level or hunter, when this
        // level check holds, or when no being can be created.
        if (level == null || hunter == null || level.m_5776_()) return null;
        EonNothingBeing being = EonNothingReg.newBeing(level);
        if (being == null) return null;

        // Copies position and both rotations, then the head yaw, so the being faces where the
        // hunter did.
        being.m_7678_(hunter.m_20185_(), hunter.m_20186_(), hunter.m_20189_(), hunter.m_146908_(), hunter.m_146909_());
        being.m_5616_(hunter.m_146908_());
        // The tag's name carries over only when one was passed. A null name leaves the being
        // unnamed.
        if (name != null) {
            being.m_6593_(name);
            being.m_20340_(true);
        }
        // The being is made persistent before it is added, using the same call EonPersistence
        // uses.
        being.m_21530_();
        level.m_7967_(being);
        // The hunter is removed last, so a failure earlier leaves it in place.
        hunter.m_146870_();
        return being;
    }
}
