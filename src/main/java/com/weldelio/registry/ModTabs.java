/*
 * Builds three creative tabs (creatures, items, blocks), each with a translation-key title, a
 * lazily supplied icon and a display generator. Generators pull entries from several other
 * registries: most through RegistryObject.get(), some by registry-name lookup checked against
 * Items.f_41852_, and some from list helpers whose null elements are dropped. The order of calls
 * inside each generator is the order shown in the tab. The generators run only when tab contents
 * are built, after all registries are filled.
 */
package com.weldelio.registry;

import com.weldelio.curio.CurioItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModTabs {
    /**
     * The register is keyed by Registries.f_279569_ rather than a ForgeRegistries constant, but
     * uses the same namespace as the other registers.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = 
        DeferredRegister.create(Registries.f_279569_, "echo_of_nothingness");

    /**
     * The icon supplier reads ModEntities.ENDER_HERALD_SPAWN_EGG, while the ender herald entry
     * further down is found by name. The two paths are independent, so dropping that entry leaves
     * the icon unaffected.
     */
    public static final RegistryObject<CreativeModeTab> CREATURES = 
        TABS.register("creatures", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.echo_of_nothingness.creatures"))
            .m_257737_(() -> new ItemStack(ModEntities.ENDER_HERALD_SPAWN_EGG.get()))
            .m_257501_((pParameters, pOutput) -> {
                // These eggs are looked up by registry name instead of through a RegistryObject.
                // An egg whose name is not registered looks up as air and is left out, and the tab
                // still builds. A misspelt name is not reported.
                Item cystoidSpawnEgg = 
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "cystoid_spawn_egg"));
                // The reference comparison works because the registry hands back its single shared
                // Items.f_41852_ instance for unknown names.
                if (cystoidSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(cystoidSpawnEgg);
                }

                Item largeVoidClumpSpawnEgg = 
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "large_void_clump_spawn_egg"));
                if (largeVoidClumpSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(largeVoidClumpSpawnEgg);
                }

                Item voidLarvaSpawnEgg = 
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "void_larva_spawn_egg"));
                if (voidLarvaSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(voidLarvaSpawnEgg);
                }

                Item voidMiteSpawnEgg = 
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "void_mite_spawn_egg"));
                if (voidMiteSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(voidMiteSpawnEgg);
                }

                Item voidmassSpawnEgg = 
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "voidmass_spawn_egg"));
                if (voidmassSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(voidmassSpawnEgg);
                }

                // Each lookup builds a fresh ResourceLocation every time the tab contents are
                // generated; nothing is cached between builds.
                Item emptyShellZombieSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "empty_shell_zombie_spawn_egg"));
                if (emptyShellZombieSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(emptyShellZombieSpawnEgg);
                }

                Item hushrotCowSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "hushrot_cow_spawn_egg"));
                if (hushrotCowSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(hushrotCowSpawnEgg);
                }
                // Pig and chicken eggs come straight from ModEntities fields with no check. If
                // either is not present, get() throws and the whole display build fails instead of
                // skipping one entry.
                pOutput.m_246326_(ModEntities.HUSHROT_PIG_SPAWN_EGG.get());
                pOutput.m_246326_(ModEntities.HUSHROT_CHICKEN_SPAWN_EGG.get());

                // Name lookups resume here, so the shown order is cow, pig, chicken, sheep,
                // following the call order rather than how each egg is obtained.
                Item hushrotSheepSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "hushrot_sheep_spawn_egg"));
                if (hushrotSheepSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(hushrotSheepSpawnEgg);
                }

                Item jiranCreeperSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "jiran_creeper_spawn_egg"));
                if (jiranCreeperSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(jiranCreeperSpawnEgg);
                }

                Item hushrotSkeletonSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "hushrot_skeleton_spawn_egg"));
                if (hushrotSkeletonSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(hushrotSkeletonSpawnEgg);
                }

                Item jiranPhantomSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "jiran_phantom_spawn_egg"));
                if (jiranPhantomSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(jiranPhantomSpawnEgg);
                }

                Item voidAntSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "void_ant_spawn_egg"));
                if (voidAntSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(voidAntSpawnEgg);
                }

                Item voidHorseflySpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "void_horsefly_spawn_egg"));
                if (voidHorseflySpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(voidHorseflySpawnEgg);
                }

                // This name-based entry is the one the tab icon does not use.
                Item enderHeraldSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "ender_herald_spawn_egg"));
                if (enderHeraldSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(enderHeraldSpawnEgg);
                }

                Item giantJiranCreeperSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "giant_jiran_creeper_spawn_egg"));
                if (giantJiranCreeperSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(giantJiranCreeperSpawnEgg);
                }

                Item shadowSkimPhantomSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "shadow_skim_phantom_spawn_egg"));
                if (shadowSkimPhantomSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(shadowSkimPhantomSpawnEgg);
                }

                Item madHuskSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "mad_husk_spawn_egg"));
                if (madHuskSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(madHuskSpawnEgg);
                }

                // Another unchecked ModEntities egg, placed between the mad husk and jiran
                // abomination lookups.
                pOutput.m_246326_(ModEntities.HUSHROT_FUSION_BEAST_SPAWN_EGG.get());

                Item jiranAbominationSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "jiran_abomination_spawn_egg"));
                if (jiranAbominationSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(jiranAbominationSpawnEgg);
                }

                Item jiranHunterSkeletonSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "jiran_hunter_skeleton_spawn_egg"));
                if (jiranHunterSkeletonSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(jiranHunterSkeletonSpawnEgg);
                }

                // This name is the id SilenceIronGuardianContent registers for its egg during
                // RegisterEvent. That egg has no RegistryObject, so a name lookup is the only way
                // to reach it here.
                Item silenceIronGuardSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "silence_iron_guard_spawn_egg"));
                if (silenceIronGuardSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(silenceIronGuardSpawnEgg);
                }

                // Three more ModEntities eggs read through get(), inserted as a block between the
                // iron guard and solitude winter lookups.
                pOutput.m_246326_(ModEntities.SHADOW_HUNTER_SPAWN_EGG.get());
                pOutput.m_246326_(ModEntities.SKYCLEAVER_PHANTOM_SPAWN_EGG.get());
                pOutput.m_246326_(ModEntities.ABYSSAL_WALKER_SPAWN_EGG.get());

                Item solitudeWinterSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "solitude_winter_spawn_egg"));
                if (solitudeWinterSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(solitudeWinterSpawnEgg);
                }

                Item lostOneSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "lost_one_spawn_egg"));
                if (lostOneSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(lostOneSpawnEgg);
                }

                Item cytokinesisStalkSpawnEgg =
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "cytokinesis_stalk_spawn_egg"));
                if (cytokinesisStalkSpawnEgg != Items.f_41852_) {
                    pOutput.m_246326_(cytokinesisStalkSpawnEgg);
                }

                // The last creature entry, read through get() like the other ModEntities eggs.
                pOutput.m_246326_(ModEntities.VOIDBROOD_SPIRE_SPAWN_EGG.get());
            })
            .m_257652_());

    /**
     * Items tab: ModItems entries first, then the four ZhanlongContent armour pieces, the
     * CurioItems entries, and finally the two helper lists.
     */
    public static final RegistryObject<CreativeModeTab> ITEMS = 
        TABS.register("items", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.echo_of_nothingness.items"))
            .m_257737_(() -> new ItemStack(ModItems.WEIRD_BOOKS.get()))
            .m_257501_((pParameters, pOutput) -> {
                // These follow their own order, not the declaration order in ModItems; the tome is
                // listed before the grenade.
                pOutput.m_246326_(ModItems.WEIRD_BOOKS.get());
                pOutput.m_246326_(ModItems.TOME_OF_NIHILITY.get());
                pOutput.m_246326_(ModItems.HOLY_HAND_GRENADE.get());
                pOutput.m_246326_(ModItems.EVOLUTION_WAND.get());
                pOutput.m_246326_(ModItems.VOID_FANG.get());
                pOutput.m_246326_(ZhanlongContent.HELMET.get());
                pOutput.m_246326_(ZhanlongContent.CHEST.get());
                pOutput.m_246326_(ZhanlongContent.LEGS.get());
                pOutput.m_246326_(ZhanlongContent.BOOTS.get());
                // Curio entries use get() with no fallback, so an absent one stops the build just
                // as the unchecked eggs do.
                pOutput.m_246326_(CurioItems.RESONANCE_CHARM.get());
                pOutput.m_246326_(CurioItems.VOID_HEART.get());
                pOutput.m_246326_(CurioItems.HEART_CONTAINER.get());
                pOutput.m_246326_(CurioItems.IRON_RING.get());
                pOutput.m_246326_(CurioItems.GOLD_RING.get());
                pOutput.m_246326_(CurioItems.DIAMOND_RING.get());
                pOutput.m_246326_(CurioItems.NETHERITE_RING.get());
                // The helper lists are walked in their own order after all fixed entries, and null
                // elements are skipped one at a time.
                for (Item item : com.weldelio.registry.EonSpikeContent.tabItems()) {
                    if (item != null) pOutput.m_246326_(item);
                }
                for (Item item : com.weldelio.registry.EonOreContent.tabItems()) {
                    if (item != null) pOutput.m_246326_(item);
                }
            })
            .m_257652_());

    /**
     * Blocks tab: EonBlockItems entries lead, then ModBlocks items, one name lookup, the spike
     * item and the ore block list.
     */
    public static final RegistryObject<CreativeModeTab> BLOCKS = 
        TABS.register("blocks", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.echo_of_nothingness.blocks"))
            .m_257737_(() -> new ItemStack(ModBlocks.JIRAN_GRASS_BLOCK_ITEM.get()))
            .m_257501_((pParameters, pOutput) -> {
                // Referenced by fully qualified name, although EonBlockItems is in this same
                // package.
                pOutput.m_246326_(com.weldelio.registry.EonBlockItems.VOID_CONDUITWOOD.get());
                pOutput.m_246326_(com.weldelio.registry.EonBlockItems.PUPIL_PIPE.get());
                pOutput.m_246326_(com.weldelio.registry.EonBlockItems.HUSHROT_PLANK.get());
                pOutput.m_246326_(com.weldelio.registry.EonBlockItems.HUSHROT_SLAB.get());
                pOutput.m_246326_(com.weldelio.registry.EonBlockItems.HUSHROT_STAIRS.get());
                pOutput.m_246326_(ModBlocks.JIRAN_GRASS_BLOCK_ITEM.get());
                pOutput.m_246326_(ModBlocks.JIRAN_DIRT_ITEM.get());
                pOutput.m_246326_(ModBlocks.JIRAN_DUST_ITEM.get());
                pOutput.m_246326_(ModBlocks.JIRAN_LOG_ITEM.get());
                pOutput.m_246326_(ModBlocks.JIRAN_STONE_ITEM.get());

                // The only block-tab entry looked up by name; an air result is skipped.
                Item voidAnvil = ForgeRegistries.ITEMS.getValue(new ResourceLocation("echo_of_nothingness", "void_anvil"));
                if (voidAnvil != Items.f_41852_) {
                    pOutput.m_246326_(voidAnvil);
                }

                // From here on every ModBlocks entry is read through get() with no check.
                pOutput.m_246326_(ModBlocks.DEEP_DARK_VINE_ITEM.get());
                pOutput.m_246326_(ModBlocks.DEEP_DARK_VINE_END_ITEM.get());
                pOutput.m_246326_(ModBlocks.DEEP_DARK_LOTUS_ITEM.get());
                pOutput.m_246326_(ModBlocks.DREAMSTILL_LOTUS_ITEM.get());
                pOutput.m_246326_(ModBlocks.SHADOW_DEVOURER_GRASS_ITEM.get());
                pOutput.m_246326_(ModBlocks.SHADOW_CONE_GRASS_ITEM.get());
                pOutput.m_246326_(ModBlocks.DEEP_PURPLE_LICHEN_ITEM.get());
                pOutput.m_246326_(ModBlocks.SOFT_JIRAN_MATTER_ITEM.get());
                pOutput.m_246326_(ModBlocks.HARD_JIRAN_MATTER_ITEM.get());
                pOutput.m_246326_(ModBlocks.COVERED_JIRAN_STONE_ITEM.get());
                pOutput.m_246326_(ModBlocks.COVERED_HARD_MATTER_ITEM.get());
                pOutput.m_246326_(ModBlocks.COVERED_SOFT_MATTER_ITEM.get());
                pOutput.m_246326_(ModBlocks.DEEP_DARK_LOTUS_PETAL.get());
                pOutput.m_246326_(ModBlocks.DECAYED_LEAVES_ITEM.get());
                pOutput.m_246326_(ModBlocks.JIRAN_VEIN_ITEM.get());
                pOutput.m_246326_(ModBlocks.JIRAN_BERRY_BUSH_ITEM.get());
                pOutput.m_246326_(ModBlocks.JIRAN_BERRY_BUSH_RIPE_ITEM.get());
                // The spike item goes straight to the output, while the EonOreContent.tabBlocks()
                // loop below filters out null elements.
                pOutput.m_246326_(EonSpikeContent.spikeItem());
                for (Item item : com.weldelio.registry.EonOreContent.tabBlocks()) {
                    if (item != null) pOutput.m_246326_(item);
                }
            })
            .m_257652_());

    public static void register(final IEventBus bus) {
        // Only attaches the register; each tab's builder runs when the tab registry event fires,
        // and each generator runs later still, when contents are displayed.
        TABS.register(bus);
    }
}
