/*
 * Creates two variants each of a ground splat, a wall splat and a remains block, all built from
 * the properties in eonProps. It registers the blocks and their block items under matching ids and
 * lists the items in the mod's blocks creative tab. onRegister fills the static block fields on
 * the BLOCKS registry event and the item fields on the ITEMS event, and the ITEMS branch builds
 * nothing unless SPLAT_GROUND is already set. The eonPick methods give callers a randomly chosen
 * variant state, and onTab adds the six items only once ITEM_GND is set.
 */
package com.weldelio.registry;

import com.weldelio.block.JiranRemainsBlock;
import com.weldelio.block.JiranSplatGroundBlock;
import com.weldelio.block.JiranSplatWallBlock;
import com.weldelio.util.EonLog;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Content module for the Jiran splat set.
 * Registers two variants each of the ground splat, wall splat and remains blocks,
 * their block items, and adds the items to the mod's blocks creative tab.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JiranSplatContent {
    /** Loaded marker. */
    public static final String EON_C175_SPLATREG = "EONC177SPLATREG";
    /**
     * Holds the same path string that onTab compares as a literal.
     */
    private static final String EON_BLOCKTAB="blocks";


    /** First-variant blocks. */
    public static Block SPLAT_GROUND = null; public static Block SPLAT_WALL = null;
    /** Remains plus the second-variant blocks. */
    public static Block REMAINS = null, SPLAT_GROUND_2 = null, SPLAT_WALL_2 = null, REMAINS_2 = null;
    /**
     * All six are assigned together in the ITEMS branch, and onTab checks only ITEM_GND before
     * using the rest.
     */
    public static Item ITEM_GND = null, ITEM_WLL = null, ITEM_REM = null, ITEM_GND2 = null, ITEM_WLL2 = null, ITEM_REM2 = null;


    private JiranSplatContent(){}

    /** Shared physics so all six variants behave & mine identically. */
    private static BlockBehaviour.Properties eonProps(float hard){
        // The remains pass 1.0 and the splats pass 0.5. That one value is given as both arguments
        // of m_60913_, and every other setting in the chain is identical for all six blocks.
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283889_)
                .m_60910_()
                .m_60955_()
                .m_60913_(hard,hard)
                .m_60918_(SoundType.f_56750_)
                .m_222994_()
                .m_60977_();
    }

    /** Picks one of the two ground variants (50/50), falling back to whichever is registered. */
    public static BlockState eonPickGround(RandomSource r){
        // The first variant is the default, and the second replaces it when it is registered and
        // the draw is below 0.5, so a draw of 0.3 gives the second and 0.7 the first. A null
        // choice falls back to the other variant, so with only one registered that one is always
        // returned.
        try{ Block b=SPLAT_GROUND; if(SPLAT_GROUND_2!=null && r.m_188501_()<0.5f) b=SPLAT_GROUND_2;
             if(b==null) b=SPLAT_GROUND_2; if(b==null) b=SPLAT_GROUND; return b.m_49966_();
        }catch(Throwable _e){return SPLAT_GROUND.m_49966_();}
    }
    /** @param r random source for the 50/50 variant pick.
        @param face the facing the wall splat is oriented to. */
    public static BlockState eonPickWall(RandomSource r, Direction face){
        // Uses the same 50/50 choice as eonPickGround, then sets FACING168 to face on the chosen
        // default state.
        try{ Block b=SPLAT_WALL; if(SPLAT_WALL_2!=null && r.m_188501_()<0.5f) b=SPLAT_WALL_2;
             if(b==null) b=SPLAT_WALL_2; if(b==null) b=SPLAT_WALL;
             // On any Throwable the fallback is the plain default state of SPLAT_WALL, so
             // FACING168 is not set to face in that case.
             return b.m_49966_().m_61124_(JiranSplatWallBlock.FACING168,face);
        }catch(Throwable _e){return SPLAT_WALL.m_49966_();}
    }

    /** Picks one of the two remains variants (50/50), falling back to whichever is registered. */
    public static BlockState eonPickRemains(RandomSource r){
        // Applies the same selection rule as eonPickGround to REMAINS and REMAINS_2.
        try{ Block b=REMAINS; if(REMAINS_2!=null && r.m_188501_()<0.5f) b=REMAINS_2;
             if(b==null) b=REMAINS_2; if(b==null) b=REMAINS; return b.m_49966_();
        }catch(Throwable _e){return REMAINS.m_49966_();}
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event){
        // Any Throwable in either branch is logged through EonLog.debug and not rethrown, so a
        // failure partway through leaves the later registrations of that branch undone.
        try{
            if(ForgeRegistries.Keys.BLOCKS.equals(event.getRegistryKey())){
                // All six instances are built and stored in the static fields before any
                // registration, so the pick methods and the ITEMS branch can reach them from that
                // point on.
                Block ground=new JiranSplatGroundBlock(eonProps(0.5f));
                Block wall=new JiranSplatWallBlock(eonProps(0.5f));
                Block remains=new JiranRemainsBlock(eonProps(1.0f));
                Block ground2=new JiranSplatGroundBlock(eonProps(0.5f));
                Block wall2=new JiranSplatWallBlock(eonProps(0.5f));
                Block remains2=new JiranRemainsBlock(eonProps(1.0f));
                SPLAT_GROUND=ground; SPLAT_WALL=wall; REMAINS=remains;
                SPLAT_GROUND_2=ground2; SPLAT_WALL_2=wall2; REMAINS_2=remains2;
                // Each supplier returns the instance made above, and the same ids are reused for
                // the block items in the ITEMS branch.
                event.register(ForgeRegistries.Keys.BLOCKS,new ResourceLocation("echo_of_nothingness","jiran_splat_ground"),()->ground);
                event.register(ForgeRegistries.Keys.BLOCKS,new ResourceLocation("echo_of_nothingness","jiran_splat_wall"),()->wall);
                event.register(ForgeRegistries.Keys.BLOCKS,new ResourceLocation("echo_of_nothingness","jiran_remains"),()->remains);
                event.register(ForgeRegistries.Keys.BLOCKS,new ResourceLocation("echo_of_nothingness","jiran_splat_ground_2"),()->ground2);
                event.register(ForgeRegistries.Keys.BLOCKS,new ResourceLocation("echo_of_nothingness","jiran_splat_wall_2"),()->wall2);
                event.register(ForgeRegistries.Keys.BLOCKS,new ResourceLocation("echo_of_nothingness","jiran_remains_2"),()->remains2);
                EonLog.debug("JiranSplatContent","[EoN-C175] splat blocks registered x6");
            } else if(ForgeRegistries.Keys.ITEMS.equals(event.getRegistryKey())){
                // block items only exist once the blocks were registered
                if(SPLAT_GROUND!=null){
                // Each BlockItem wraps the matching static block, so the items depend on the
                // BLOCKS branch having run first. Only SPLAT_GROUND is checked because all six
                // blocks are assigned together in that branch.
                Item gi=new BlockItem(SPLAT_GROUND,new Item.Properties());
                Item wi=new BlockItem(SPLAT_WALL,new Item.Properties());
                Item ri=new BlockItem(REMAINS,new Item.Properties());
                Item gi2=new BlockItem(SPLAT_GROUND_2,new Item.Properties());
                Item wi2=new BlockItem(SPLAT_WALL_2,new Item.Properties());
                Item ri2=new BlockItem(REMAINS_2,new Item.Properties());
                ITEM_GND=gi;ITEM_WLL=wi;ITEM_REM=ri; ITEM_GND2=gi2;ITEM_WLL2=wi2;ITEM_REM2=ri2;
                event.register(ForgeRegistries.Keys.ITEMS,new ResourceLocation("echo_of_nothingness","jiran_splat_ground"),()->gi);
                event.register(ForgeRegistries.Keys.ITEMS,new ResourceLocation("echo_of_nothingness","jiran_splat_wall"),()->wi);
                event.register(ForgeRegistries.Keys.ITEMS,new ResourceLocation("echo_of_nothingness","jiran_remains"),()->ri);
                event.register(ForgeRegistries.Keys.ITEMS,new ResourceLocation("echo_of_nothingness","jiran_splat_ground_2"),()->gi2);
                event.register(ForgeRegistries.Keys.ITEMS,new ResourceLocation("echo_of_nothingness","jiran_splat_wall_2"),()->wi2);
                event.register(ForgeRegistries.Keys.ITEMS,new ResourceLocation("echo_of_nothingness","jiran_remains_2"),()->ri2);
                EonLog.debug("JiranSplatContent","[EoN-C175] splat items registered x6");
                } else { EonLog.debug("JiranSplatContent","[EoN-C175] splat items skipped"); }
            }
        }catch(Throwable _e){EonLog.debug("JiranSplatContent","[EoN-C175] splat register FAILED: "+_e);}
    }

    // Adds the splat block items to the mod's blocks tab.
    @SubscribeEvent(priority=EventPriority.LOWEST)
    public static void onTab(BuildCreativeModeTabContentsEvent event){
        // The handler is registered at LOWEST priority, so it runs after handlers of higher
        // priority for the same event. A null ITEM_GND means the ITEMS branch built nothing, and
        // the tab is left alone.
        if(ITEM_GND==null) return;
        ResourceLocation k=null;
        k=event.getTabKey().m_135782_();
        if(k==null) return;
        // Both the namespace and the path must match, so a tab named blocks in another namespace
        // is ignored.
        if(!"echo_of_nothingness".equals(k.m_135827_())) return;
        // only the mod's own blocks tab
        if(!"blocks".equals(k.m_135815_())) return;
        // PARENT_AND_SEARCH_TABS lists each item both in this tab and in the search tabs. The six
        // are added in the same order they were registered.
        event.m_246267_(new ItemStack(ITEM_GND),CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.m_246267_(new ItemStack(ITEM_WLL),CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.m_246267_(new ItemStack(ITEM_REM),CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.m_246267_(new ItemStack(ITEM_GND2),CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.m_246267_(new ItemStack(ITEM_WLL2),CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.m_246267_(new ItemStack(ITEM_REM2),CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        EonLog.debug("JiranSplatContent","[EoN-C175] splat items added to tab "+k);
    }
}
