/*
 * Registers a JiranAbomination entity type, a spawn egg for it and two sound events on the mod
 * event bus, and keeps the type and the egg in static fields. onRegister fills TYPE and SPAWN_EGG
 * as each registry's event arrives. The attribute handler and the creative-tab handler read those
 * fields and do nothing while they are null. The tab handler also reaches into the spawn-egg tab's
 * entries by reflection to drop this egg from that tab.
 */
package com.weldelio.registry;

import com.weldelio.entity.JiranAbomination;
import com.weldelio.util.EonLog;

import java.util.Collection;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Registers the Jiran Abomination entity type, its spawn egg, its sounds and its attributes.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JiranAbominationReg {
    /**
     * Set only inside the ENTITY_TYPES branch of onRegister, and null before that.
     */
    public static EntityType<JiranAbomination> TYPE;
    public static Item SPAWN_EGG;

    private JiranAbominationReg() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // The event arrives once per registry, so on each call at most one of the three branches
        // matches its key.
        if(event.getRegistryKey().equals(ForgeRegistries.Keys.ENTITY_TYPES)) {
            EntityType<JiranAbomination> t= EntityType.Builder.m_20704_(JiranAbomination::new, MobCategory.MONSTER)
                .m_20699_(1.2f, 2.6f).m_20702_(10).m_20712_("jiran_abomination");
            event.register(ForgeRegistries.Keys.ENTITY_TYPES, new ResourceLocation("echo_of_nothingness","jiran_abomination"), ()->t);
            TYPE=t;
        }
        if(event.getRegistryKey().equals(ForgeRegistries.Keys.ITEMS)) {
            // The egg gets a supplier that reads TYPE each time it is called rather than when the
            // egg is built, so the value seen is whatever TYPE holds at that moment. Both colour
            // arguments are 0xFFFFFF.
            Item egg=new ForgeSpawnEggItem(()-> TYPE, 0xFFFFFF, 0xFFFFFF, new Item.Properties());
            event.register(ForgeRegistries.Keys.ITEMS, new ResourceLocation("echo_of_nothingness","jiran_abomination_spawn_egg"), ()->egg);
            SPAWN_EGG=egg;
        }
        if(event.getRegistryKey().equals(ForgeRegistries.Keys.SOUND_EVENTS)) {
            event.register(ForgeRegistries.Keys.SOUND_EVENTS, new ResourceLocation("echo_of_nothingness","jianran_swing"), ()->JiranAbomination.SOUND_SWING);
            event.register(ForgeRegistries.Keys.SOUND_EVENTS, new ResourceLocation("echo_of_nothingness","jianran_slam"), ()->JiranAbomination.SOUND_SLAM);
        }
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Skipped when TYPE was never set, so no attributes are put for an entity type this class
        // did not register.
        if(TYPE!=null) event.put(TYPE, JiranAbomination.createAttributes().m_22265_());
    }

    /**
     * Keeps the egg out of the vanilla spawn-egg tab (its entries are reached by reflection)
     * and adds it to the mod's creatures tab instead.
     */
    @SubscribeEvent
    public static void onTabContents(BuildCreativeModeTabContentsEvent event) {
        if(SPAWN_EGG==null) return;
        if(event.getTabKey()==CreativeModeTabs.f_256731_) {
            // strip the egg from the spawn-egg tab's entries
            try{
                // getEntries is looked up by name at runtime. A Collection is used as it is and a
                // Map through its entrySet; any other result leaves col null, so nothing is
                // removed.
                Object entries=event.getClass().getMethod("getEntries").invoke(event);
                Collection<?> col=null;
                if(entries instanceof Collection) col=(Collection<?>)entries;
                else if(entries instanceof Map) col=((Map<?,?>)entries).entrySet();
                if(col!=null){
                    Item eggRef=SPAWN_EGG;
                    // Only Map.Entry elements whose key is an ItemStack of SPAWN_EGG are removed,
                    // and removing from an entrySet also drops the mapping from its Map. Plain
                    // Collection elements never match.
                    col.removeIf(en->{
                        if(en instanceof Map.Entry){
                            Object k=((Map.Entry<?,?>)en).getKey();
                            return k instanceof ItemStack && ((ItemStack)k).m_41720_()==eggRef;
                        }
                        return false;
                    });
                }
            }catch(Exception _e){EonLog.swallow("JiranAbominationReg#1", _e);}
        } else if(event.getTabKey().m_135782_().toString().equals("echo_of_nothingness:creatures")) {
            // The creatures tab is matched by the full string form of its key's location,
            // namespace and path together.
            event.m_246326_(SPAWN_EGG);
        }
    }
}
