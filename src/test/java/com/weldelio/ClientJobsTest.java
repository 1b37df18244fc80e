/*
 * Drives the mod's client-side and networking behaviour through one shared booted host, Host.MAIN,
 * whose server, level and player all these tests read and change. A test posts real Forge events,
 * types commands through Host.type or sends messages on ModNetwork.CHANNEL. It then advances the
 * game with Host.MAIN.tick and asserts on registries, the player's curio inventory, client state
 * holders or recorded render calls. The host lives across tests, so tests clear curios, empty the
 * hand, move players back, reset the open menu and restore the world phase after asserting.
 */
package com.weldelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.weldelio.client.ClientRiftState;
import com.weldelio.client.PhantomClientState;
import com.weldelio.client.VoidBleedTint;
import com.weldelio.client.renderer.LostOneBowLayer;
import com.weldelio.client.renderer.LostOneRenderer;
import com.weldelio.client.sky.InfectedSky;
import com.weldelio.curio.CurioCapability;
import com.weldelio.curio.CurioInventory;
import com.weldelio.curio.CurioItems;
import com.weldelio.curio.CurioMenu;
import com.weldelio.curio.OpenCurioMenuPacket;
import com.weldelio.curio.SyncCurioPacket;
import com.weldelio.curio.client.CurioClientSetup;
import com.weldelio.curio.client.CurioScreen;
import com.weldelio.entity.LostOne;
import com.weldelio.item.VoidFangItem;
import com.weldelio.network.*;
import com.weldelio.phantom.PhantomManager;
import com.weldelio.registry.EonLostContent;
import com.weldelio.registry.ModBlocks;
import com.weldelio.registry.ModItems;
import com.weldelio.registry.ZhanlongContent;
import com.weldelio.util.vx.HealthLedger;
import com.weldelio.world.WorldInfectionData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;

/** J48-J53: entities in a level, curios, phantoms, client setup, HUD and tooltips, network. */
class ClientJobsTest {

    /**
     * Checks that each entity type in the echo_of_nothingness namespace can be created and added
     * to the server level, ticked, and removed again. The level must end holding no entity whose
     * UUID was absent before the test started.
     */
    @Test
    void everyModEntityIsAddedTickedAndRemoved() {
        var level = Host.MAIN.server.m_129783_();
        // Snapshot of the UUIDs already present; only entities outside this set count as the
        // test's own and get removed below.
        Set<UUID> before = new HashSet<>();
        level.entityList().forEach(e -> before.add(e.m_20148_()));
        // x is raised before use, so the first entity sits at 1100, the next at 1200, and so on,
        // which keeps the types 100 blocks apart.
        int x = 1000;
        for (var key : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            // Only the mod's own namespace is exercised; every other registered type is skipped.
            if (!key.m_135827_().equals("echo_of_nothingness")) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
            Entity e = type.m_20615_(level);
            e.m_6034_(x += 100, 64, 1000);
            // The registry key is the failure message, so an add that returns false names the type
            // that was refused.
            assertTrue(level.m_7967_(e), key.toString());
        }
        // Three ticks let each new entity run its tick logic at least once before removal starts.
        for (int i = 0; i < 3; i++) Host.MAIN.tick();
        // The giant creeper turns its removal into a 60-tick death fuse (far from the player here); the guarded
        // mobs refuse it until their health ledger is empty.
        for (int i = 0; i < 100 && !level.entityList().stream().allMatch(e -> before.contains(e.m_20148_())); i++) {
            level.entityList().stream().filter(e -> !before.contains(e.m_20148_())).forEach(e -> {
                // The ledger entry is zeroed before the removal call in the same pass, so a
                // guarded mob takes it in this pass instead of refusing.
                if (HealthLedger.has(e.m_20148_())) HealthLedger.setDirect(e.m_20148_(), 0f);
                e.m_146870_();
            });
            Host.MAIN.tick();
        }
        assertTrue(level.entityList().stream().allMatch(e -> before.contains(e.m_20148_())));
    }

    /**
     * With the test curios on, m_21230_ must read 1 and m_21233_ must read 21. After the inventory
     * is cleared and /eoncurio diag runs, m_21233_ must be back at 20, so the bonus must leave
     * with the items.
     */
    @Test
    void curioTestRaisesThePlayersArmorAndMaxHealth() {
        var player = Host.MAIN.player;
        var inv = CurioCapability.get(player);
        inv.clear();
        Host.type("/eoncurio test");
        assertEquals(1, player.m_21230_());
        assertEquals(21, player.m_21233_());
        inv.clear();
        Host.type("/eoncurio diag");
        assertEquals(20, player.m_21233_());
    }

    /**
     * The ring is equipped through the same right-click event the game fires. Both Forge reach
     * attributes must then be exactly 0.5 above the values read beforehand. Taking the baseline
     * first keeps the check independent of any other reach modifiers on the player.
     */
    @Test
    void netheriteRingEquippedByUseAddsBlockAndEntityReach() {
        var player = Host.MAIN.player;
        CurioCapability.get(player).clear();
        double block = player.m_21133_(ForgeMod.BLOCK_REACH.get()), entity = player.m_21133_(ForgeMod.ENTITY_REACH.get());
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(CurioItems.NETHERITE_RING.get()));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)); // the game's right-click
        assertEquals(block + 0.5, player.m_21133_(ForgeMod.BLOCK_REACH.get()), 1e-6);
        assertEquals(entity + 0.5, player.m_21133_(ForgeMod.ENTITY_REACH.get()), 1e-6);
        // Curios and hand are emptied so later tests start from the unmodified reach values.
        CurioCapability.get(player).clear();
        player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    /**
     * Turns on keep-on-death, fills the curio slots and kills the player with Float.MAX_VALUE
     * damage. It then waits for the host to put a respawned player object in place, whose curios
     * must not be empty.
     */
    @Test
    void curiosAreKeptThroughDeathAndRespawnWhenConfigured() {
        // Turned off again in the finally block, so a failed assertion cannot leave the option on
        // for other tests.
        com.weldelio.EchoConfig.CURIO_KEEP_ON_DEATH.set(true);
        try {
            var dead = Host.MAIN.player;
            CurioCapability.get(dead).clear();
            Host.type("/eoncurio test");
            dead.m_6469_(dead.m_269291_().m_287172_(), Float.MAX_VALUE);
            // The host replaces Host.MAIN.player on respawn, so the loop stops once the reference
            // changes; 40 ticks is only the upper bound.
            for (int i = 0; i < 40 && Host.MAIN.player == dead; i++) Host.MAIN.tick();
            // A different object with the same UUID separates a real respawn from the same player
            // simply staying alive.
            assertNotSame(dead, Host.MAIN.player);
            assertEquals(dead.m_20148_(), Host.MAIN.player.m_20148_());
            assertFalse(CurioCapability.get(Host.MAIN.player).isEmpty());
            CurioCapability.get(Host.MAIN.player).clear();
        } finally {
            com.weldelio.EchoConfig.CURIO_KEEP_ON_DEATH.set(false);
        }
    }

    /**
     * With two rings in hand, one right-click must move exactly one into the curio inventory. With
     * the mapping in sneak held down, a second right-click must take it off again and leave the
     * inventory empty.
     */
    @Test
    void useEquipsACurioAndSneakUseTakesItOff() {
        var p = Host.MAIN.player;
        var inv = CurioCapability.get(p);
        inv.clear();
        p.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(CurioItems.IRON_RING.get(), 2));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
        assertFalse(inv.isEmpty());
        assertEquals(1, p.m_21205_().m_41613_()); // one of the two rings is worn, one stays in hand
        // Counts are summed over every curio slot, so the ring may land in any slot, but two worn
        // rings would fail.
        assertEquals(1, IntStream.range(0, inv.getSlots()).map(i -> inv.getStackInSlot(i).m_41613_()).sum());
        var sneak = net.minecraft.client.Minecraft.m_91087_().f_91066_.f_92090_;
        // A tick passes between pressing the mapping and posting the click, so the player has
        // taken the pressed state by the time the handler runs.
        sneak.m_7249_(true);
        Host.MAIN.tick();
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND));
        sneak.m_7249_(false);
        Host.MAIN.tick();
        assertTrue(inv.isEmpty());
        // Clears the whole player inventory, including the ring that stayed in hand and the one
        // taken off.
        p.m_150109_().m_6211_();
    }

    /**
     * Spawns a phantom by command and posts the client's attack key event. The client handler must
     * cancel the event, and after one tick the server-side phantom must read 990 hp.
     */
    @Test
    void anAttackOnAPhantomGoesFromTheClientToTheServer() {
        var p = Host.MAIN.player;
        // Kept so both the server player and the client player can be moved back at the end.
        var at = p.m_20182_();
        p.m_6034_(0.5, 200, 0.5); // in open air: a block between the eye and the phantom stops the hit
        Host.type("/eonphantom clear");
        Host.type("/eonphantom spawn");
        for (int i = 0; i < 5; i++) Host.MAIN.tick(); // the client learns of it; the player's swing recharges
        var mc = net.minecraft.client.Minecraft.m_91087_();
        // The client player is moved onto the server player's new position, so both sides agree on
        // where the attack comes from.
        mc.f_91074_.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
        var ev = new InputEvent.InteractionKeyMappingTriggered(0, null, InteractionHand.MAIN_HAND);
        MinecraftForge.EVENT_BUS.post(ev);
        // One tick delivers the attack to the server before the phantom's hp is read.
        Host.MAIN.tick();
        assertTrue(ev.isCanceled());
        // get(0) depends on the earlier clear having left only the phantom spawned here.
        assertEquals(990, PhantomManager.all().get(0).hp, 0.001);
        Host.type("/eonphantom clear");
        Host.MAIN.tick();
        p.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        mc.f_91074_.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
    }

    /**
     * Checks the client registrations one by one: a particle provider for each mod particle type
     * and a screen for each entry of the menu registry. It also needs a render type for the vein
     * block, the curio key mapping, the pull property on the void fang, and a non-empty block
     * colour table. It then opens the curio screen with B and moves a ring by shift-click and by
     * sneak plus right-click.
     */
    @Test
    void clientSetupProvidesForEveryParticleAndMenuAndTheBKeyOpensTheCurioScreen() {
        for (var k : ForgeRegistries.PARTICLE_TYPES.getKeys())
            if (k.m_135827_().equals("echo_of_nothingness")) assertNotNull(ForgeHooksClient.PARTICLE_PROVIDERS.get(ForgeRegistries.PARTICLE_TYPES.getValue(k)), k.toString());
        // Walks every entry of the registry fetched here, not just the mod's, and each one's
        // string is the failure message.
        for (var m : BuiltInRegistries.REGISTRY.getValue(Registries.f_256798_.m_135782_())) assertNotNull(MenuScreens.SCREENS.get(m), m.toString());
        assertNotNull(ItemBlockRenderTypes.TYPES.get(ModBlocks.JIRAN_VEIN.get()));
        assertTrue(ForgeHooksClient.keyMappings.contains(CurioClientSetup.OPEN_CURIO));
        assertTrue(ItemProperties.PROPERTIES.get(ModItems.VOID_FANG.get()).containsKey(new ResourceLocation("pull")));
        assertFalse(ForgeHooksClient.BLOCK_COLORS.isEmpty());
        var mc = net.minecraft.client.Minecraft.m_91087_();
        // A ring in slot 0 before B is pressed gives the server a non-empty curio to write into
        // the data the client builds its menu from.
        CurioCapability.get(Host.MAIN.player).setStackInSlot(0, new ItemStack(CurioItems.IRON_RING.get()));
        // Key B with action 1 is posted straight on the Forge bus; the handler must open the
        // screen on the client and the CurioMenu on the server.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_B, 0, 1));
        CurioScreen screen = assertInstanceOf(CurioScreen.class, mc.f_91080_);
        assertInstanceOf(CurioMenu.class, Host.MAIN.player.f_36096_);
        // The client's menu is its own, built from the curios the server wrote into the open data.
        assertNotSame(Host.MAIN.player.f_36096_, screen.m_6262_());
        // The client copy holds the ring from slot 0, so it was filled from the server's data
        // rather than left empty.
        assertFalse(screen.m_6262_().inventory().getStackInSlot(0).m_41619_());
        // The screen shows what the server's menu holds: the taken-off ring, then one shift-clicked from the hotbar.
        CurioCapability.get(Host.MAIN.player).clear();
        Host.MAIN.player.m_150109_().m_6836_(0, new ItemStack(CurioItems.IRON_RING.get()));
        // One tick carries the server menu's cleared state to the client copy, so its first slot
        // must now be empty.
        Host.MAIN.tick();
        assertFalse(screen.m_6262_().m_38853_(0).m_6657_());
        screen.m_88315_(new GuiGraphics(), 0, 0, 0); // lays the slots out
        // Index CURIO_SLOTS + 27 is where the test expects the hotbar slot holding inventory index
        // 0; after the shift-click it must be empty.
        Host.shiftClick(screen, CurioMenu.CURIO_SLOTS + 27);
        assertTrue(screen.m_6262_().m_38853_(CurioMenu.CURIO_SLOTS + 27).m_7993_().m_41619_());
        // Exactly one curio slot holds an item, so the single ring moved and was not duplicated or
        // lost.
        assertEquals(1, IntStream.range(0, CurioMenu.CURIO_SLOTS).filter(i -> screen.m_6262_().m_38853_(i).m_6657_()).count());
        // With the right button too: the move reaches the server's menu.
        CurioCapability.get(Host.MAIN.player).clear();
        Host.MAIN.player.m_150109_().m_6836_(0, new ItemStack(CurioItems.IRON_RING.get()));
        Host.MAIN.tick();
        var hotbar = screen.m_6262_().m_38853_(CurioMenu.CURIO_SLOTS + 27);
        mc.f_91066_.f_92090_.m_7249_(true);
        // The click lands 8 pixels into the slot from its top-left corner, offset by the screen's
        // GUI origin; button 1 with the sneak mapping down is the right-button path.
        screen.m_6375_(screen.getGuiLeft() + hotbar.f_40220_ + 8, screen.getGuiTop() + hotbar.f_40221_ + 8, 1);
        mc.f_91066_.f_92090_.m_7249_(false);
        // Read from the server player's capability: the click has to reach the server's menu, not
        // just move the item in the client copy.
        assertFalse(CurioCapability.get(Host.MAIN.player).isEmpty());
        CurioCapability.get(Host.MAIN.player).clear();
        // Closes the client container and points f_36096_ back at f_36095_, so later tests do not
        // find the curio menu still open.
        mc.f_91074_.m_6915_();
        Host.MAIN.player.f_36096_ = Host.MAIN.player.f_36095_;
    }

    @Test
    void voidBleedTintReachesTerrainDiagonallyAcrossTheScanAlikeOnEitherSide() {
        // A void block in the middle of a section tints grass two blocks off on both diagonals alike.
        Host.level(); // the host is booted
        var level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        // 1032 = 64·16 + 8 and 72 = 4·16 + 8, so the block sits at local 8, 8, 8 of its section,
        // and offsets of 2 stay inside that section.
        BlockPos v = new BlockPos(1032, 72, 1032);
        level.m_46597_(v, ModBlocks.JIRAN_DIRT.get().m_49966_());
        VoidBleedTint.strengthAt(v); // queues the section, computed on the next client tick
        Host.MAIN.tick();
        // The three probes are two blocks out along different diagonals; equal strength at each
        // shows the spread is the same on either side.
        float near = VoidBleedTint.strengthAt(v.m_7918_(2, 0, 2));
        assertTrue(near > 0);
        assertEquals(near, VoidBleedTint.strengthAt(v.m_7918_(2, 0, -2)));
        assertEquals(near, VoidBleedTint.strengthAt(v.m_7918_(-2, 2, 0)));
        // Puts the state of Blocks.f_50016_ back at the probe position, so the block does not stay
        // in the shared client level.
        level.m_46597_(v, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
    }

    @Test
    void everyGeckoLibRendererFindsTheModelAndAnimationItNames() {
        // GeckoLib throws on the first frame when either file is missing; the game resolves them under assets/.
        var level = Host.level();
        // Keyed by renderer, so a renderer shared by several types is checked once, paired with
        // one animatable to resolve its file names against.
        Map<GeoRenderer<?>, Object> renderers = new HashMap<>();
        // For entity renderers, the animatable is a fresh entity of that type created in the host
        // level.
        ForgeHooksClient.ENTITY_RENDERERS.forEach((type, r) -> { if (r instanceof GeoRenderer<?> g) renderers.put(g, type.m_20615_(level)); });
        // An item can supply a GeoRenderer either as its custom item renderer or as its chest-slot
        // humanoid armour model; both are collected.
        for (Item item : ForgeRegistries.ITEMS) item.initializeClient(ext -> {
            if (ext.getCustomRenderer() instanceof GeoRenderer<?> g) renderers.put(g, item);
            if (ext.getHumanoidArmorModel(Host.MAIN.player, new ItemStack(item), EquipmentSlot.CHEST, null) instanceof GeoRenderer<?> g) renderers.put(g, item);
        });
        var assets = net.minecraft.client.Minecraft.m_91087_().m_91098_();
        renderers.forEach((r, animatable) -> {
            GeoModel model = r.getGeoModel();
            // Both the model file and the animation file must be present in the client's resource
            // manager; the missing file's name is the failure message.
            for (ResourceLocation file : List.of(model.getModelResource((GeoAnimatable) animatable), model.getAnimationResource((GeoAnimatable) animatable)))
                assertTrue(assets.m_213713_(file).isPresent(), file.toString());
        });
        // At least one armour renderer must turn up, so the armour branch cannot quietly collect
        // nothing and still pass.
        assertTrue(renderers.keySet().stream().anyMatch(r -> r instanceof GeoArmorRenderer<?>));
    }

    /**
     * A Lost One targets the player from 10 blocks along x and runs three ticks. It is then
     * removed and its bow layer rendered, and the item renderer's last model must be the first
     * pulling stage of the bow.
     */
    @Test
    void aLostOnePullingItsBowDrawsThePullingStage() {
        var level = Host.level();
        var player = Host.MAIN.player;
        LostOne lost = EonLostContent.TYPE.m_20615_(level);
        lost.m_6034_(player.m_20185_() + 10, player.m_20186_(), player.m_20189_());
        level.m_7967_(lost);
        lost.m_6710_(player); // out of sword reach, within bow range: the bow comes out and the pull rises
        Host.ticks(3);
        lost.m_146870_();
        // Vanilla bow models pick pulling_0 for a pull below 0.65, so this range must map to the
        // model fetched further down.
        assertTrue(lost.eonBowOut() && lost.eonBowPull() > 0.001F && lost.eonBowPull() < 0.65F);
        var layer = new LostOneBowLayer((LostOneRenderer) ForgeHooksClient.ENTITY_RENDERERS.get(EonLostContent.TYPE));
        var pose = new PoseStack();
        // renderForBone is called with a bone built from the given name and null buffers, then
        // render; lastModel is read only after both.
        layer.renderForBone(pose, lost, new GeoBone(null, "\u7a7a\u9aa8\u9abc\u5de6\u624b"), null, null, null, 0, 0, 0);
        layer.render(pose, lost, null, null, null, null, 0, 0, 0);
        var mc = net.minecraft.client.Minecraft.m_91087_();
        var pulling = mc.m_91304_().getModel(new ResourceLocation("minecraft", "item/bow_pulling_0"));
        // The pulling model must differ from what m_119409_ returns, so the lookup found a real
        // entry and the final check is not just two equal fallbacks.
        assertNotSame(mc.m_91304_().m_119409_(), pulling);
        assertSame(pulling, mc.m_91291_().lastModel);
    }

    /**
     * Builds a RegisterShadersEvent on the client resource manager and posts it on the mod event
     * bus. Exactly one shader must be registered, which needs the sky shader's files to load from
     * the game's resources.
     */
    @Test
    void theInfectedSkyShaderLoadsFromTheGamesResources() {
        Host.level(); // the host is booted: the mod's listeners are on the mod bus
        var event = new RegisterShadersEvent(net.minecraft.client.Minecraft.m_91087_().m_91098_());
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        assertEquals(1, event.shaders.size());
    }

    /**
     * Sets world phase 6, dresses the client player in the Zhanlong set and sends a flight meter
     * value of 150. It records what the HUD draws while the render event posts. It then checks
     * that the infected sky has positive strength and that the tome's tooltip name is replaced,
     * and restores the phase.
     */
    @Test
    void hudSkyAndTooltipsShowWhatTheModComputes() {
        // Kept so the last command can put the world back at the phase it had.
        int phase = WorldInfectionData.get(Host.MAIN.server).getPhase();
        Host.type("/eon_vution setphase 6");
        // The client wears the Zhanlong set and is told its flight meter is at half.
        var local = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        List<Item> set = List.of(ZhanlongContent.HELMET.get(), ZhanlongContent.CHEST.get(), ZhanlongContent.LEGS.get(), ZhanlongContent.BOOTS.get());
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < 4; i++) local.m_8061_(slots[i], new ItemStack(set.get(i)));
        ModNetwork.sendTo(Host.MAIN.player, new ZhanlongFlightPacket(150, false));
        List<String> drawn = new ArrayList<>();
        // The GuiGraphics subclass records each drawn text and each fill's height, y2 - y1,
        // instead of drawing, so the HUD output can be compared as strings.
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(new Window(), new GuiGraphics() {
            @Override public void m_280653_(Font font, Component text, int x, int y, int color) { drawn.add(text.getString()); }
            @Override public void m_280509_(int x1, int y1, int x2, int y2, int color) { drawn.add("fill " + (y2 - y1)); }
        }));
        // The phase line must carry the number set by the command above, 6; the whole recorded
        // list is the failure message.
        assertTrue(drawn.contains("世界污染 · 阶段 6"), drawn.toString());
        assertTrue(drawn.contains("fill 48"), drawn.toString()); // half of the 96-pixel meter
        // Armour removed and the meter sent back to 0, so no HUD state carries into other tests.
        for (EquipmentSlot slot : slots) local.m_8061_(slot, ItemStack.f_41583_);
        ModNetwork.sendTo(Host.MAIN.player, new ZhanlongFlightPacket(0, false));
        Host.MAIN.tick();
        // After a tick at phase 6, the client sky must report a strength above zero for the
        // argument 1.
        assertTrue(InfectedSky.strength(net.minecraft.client.Minecraft.m_91087_().f_91073_, 1) > 0);
        // The list starts with a placeholder name at index 0, which the tooltip handler must
        // replace.
        List<Component> tip = new ArrayList<>(List.of(Component.m_237113_("name")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(ModItems.TOME_OF_NIHILITY.get()), Host.MAIN.player, tip));
        assertEquals("虚 无 之 册", tip.get(0).getString());
        Host.type("/eon_vution setphase " + phase);
    }

    /**
     * Sends each of the twelve message types once. It checks the effect where a message has one
     * here: infection phase, rift warning seconds, curio sync adding and clearing, phantom entry,
     * the void fang setting and opening the curio menu. The rest must only pass through the
     * channel.
     */
    @Test
    void eachOfTheTwelveMessagesReachesItsHandler() {
        var ch = ModNetwork.CHANNEL;
        var p = Host.MAIN.player;
        var local = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        // Bound to the server player; each assertion follows its send with no tick, so delivery
        // has to be done by the time send returns.
        var to = PacketDistributor.PLAYER.with(() -> p);
        ch.send(to, new ModNetwork.SyncInfectionPacket(7, 1, 2));
        assertEquals(7, ClientInfectionState.getPhase());
        ModNetwork.syncTo(p);
        ch.send(to, new ModNetwork.RiftHudPacket(ClientRiftState.MODE_WARNING, 42, 0));
        assertEquals(42, ClientRiftState.warningSeconds());
        // MODE_CLEAR resets the rift HUD after the warning check.
        ch.send(to, new ModNetwork.RiftHudPacket(ClientRiftState.MODE_CLEAR, 0, 0));
        CurioInventory curios = new CurioInventory();
        curios.setStackInSlot(0, new ItemStack(CurioItems.IRON_RING.get()));
        ch.send(to, new SyncCurioPacket(curios.serializeNBT()));
        assertFalse(CurioCapability.get(local).getStackInSlot(0).m_41619_());
        // An empty inventory, serialised and sent, must clear slot 0 on the client, so a sync
        // replaces the contents rather than merging.
        ch.send(to, new SyncCurioPacket(new CurioInventory().serializeNBT()));
        assertTrue(CurioCapability.get(local).getStackInSlot(0).m_41619_());
        UUID id = UUID.randomUUID();
        ch.send(to, new PhantomSyncPacket(id, 0, 0, 0, 0, 5, 5, false));
        assertTrue(PhantomClientState.all().containsKey(id));
        ch.send(to, new PhantomSyncPacket(id, 0, 0, 0, 0, 5, 5, true));
        ItemStack fang = new ItemStack(ModItems.VOID_FANG.get());
        p.m_150109_().m_6836_(0, fang);
        // auto is the opposite of the fang's current setting, so the assertion fails if the
        // message is ignored, whatever the starting value.
        boolean auto = !VoidFangItem.autoEnabled(fang);
        // Index 0 is the inventory slot the fang was placed in; the tracking value is sent
        // unchanged.
        ch.sendToServer(new VoidFangConfigPacket(0, auto, VoidFangItem.tracking(fang)));
        assertEquals(auto, VoidFangItem.autoEnabled(fang));
        p.m_150109_().m_6836_(0, ItemStack.f_41583_);
        // The rest change nothing here (no phantom, anvil or armour; effects only drawn), but must pass the channel.
        for (Object m : List.of(new ZhanlongFlightPacket(10, false), new VoidChainLinePacket(0, 0, 0, 1, 1, 1), new SkycleaverBeamPacket(List.of(Vec3.f_82478_))))
            ch.send(to, m);
        for (Object m : List.of(new PhantomAttackPacket(id, false), new ZhanlongFlightRequestPacket(), new VoidAnvilNamePacket("x"))) ch.sendToServer(m);
        // The message carries no data; the server must open a CurioMenu for the sending player.
        ch.sendToServer(OpenCurioMenuPacket.INSTANCE);
        assertInstanceOf(CurioMenu.class, p.f_36096_);
        // The open menu is pointed back at the inventory menu and the client container is closed,
        // so later tests start with no curio menu open.
        p.f_36096_ = p.f_36095_;
        net.minecraft.client.Minecraft.m_91087_().f_91074_.m_6915_();
    }
}
