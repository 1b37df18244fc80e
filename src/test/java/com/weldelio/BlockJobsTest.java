/*
 * Drives the mod's blocks, items and anvil menus inside the running host and checks what they do.
 * Each test builds blocks in the shared level at its own x/z column, between x 110 and 190. It
 * then runs the blocks either by calling a block hook directly or by advancing Host ticks. It
 * asserts the blocks, entities, effects and item stacks that result, and clears what it built. All
 * tests share Host.MAIN's server, its first player and the client Minecraft instance, so the two
 * anvil tests put back the player's levels, open menu and items before they return.
 */
package com.weldelio;

import static com.weldelio.Host.level;
import static com.weldelio.Host.shiftClick;
import static com.weldelio.Host.ticks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldelio.block.DeepDarkVineBlock;
import com.weldelio.block.DreamstillLotusBlock;
import com.weldelio.block.JiranBerryBushBlock;
import com.weldelio.block.JiranSpikeBlock;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.client.VoidAnvilScreen;
import com.weldelio.client.VoidAnvilTabs;
import com.weldelio.client.VoidGrindScreen;
import com.weldelio.entity.EonSpikeFallingEntity;
import com.weldelio.menu.VoidAnvilMenu;
import com.weldelio.menu.VoidGrindMenu;
import com.weldelio.network.ModNetwork;
import com.weldelio.network.VoidAnvilNamePacket;
import com.weldelio.registry.EonOreContent;
import com.weldelio.registry.EonSpikeContent;
import com.weldelio.registry.JiranSplatContent;
import com.weldelio.registry.ModBlocks;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.VoidAnvilContent;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** J19-J26: the mod's blocks driven through the hooks the host calls (ticks, use, entityInside, destroy). */
class BlockJobsTest {
    static { level(); } // the host fills the registries before any test reads them

    /**
     * Takes the first entry of the server's player list, so at least one player must be connected.
     * The anvil tests change this player's levels, inventory and open menu, and restore them at
     * the end.
     */
    private static ServerPlayer player() { return Host.MAIN.server.m_6846_().m_11314_().get(0); }

    private static BlockPos at(int x, int y, int z) { return new BlockPos(x, y, z); }

    /**
     * Writes the block's m_49966_ state at p in the shared level. Tests that need a particular
     * property (vine direction, spike part) write their own state instead of using this.
     */
    private static void set(BlockPos p, Block b) { level().m_46597_(p, b.m_49966_()); }

    /**
     * Overwrites each position between the two corners with the m_49966_ state of Blocks.f_50016_,
     * using flag 16, so one test's blocks do not reach later tests. clear(p, p) passes a single
     * position.
     */
    private static void clear(BlockPos from, BlockPos to) {
        for (BlockPos p : BlockPos.m_121940_(from, to)) level().m_7731_(p, Blocks.f_50016_.m_49966_(), 16);
    }

    /**
     * Creates a zombie, moves it to the given point and adds it to the level. Callers pass x.5 and
     * z.5 to centre it on a block, and remove it themselves with m_146870_.
     */
    private static Zombie zombie(double x, double y, double z) {
        Zombie z0 = EntityType.f_20501_.m_20615_(level());
        z0.m_6034_(x, y, z);
        level().m_7967_(z0);
        return z0;
    }


    @Test
    void j19GrassSpreadsInTheDarkAndStoneGrowsPlants() {
        // The block one east of the grass is the one expected to turn into grass, and the stone
        // sits four blocks further east.
        BlockPos g = at(110, 64, 100), dirt = g.m_7918_(1, 0, 0), stone = at(114, 64, 100);
        set(at(110, 70, 100), Blocks.f_50069_); // a roof: no sky light over the grass
        set(g, ModBlocks.JIRAN_GRASS_BLOCK.get());
        set(stone, ModBlocks.JIRAN_STONE.get());
        // Puts dirt at z offsets -1, 0 and +1 one block east of the grass, so the target dirt at
        // offset 0 has dirt on both sides.
        for (int i = 0; i < 3; i++) set(g.m_7918_(1, 0, i - 1), ModBlocks.JIRAN_DIRT.get());
        // Calls the grass's random-tick hook directly, up to 200 times, and stops as soon as the
        // east neighbour has become grass. The spread is random, so the cap bounds the loop and
        // the assert after it catches a spread that never happened.
        for (int i = 0; i < 200 && !level().m_8055_(dirt).m_60713_(ModBlocks.JIRAN_GRASS_BLOCK.get()); i++) {
            BlockState s = level().m_8055_(g);
            s.m_60734_().m_213898_(s, level(), g, level().f_46441_);
        }
        assertTrue(level().m_8055_(dirt).m_60713_(ModBlocks.JIRAN_GRASS_BLOCK.get()));
        // Same pattern for the stone: it is ticked until the block above it is no longer empty, at
        // most 200 times.
        for (int i = 0; i < 200 && level().m_8055_(stone.m_7494_()).m_60795_(); i++) {
            BlockState s = level().m_8055_(stone);
            s.m_60734_().m_213898_(s, level(), stone, level().f_46441_);
        }
        assertFalse(level().m_8055_(stone.m_7494_()).m_60795_()); // lichen, or a spike or vine it grew
        // The box runs from y 63 up to the roof at y 70 and covers the dirt row from z 99 to 101.
        clear(at(109, 63, 99), at(115, 70, 101));
    }

    @Test
    void j19BrokenVineLeavesItsCellEmptyAndTheRootSideBecomesTheTip() {
        BlockPos top = at(115, 70, 140), cut = top.m_7495_();
        set(top.m_7494_(), ModBlocks.JIRAN_STONE.get());
        // Places three vine blocks from top downward (top, cut, and one below cut), each with DOWN
        // set. The stone above top anchors them.
        for (int i = 0; i < 3; i++) level().m_46597_(top.m_6625_(i), ModBlocks.DEEP_DARK_VINE.get().m_49966_().m_61124_(DeepDarkVineBlock.DOWN, true));
        level().m_46961_(cut, false); // a vine growing down, cut in the middle
        assertTrue(level().m_8055_(cut).m_60795_());
        // The segment left hanging from the stone must have become the vine end block.
        assertTrue(level().m_8055_(top).m_60713_(ModBlocks.DEEP_DARK_VINE_END.get()));
        // Clears from two below top, where the lowest vine sat, up to the anchoring stone.
        clear(top.m_6625_(2), top.m_7494_());
    }

    @Test
    void j19CoveredStoneGrowsNoPlantIntoTheBlockAboveIt() {
        BlockPos p = at(110, 64, 140);
        set(p, ModBlocks.COVERED_JIRAN_STONE.get());
        set(p.m_7494_(), Blocks.f_50069_);
        // Runs 200 random ticks on covered stone while another block sits on top of it.
        for (int i = 0; i < 200; i++) {
            BlockState s = level().m_8055_(p);
            s.m_60734_().m_213898_(s, level(), p, level().f_46441_);
        }
        // That block must still be there, so no plant replaced it.
        assertTrue(level().m_8055_(p.m_7494_()).m_60713_(Blocks.f_50069_));
        clear(p, p.m_7494_());
    }

    @Test
    void j19DreamstillSmokeHurtsAZombieBesideTheLotusAndTheTickGoesOn() {
        BlockPos p = at(110, 64, 120);
        Zombie z = zombie(111.5, 64, 120.5);
        set(p, ModBlocks.DREAMSTILL_LOTUS.get());
        // One tick past SMOKE_INTERVAL, so the lotus's scheduled tick has run at least once.
        ticks(DreamstillLotusBlock.SMOKE_INTERVAL + 1); // the lotus's scheduled tick: smoke hurts, debuffs and freezes the zombie
        assertTrue(z.m_21223_() < z.m_21233_());
        assertTrue(z.m_21023_(ModEffects.VOID_INFECTION.get()));
        z.m_146870_();
        clear(p, p);
    }

    @Test
    void j20BrokenJiranStoneLeavesAVeinThatRestoresIt() {
        BlockPos p = at(120, 64, 100);
        set(at(120, 70, 100), Blocks.f_50069_);
        set(p, ModBlocks.JIRAN_STONE.get());
        // Destroys the stone without drops and with a null breaking entity.
        level().m_46953_(p, false, null); // removed by no player
        assertTrue(level().m_8055_(p).m_60734_() instanceof JiranVeinBlock);
        // Waits 1201 ticks before checking that the vein has become stone again. As in the grass
        // test, a block at y 70 covers the position.
        ticks(1201);
        assertTrue(level().m_8055_(p).m_60713_(ModBlocks.JIRAN_STONE.get()));
        clear(p, at(120, 70, 100));
    }

    @Test
    void j21PupilPipeChargesAndFiresAtAMobInTheDark() {
        // Blocks at y 80 cover both the pipe's column (x 130) and the zombie's column (x 134).
        BlockPos p = at(130, 64, 100);
        set(at(130, 80, 100), Blocks.f_50069_);
        set(at(134, 80, 100), Blocks.f_50069_);
        set(p, ModBlocks.PUPIL_PIPE.get());
        Zombie z = zombie(134.5, 64, 100.5);
        float before = z.m_21223_();
        // Gives the pipe 80 ticks to charge and fire at the zombie four blocks east.
        ticks(80);
        assertTrue(z.m_21223_() < before);
        assertTrue(z.m_21023_(ModEffects.VOID_INFECTION.get()));
        z.m_146870_();
        clear(p, at(134, 80, 100));
    }

    @Test
    void j22BerryBushRipensAndIsEatenByATouchingMob() {
        BlockPos p = at(140, 64, 100);
        set(p, ModBlocks.JIRAN_BERRY_BUSH.get());
        BlockState s = level().m_8055_(p);
        // Calls the scheduled-tick hook once instead of waiting for the tick to come due.
        s.m_60734_().m_213897_(s, level(), p, level().f_46441_); // the scheduled ripening tick
        s = level().m_8055_(p);
        assertTrue(s.m_60713_(ModBlocks.JIRAN_BERRY_BUSH_RIPE.get()));
        Zombie z = zombie(140.5, 64, 100.5);
        // Calls the bush's entityInside hook with the zombie. Eating turns the bush back to unripe
        // and infects the zombie.
        s.m_60734_().m_7892_(s, level(), p, z);
        assertTrue(level().m_8055_(p).m_60713_(ModBlocks.JIRAN_BERRY_BUSH.get()));
        assertTrue(z.m_21023_(ModEffects.VOID_INFECTION.get()));
        z.m_146870_();
        clear(p, p);
    }

    @Test
    void j23OreDropsItsLumpThatCooksInLight() {
        BlockPos p = at(150, 64, 100);
        // The lump cooks only in daylight: wait for a day with time to spare (day time runs with game time here).
        while (level().m_46462_() || level().m_46467_() % 24000 > 12800) Host.MAIN.tick();
        set(p, EonOreContent.coalOre());
        // Destroys the ore with drops on and the player as the breaker.
        level().m_46953_(p, true, player());
        // Searches for items within one block of the ore's box. Exactly one must be found, and it
        // must be the lump.
        List<ItemEntity> drops = level().m_45976_(ItemEntity.class, new net.minecraft.world.phys.AABB(p).m_82400_(1));
        assertEquals(1, drops.size());
        ItemEntity drop = drops.get(0);
        assertEquals(EonOreContent.JIRAN_COAL, drop.m_32055_().m_41720_());
        // After 121 ticks the same ItemEntity must hold Items.f_42413_, so the stack changes in
        // place rather than being replaced by a new entity.
        ticks(121);
        assertEquals(Items.f_42413_, drop.m_32055_().m_41720_());
        level().m_45976_(ItemEntity.class, new net.minecraft.world.phys.AABB(p).m_82400_(3)).forEach(Entity::m_146870_);
    }

    @Test
    void j24SpikeItemExtendsAHangingSpikeThatFallsWhenCut() {
        BlockPos stone = at(160, 80, 100), tip = stone.m_7495_();
        set(stone, ModBlocks.JIRAN_STONE.get());
        // A spike hanging DOWN from the stone, one block long.
        level().m_46597_(tip, JiranSpikeBlock.eonDefault(JiranSpikeBlock.Dir.DOWN));
        ItemStack spikes = new ItemStack(EonSpikeContent.spikeItem(), 2);
        // Gives the player two spikes so that one is still left after the use below.
        player().m_8061_(EquipmentSlot.MAINHAND, spikes);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(tip), Direction.DOWN, tip, false);
        // Uses the spike item on the tip's downward face, through the item's use-on hook.
        spikes.m_41720_().m_6225_(new UseOnContext(player(), InteractionHand.MAIN_HAND, hit));
        assertEquals(JiranSpikeBlock.Part.FRUSTUM, level().m_8055_(tip).m_61143_(JiranSpikeBlock.PART));
        // The old tip has become FRUSTUM and a new TIP sits below it, so the hanging spike grew by
        // one block.
        assertEquals(JiranSpikeBlock.Part.TIP, level().m_8055_(tip.m_7495_()).m_61143_(JiranSpikeBlock.PART));
        level().m_46961_(tip, false); // cutting the upper part drops the rest as a falling spike
        assertTrue(level().m_8055_(tip.m_7495_()).m_60795_());
        // Exactly one falling spike entity must be found within two blocks of the cut.
        assertEquals(1, level().m_45976_(EonSpikeFallingEntity.class, new net.minecraft.world.phys.AABB(tip).m_82400_(2)).size());
        player().m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // The removal box is wider (4) than the assert box, so a falling spike that has moved
        // still gets removed.
        level().m_45976_(EonSpikeFallingEntity.class, new net.minecraft.world.phys.AABB(tip).m_82400_(4)).forEach(Entity::m_146870_);
        clear(stone, stone);
    }

    @Test
    void j24SpikeNextToATorchSmokesThenCollapses() {
        // The spike stands on the ground block and the torch is one block east of it.
        BlockPos ground = at(165, 63, 100), spike = ground.m_7494_(), torch = spike.m_7918_(1, 0, 0);
        set(at(165, 70, 100), Blocks.f_50069_); // a roof: only the torch lights the spike
        set(ground, ModBlocks.JIRAN_STONE.get());
        level().m_46597_(spike, JiranSpikeBlock.eonDefault(JiranSpikeBlock.Dir.UP));
        set(torch, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("torch")));
        // Checks the light level at the spike (13) before the random tick, so a smoking failure is
        // not caused by the setup.
        assertEquals(13, level().m_46803_(spike));
        BlockState s = level().m_8055_(spike);
        s.m_60734_().m_213898_(s, level(), spike, level().f_46441_); // the random tick
        assertTrue(level().m_8055_(spike).m_61143_(JiranSpikeBlock.SMOKING));
        // After 201 more ticks the smoking spike must be gone.
        ticks(201);
        assertTrue(level().m_8055_(spike).m_60795_());
        // The box spans from the ground up to the roof at y 70 and out to the torch column at x
        // 166.
        clear(ground, at(166, 70, 100));
    }

    @Test
    void j25SplatInfectsWhatWalksInAndCoversTheGround() {
        BlockPos ground = at(170, 63, 100), p = ground.m_7494_();
        set(ground, ModBlocks.JIRAN_DIRT.get());
        // The splat variant comes from the level's random source, so which ground splat is tested
        // can vary between runs.
        level().m_46597_(p, JiranSplatContent.eonPickGround(level().f_46441_));
        Zombie z = zombie(170.5, 64, 100.5);
        BlockState s = level().m_8055_(p);
        // Calls the splat's entityInside hook directly, so the zombie does not have to walk into
        // it.
        s.m_60734_().m_7892_(s, level(), p, z);
        assertTrue(z.m_21023_(ModEffects.VOID_INFECTION.get()));
        z.m_146870_();
        for (int i = 0; i < 3000 && !level().m_8055_(p).m_60795_(); i++) Host.MAIN.tick(); // its scheduled ticks cover the ground and remove the splat
        assertTrue(level().m_8055_(p).m_60795_());
        clear(ground, p);
    }

    @Test
    void j26VoidAnvilRenamesRepairsExtractsAndOpensTheGrindPage() {
        BlockPos p = at(180, 64, 100);
        set(at(180, 63, 100), Blocks.f_50069_);
        set(p, VoidAnvilContent.block());
        ServerPlayer pl = player();
        // Saves the player's levels and sets them to 100 so every cost in this test can be paid.
        // The saved value is restored at the end.
        int levels = pl.f_36078_;
        pl.f_36078_ = 100;
        BlockState s = level().m_8055_(p);
        // Calls the anvil's use hook. It must open a VoidAnvilMenu on the server and a
        // VoidAnvilScreen on the client.
        s.m_60734_().m_6227_(s, level(), p, pl, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false));
        VoidAnvilMenu menu = (VoidAnvilMenu) pl.f_36096_;
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof VoidAnvilScreen);
        ItemStack worn = new ItemStack(Items.f_42383_), other = new ItemStack(Items.f_42383_);
        // Two stacks of the same item with damage 200 and 100. Combining them gives a result with
        // damage below 100.
        worn.m_41721_(200);
        other.m_41721_(100);
        menu.m_38853_(0).m_5852_(worn);
        menu.m_38853_(1).m_5852_(other);
        Host.MAIN.tick(); // the screen's name box takes the item's name first, as a new input resets it
        // Sends the new name through the mod's network channel, as the client screen would.
        ModNetwork.CHANNEL.sendToServer(new VoidAnvilNamePacket("Edge"));
        Host.MAIN.tick();
        ItemStack result = menu.m_38853_(2).m_7993_();
        assertEquals("Edge", result.m_41786_().getString());
        assertTrue(result.m_41773_() < 100);
        // Quick-moves the result out of slot 2. This uses up input slot 0.
        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, pl);
        assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
        // Repair by material: each iron ingot mends a quarter of the worn iron sword.
        worn = new ItemStack(Items.f_42383_);
        worn.m_41721_(200);
        menu.m_38853_(0).m_5852_(worn);
        menu.m_38853_(1).m_5852_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("iron_ingot")), 2));
        // Two ingots at 62 damage each: 200 - 124 = 76.
        assertEquals(200 - 2 * 62, menu.m_38853_(2).m_7993_().m_41773_());
        // Fortune and silk touch conflict: the books give no result.
        ItemStack fortune = new ItemStack(Items.f_42690_), silk = new ItemStack(Items.f_42690_);
        EnchantedBookItem.m_41153_(fortune, new EnchantmentInstance(Enchantments.f_44987_, 1));
        EnchantedBookItem.m_41153_(silk, new EnchantmentInstance(Enchantments.f_44985_, 1));
        menu.m_38853_(0).m_5852_(fortune);
        menu.m_38853_(1).m_5852_(silk);
        assertTrue(menu.m_38853_(2).m_7993_().m_41619_());
        // Lapis extraction: the first enchantment goes to a book.
        ItemStack ench = new ItemStack(Items.f_42383_);
        ench.m_41663_(Enchantments.f_44987_, 2);
        menu.m_38853_(0).m_5852_(ench);
        // Sixteen of Items.f_42534_ in the second input. The result in slot 2 has no enchantments.
        menu.m_38853_(1).m_5852_(new ItemStack(Items.f_42534_, 16));
        assertTrue(EnchantmentHelper.m_44831_(menu.m_38853_(2).m_7993_()).isEmpty());
        menu.m_150399_(2, 0, ClickType.QUICK_MOVE, pl);
        // After taking the result, the inventory must hold an item of the same kind as the books
        // used above.
        assertTrue(pl.m_150109_().f_35974_.stream().anyMatch(i -> i.m_150930_(Items.f_42690_)));
        // Presses the menu button with id EON_PAGE_GRIND. After one tick the server menu and the
        // client screen must both have changed.
        menu.m_6366_(pl, VoidAnvilMenu.EON_PAGE_GRIND);
        Host.MAIN.tick();
        assertTrue(pl.f_36096_ instanceof VoidGrindMenu);
        assertTrue(Minecraft.m_91087_().f_91080_ instanceof VoidGrindScreen);
        ItemStack ench2 = new ItemStack(Items.f_42383_);
        ench2.m_41663_(Enchantments.f_44987_, 1);
        pl.f_36096_.m_38853_(0).m_5852_(ench2);
        assertTrue(EnchantmentHelper.m_44831_(pl.f_36096_.m_38853_(2).m_7993_()).isEmpty());
        // The grind result has no enchantments but is not empty.
        assertFalse(pl.f_36096_.m_38853_(2).m_7993_().m_41619_());
        Minecraft.m_91087_().f_91074_.m_6915_();
        // Removing the support drops the anvil as a falling block that lands again.
        set(at(180, 60, 100), Blocks.f_50069_);
        // Stone at y 60 is where the anvil should land. The zombie stands one block east of the
        // landing spot, at y 61.
        Zombie z = zombie(181.5, 61, 100.5);
        level().m_46961_(at(180, 63, 100), false);
        ticks(8);
        // After 8 ticks the anvil rests at y 61, on the stone at y 60.
        assertTrue(level().m_8055_(at(180, 61, 100)).m_60713_(VoidAnvilContent.block()));
        assertTrue(z.m_21223_() < z.m_21233_());
        z.m_146870_();
        // Puts back the saved levels, sets the open menu back to f_36095_, and clears every
        // inventory slot holding either item kind this test created.
        pl.f_36078_ = levels;
        pl.f_36096_ = pl.f_36095_;
        for (int i = 0; i < pl.m_150109_().m_6643_(); i++) {
            ItemStack it = pl.m_150109_().m_8020_(i);
            if (it.m_150930_(Items.f_42383_) || it.m_150930_(Items.f_42690_)) pl.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
        clear(at(180, 60, 100), p);
    }

    @Test
    void j26AnvilAndGrindScreensWorkFromTheirSlotsNameBoxAndTab() {
        BlockPos p = at(190, 64, 100);
        set(at(190, 63, 100), Blocks.f_50069_);
        set(p, VoidAnvilContent.block());
        ServerPlayer pl = player();
        int levels = pl.f_36078_;
        // Zero levels, so taking the result must fail until the levels are raised later.
        pl.f_36078_ = 0;
        ItemStack worn = new ItemStack(Items.f_42383_), other = new ItemStack(Items.f_42383_);
        worn.m_41721_(200);
        other.m_41721_(100);
        // Puts both swords into hotbar slots 0 and 1, so they can be moved into the menu through
        // the screen.
        pl.m_150109_().m_6836_(0, worn);
        pl.m_150109_().m_6836_(1, other);
        BlockState s = level().m_8055_(p);
        s.m_60734_().m_6227_(s, level(), p, pl, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false));
        VoidAnvilMenu menu = (VoidAnvilMenu) pl.f_36096_;
        VoidAnvilScreen screen = (VoidAnvilScreen) Minecraft.m_91087_().f_91080_;
        VoidAnvilMenu shown = screen.m_6262_();
        assertNotSame(menu, shown); // the client's own menu, built from the position the server wrote
        assertSame(shown, Minecraft.m_91087_().f_91074_.f_36096_);
        // Hotbar slots 0 and 1 are menu slots 30 and 31; the server's menu moves the sword and the screen shows it.
        shiftClick(screen, 30);
        assertTrue(shown.m_38853_(0).m_7993_().m_150930_(Items.f_42383_));
        assertTrue(shown.m_38853_(30).m_7993_().m_41619_());
        Host.MAIN.tick(); // the ticked screen's name box takes the item's name and becomes editable
        "Edge".chars().forEach(c -> screen.m_5534_((char) c, 0));
        Host.MAIN.tick();
        // The box already held the item's name, so the typed text is appended. That is why only
        // the end of the name is checked.
        assertTrue(menu.m_38853_(2).m_7993_().m_41786_().getString().endsWith("Edge"));
        // A rename alone costs 1 level, as the cost label reads it from the client menu.
        assertEquals(1, shown.eonCost()); // what the cost label reads
        shiftClick(screen, 2); // with 0 levels the result can't be taken
        assertTrue(shown.m_38853_(0).m_6657_());
        assertTrue(menu.m_38853_(2).m_6657_());
        // Moves the second sword into input 1. The cost rises above 1, and client and server must
        // agree on both cost and result.
        shiftClick(screen, 31);
        Host.MAIN.tick();
        assertTrue(shown.m_38853_(1).m_6657_());
        assertTrue(menu.eonCost() > 1);
        assertEquals(menu.eonCost(), shown.eonCost());
        assertTrue(ItemStack.m_41728_(menu.m_38853_(2).m_7993_(), shown.m_38853_(2).m_7993_()));
        pl.f_36078_ = 100;
        int cost = menu.eonCost();
        shiftClick(screen, 2);
        // Exactly the shown cost is taken from the 100 levels.
        assertEquals(100 - cost, pl.f_36078_);
        assertTrue(shown.m_38853_(0).m_7993_().m_41619_());
        // A new item: the box takes its name, so the rename is dropped.
        pl.m_150109_().m_6836_(2, new ItemStack(Items.f_42388_));
        Host.MAIN.tick();
        // Menu slot 32 is hotbar slot 2, following the 30 and 31 mapping above. Two ticks let the
        // server move the item and sync it back.
        shiftClick(screen, 32);
        Host.MAIN.tick();
        Host.MAIN.tick();
        assertTrue(menu.m_38853_(0).m_7993_().m_150930_(Items.f_42388_));
        // The result has no custom name, so the earlier rename was dropped when the new item
        // arrived.
        assertFalse(menu.m_38853_(2).m_7993_().m_41788_());
        shiftClick(screen, 0);
        // The grind tab opens the grindstone page; its screen shows what the server's grind menu makes.
        screen.m_6375_(screen.getGuiLeft() + 6 + VoidAnvilTabs.EON_TAB_W + 2 + 1, screen.getGuiTop() - VoidAnvilTabs.EON_TAB_H + 3, 0);
        Host.MAIN.tick();
        VoidGrindScreen grind = assertInstanceOf(VoidGrindScreen.class, Minecraft.m_91087_().f_91080_);
        ItemStack ench = new ItemStack(Items.f_42383_);
        ench.m_41663_(Enchantments.f_44987_, 1);
        // Puts the enchanted item straight into the server menu's slot 0. After one tick the
        // client grind screen must show it, with a ground result that has no enchantments.
        pl.f_36096_.m_38853_(0).m_5852_(ench);
        Host.MAIN.tick();
        assertTrue(grind.m_6262_().m_38853_(0).m_7993_().m_41793_());
        ItemStack ground = grind.m_6262_().m_38853_(2).m_7993_();
        assertTrue(ground.m_150930_(Items.f_42383_) && EnchantmentHelper.m_44831_(ground).isEmpty());
        Minecraft.m_91087_().f_91074_.m_6915_();
        // Restores the player's menu and levels, then empties the inventory through m_6211_.
        pl.f_36096_ = pl.f_36095_;
        pl.f_36078_ = levels;
        pl.m_150109_().m_6211_();
        clear(at(190, 63, 100), p);
    }
}
