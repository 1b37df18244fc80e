/*
 * Uses each mod item through the same hooks the game calls, acting on the host's server player P
 * and sometimes on the client's local player, with keys pressed through the client key and event
 * path. Before each test a snapshot records the world's entities and P's effect types and
 * position. After each test restore removes added entities and new effects, empties both players'
 * inventories, releases the sneak key, closes any screen and ticks once, because all tests share
 * one booted world. Most tests call an item hook, tick the host a set number of times, then check
 * entities through present(), P's effects or the stack's state.
 */
package com.weldelio;

import static com.weldelio.Host.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weldelio.client.TomeBlinkProperty;
import com.weldelio.client.VoidFangKeybinds;
import com.weldelio.client.ZhanlongKeys;
import com.weldelio.client.screen.TestPanelScreen;
import com.weldelio.client.screen.VoidFangPanelScreen;
import com.weldelio.combat.EonHeavyPress;
import com.weldelio.combat.SkycleaverLift;
import com.weldelio.combat.VoidCreature;
import com.weldelio.entity.HolyGrenadeEntity;
import com.weldelio.entity.JiranCreeper;
import com.weldelio.entity.SolitudeWinter;
import com.weldelio.entity.VoidFangArrow;
import com.weldelio.item.VoidFangItem;
import com.weldelio.registry.EonSpikeContent;
import com.weldelio.registry.EonToolContent;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.ModItems;
import com.weldelio.registry.ZhanlongContent;
import com.weldelio.world.WorldInfectionData;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J27-J35: each item used through its own hooks by the host's player, keys pressed through the client key path. */
class ItemJobsTest {
    /**
     * Static, so every test acts on the same server player and relies on restore to undo changes.
     */
    private static final ServerPlayer P = Host.MAIN.player;
    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * Entities present before the test; restore removes any entity not in this list.
     */
    private List<Entity> entitiesBefore;
    /**
     * Effect types present before the test, used by restore to strip only the ones a test added.
     */
    private Set<MobEffect> effectsBefore;
    /**
     * Position before the test; restore moves P back here, undoing the scepter test's far move.
     */
    private Vec3 home;

    @BeforeEach
    void snapshot() {
        // Restore compares against this list with contains, so entities that existed before a test
        // are left alone.
        entitiesBefore = level().entityList();
        home = P.m_20182_();
        effectsBefore = new HashSet<>();
        // Types rather than instances are kept, so an effect that was present already is not
        // removed just because a test changed its level or duration.
        P.m_21220_().forEach(e -> effectsBefore.add(e.m_19544_()));
    }

    /** What a test adds to the shared world and player is taken away again (effects as from a creative player: the mod keeps its own otherwise). */
    @AfterEach
    void restore() {
        for (Entity e : level().entityList()) if (!entitiesBefore.contains(e)) e.m_146870_();
        // The flag is raised only while the removal loop runs and is lowered right after, so later
        // tests see the player as before.
        P.m_150110_().f_35937_ = true;
        for (MobEffectInstance e : new ArrayList<>(P.m_21220_())) if (!effectsBefore.contains(e.m_19544_())) P.m_21195_(e.m_19544_());
        P.m_150110_().f_35937_ = false;
        // Both the server and the local player are emptied, since several tests equip or fill each
        // side separately.
        for (Player p : List.of(P, local())) { p.m_150109_().m_6211_(); p.m_5810_(); }
        // Undoes the m_6853_(true) set by the Zhanlong test.
        P.m_6853_(false);
        P.m_6034_(home.x, home.y, home.z);
        MC.f_91066_.f_92090_.m_7249_(false);
        // Closes whatever screen a test opened, such as the test panel, the inventory or the void
        // fang panel.
        MC.m_91152_(null);
        // One tick lets the removals and moves settle before the next snapshot.
        Host.MAIN.tick();
    }

    private static LocalPlayer local() { return MC.f_91074_; }

    /** Right-click with the stack in the main hand, as the game calls the item's use hook. */
    private static void use(Player p, ItemStack stack) {
        // The stack is put in the main hand before the hook runs, so hooks that read the held item
        // see this same stack; the hook's returned stack is dropped here.
        p.m_8061_(EquipmentSlot.MAINHAND, stack);
        stack.m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
    }

    /**
     * Like Host.type but with no tick and no echo; System.out is put back in finally even when r
     * throws.
     */
    private static String printed(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try { r.run(); } finally { System.setOut(old); }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static <T extends Entity> List<T> present(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Skips entities flagged removed, the same check the tests use to see that an entity has
        // gone.
        for (Entity e : level().entityList()) if (type.isInstance(e) && !e.m_213877_()) out.add(type.cast(e));
        return out;
    }

    private static <T extends LivingEntity> T spawn(net.minecraft.world.entity.EntityType<T> type, double dx) {
        T e = type.m_20615_(level());
        // Places the creature dx blocks along x from the player, at the player's height.
        e.m_6034_(P.m_20185_() + dx, P.m_20186_(), P.m_20189_());
        level().m_7967_(e);
        return e;
    }

    @Test
    void weirdBooksStartTheInfectionAndHandOverTheTome() {
        WorldInfectionData data = WorldInfectionData.get(Host.MAIN.server);
        int phase = data.getPhase();
        // Phase -1 is set so that using the book must start the infection at phase 0; the saved
        // phase is put back at the end.
        data.setPhase(-1);
        assertTrue(printed(() -> use(P, new ItemStack(ModItems.WEIRD_BOOKS.get()))).contains("has made the advancement"));
        assertEquals(0, data.getPhase());
        assertTrue(P.m_21023_(MobEffects.f_19610_));
        // Searches the 36 main inventory slots for the tome.
        assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> P.m_150109_().m_8020_(i).m_150930_(ModItems.TOME_OF_NIHILITY.get())));
        // The last copy in an empty inventory: its hand slot is the first free one once the book is used up.
        P.m_150109_().m_6211_();
        ItemStack book = new ItemStack(ModItems.WEIRD_BOOKS.get());
        P.m_8061_(EquipmentSlot.MAINHAND, book);
        // The hook is called directly so its returned stack can be written back into the hand, as
        // the next line does; the tome must still land in one of the 36 slots.
        ItemStack result = book.m_41720_().m_7203_(level(), P, InteractionHand.MAIN_HAND).m_19095_();
        P.m_8061_(EquipmentSlot.MAINHAND, result.m_41619_() ? ItemStack.f_41583_ : result); // as the game's item use hands the result back
        assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> P.m_150109_().m_8020_(i).m_150930_(ModItems.TOME_OF_NIHILITY.get())));
        data.setPhase(phase);
        // Sends the restored phase to clients so the client side agrees with the server again.
        com.weldelio.network.ModNetwork.syncToAll(Host.MAIN.server);
    }

    @Test
    void tomePrintsItsChaptersAndSneakUseOpensTheTestPanel() {
        // A plain use prints the tome's chapter text.
        assertTrue(printed(() -> use(P, new ItemStack(ModItems.TOME_OF_NIHILITY.get()))).contains("第一章"));
        MC.f_91066_.f_92090_.m_7249_(true); // the sneak key, held through a tick
        Host.MAIN.tick();
        // While sneaking, the same use on the server prints no chapters.
        assertFalse(printed(() -> use(P, new ItemStack(ModItems.TOME_OF_NIHILITY.get()))).contains("第一章"));
        // The sneaking use on the local player opens the test panel on the client.
        use(local(), new ItemStack(ModItems.TOME_OF_NIHILITY.get()));
        assertInstanceOf(TestPanelScreen.class, MC.f_91080_);
    }

    @Test
    void tomeIconBlinksAsTheClientLevelsTimeMoves() {
        ItemStack tome = new ItemStack(ModItems.TOME_OF_NIHILITY.get());
        var blink = ItemProperties.PROPERTIES.get(tome.m_41720_()).get(TomeBlinkProperty.PROPERTY_ID);
        Set<Float> frames = new HashSet<>();
        for (int i = 0; i < 200; i++) { // a blink comes at least every 192 ticks
            Host.MAIN.tick();
            // Samples the blink property each tick with the client level; more than one distinct
            // value shows the icon changed over time.
            frames.add(blink.m_141951_(tome, MC.f_91073_, local(), 0));
        }
        assertTrue(frames.size() > 1, frames.toString());
    }

    @Test
    void evolutionWandAdvancesALowCreature() {
        JiranCreeper creeper = spawn(ModEntities.JIRAN_CREEPER.get(), 30); // the giant it becomes bursts when removed: out of the player's reach
        ItemStack wand = new ItemStack(ModItems.EVOLUTION_WAND.get());
        P.m_8061_(EquipmentSlot.MAINHAND, wand);
        // Using the wand on the creeper must remove it and leave some other void creature in its
        // place.
        wand.m_41720_().m_6880_(wand, P, creeper, InteractionHand.MAIN_HAND);
        assertTrue(creeper.m_213877_());
        assertTrue(present(LivingEntity.class).stream().anyMatch(e -> VoidCreature.isVoid(e) && !(e instanceof JiranCreeper)));
    }

    @Test
    void holyHandGrenadeIsThrownOnReleaseAndBlessesTheThrowerOnImpact() {
        // A zombie is placed 3 blocks ahead along the player's look direction, in the grenade's
        // path.
        Vec3 at = P.m_20182_().m_82549_(P.m_20154_().m_82490_(3));
        LivingEntity zombie = net.minecraft.world.entity.EntityType.f_20501_.m_20615_(level());
        zombie.m_6034_(at.x, at.y, at.z);
        level().m_7967_(zombie);
        ItemStack grenades = new ItemStack(ModItems.HOLY_HAND_GRENADE.get(), 2);
        use(P, grenades);
        // The remaining use time is the full duration minus 35, so this is a release after holding
        // for 35 ticks.
        grenades.m_41720_().m_5551_(grenades, level(), P, grenades.m_41779_() - 35);
        // Of the two grenades, one is used by the throw.
        assertEquals(1, grenades.m_41613_());
        assertEquals(1, present(HolyGrenadeEntity.class).size());
        // Within 3 ticks the grenade hits and is gone, the zombie is dead and the thrower gains
        // Bathing in Light.
        for (int i = 0; i < 3; i++) Host.MAIN.tick();
        assertTrue(present(HolyGrenadeEntity.class).isEmpty());
        assertFalse(zombie.m_6084_());
        assertTrue(P.m_21023_(ModEffects.BATHING_IN_LIGHT.get()));
    }

    @Test
    void voidFangAutoFiresAtFullDrawBuildsComboAndShowsItInItsTooltip() {
        ItemStack bow = new ItemStack(ModItems.VOID_FANG.get());
        // Arrows in slot 9 supply the bow's ammunition.
        P.m_150109_().m_6836_(9, new ItemStack(Items.f_42412_, 64));
        use(P, bow);
        // Holding for FULL_DRAW_TICKS + 1 ticks reaches full draw, which fires one arrow on its
        // own.
        for (int i = 0; i <= VoidFangItem.FULL_DRAW_TICKS; i++) Host.MAIN.tick();
        assertEquals(1, present(VoidFangArrow.class).size());
        bow.m_41720_().m_5551_(bow, level(), P, P.m_21212_()); // the release after an auto shot fires nothing more
        assertEquals(1, present(VoidFangArrow.class).size());
        // One shot adds exactly one combo step.
        assertEquals(VoidFangItem.COMBO_STEP_PERCENT, VoidFangItem.comboPercent(bow));
        List<Component> lines = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(bow, local(), lines));
        // The tooltip must show the combo line with 15, the value the test expects one step to
        // show.
        assertTrue(lines.stream().anyMatch(l -> l.getString().contains("void_fang.combo") && l.getString().contains("15")));
    }

    @Test
    void voidFangTooltipShowsItsDetailWhileShiftIsHeld() {
        // With this key held the tooltip shows its detail lines; restore releases the key
        // afterwards.
        MC.f_91066_.f_92090_.m_7249_(true);
        List<Component> lines = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(ModItems.VOID_FANG.get()), local(), lines));
        assertTrue(lines.stream().anyMatch(l -> l.getString().contains("void_fang.p1")));
    }

    @Test
    void voidFangPanelOpensOnVOverTheFangAndSendsItsConfig() {
        // The panel's key mapping must be registered on the client.
        assertTrue(ForgeHooksClient.keyMappings.contains(VoidFangKeybinds.OPEN_PANEL));
        ItemStack serverFang = new ItemStack(ModItems.VOID_FANG.get());
        P.m_150109_().m_6836_(0, serverFang);
        // The client gets its own copy in slot 0, so the config sent by the panel is checked on
        // the server's stack alone.
        local().m_150109_().m_6836_(0, serverFang.m_41777_());
        InventoryScreen inv = new InventoryScreen(local());
        MC.m_91152_(inv);
        Slot slot = local().f_36095_.f_38839_.get(0);
        // Rendering with the mouse at the centre of slot 0 (corner + 8) makes the screen treat the
        // fang as hovered.
        inv.m_88315_(new GuiGraphics(), inv.getGuiLeft() + slot.f_40220_ + 8, inv.getGuiTop() + slot.f_40221_ + 8, 0);
        // 86 is the key code of V.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(inv, 86, 0));
        VoidFangPanelScreen panel = assertInstanceOf(VoidFangPanelScreen.class, MC.f_91080_);
        // the auto toggle is the first row of the centred 220x150 panel
        panel.m_6375_((panel.f_96543_ - 220) / 2 + 20, (panel.f_96544_ - 150) / 2 + 45, 0);
        // One tick carries the panel's config to the server, which then reads auto firing as
        // disabled on its stack.
        Host.MAIN.tick();
        assertFalse(VoidFangItem.autoEnabled(serverFang));
    }

    @Test
    void drawingTheVoidFangQuickensMovementInput() {
        // Arrows in the local inventory let the client start drawing the bow.
        local().m_150109_().m_6836_(9, new ItemStack(Items.f_42412_, 8));
        use(local(), new ItemStack(ModItems.VOID_FANG.get()));
        local().f_108618_.f_108567_ = 0.2F;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(local(), local().f_108618_));
        // While drawing, a forward input of 0.2 is raised to 0.8, four times as much.
        assertEquals(0.8F, local().f_108618_.f_108567_, 1e-6);
        // Reset so the raised input does not carry into later tests.
        local().f_108618_.f_108567_ = 0F;
    }

    @Test
    void annihilationScepterPurgesLivingThingsAroundAndCoolsDown() {
        P.m_6034_(home.x + 10000, home.y, home.z); // away from what other tests keep in the world
        LivingEntity zombie = spawn(net.minecraft.world.entity.EntityType.f_20501_, 5);
        // The scepter is looked up by its registry id.
        Item scepter = ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("echo_of_nothingness", EonToolContent.EON_SCEPTER_ID));
        use(P, new ItemStack(scepter));
        // The zombie must be dead or removed.
        assertFalse(zombie.m_6084_() && !zombie.m_213877_());
        // Using the scepter puts it on cooldown.
        assertTrue(P.m_36335_().m_41519_(scepter));
    }

    @Test
    void eatingVisceraInfectsAndAddsItsEffects() {
        ItemStack food = new ItemStack(EonSpikeContent.VISCERA_ITEM, 2);
        use(P, food);
        // Ticking for the food's use duration completes the eating.
        for (int i = 0; i < food.m_41779_(); i++) Host.MAIN.tick();
        // Of the two, one is eaten.
        assertEquals(1, food.m_41613_());
        assertTrue(P.m_21023_(ModEffects.VOID_INFECTION.get()));
        assertTrue(P.m_21023_(MobEffects.f_19604_));
    }

    @Test
    void eatingTheLastGoldenAppleGrantsBathingInLight() {
        // A single apple, so eating it is eating the last one and the hand must end up empty.
        ItemStack apple = new ItemStack(Items.f_42436_);
        use(P, apple);
        Host.ticks(apple.m_41779_());
        assertTrue(P.m_21205_().m_41619_());
        assertTrue(P.m_21023_(ModEffects.BATHING_IN_LIGHT.get()));
    }

    @Test
    void zhanlongSetClearsSlownessChargesTheMeterAndFliesOnC() {
        List<Item> set = List.of(ZhanlongContent.HELMET.get(), ZhanlongContent.CHEST.get(), ZhanlongContent.LEGS.get(), ZhanlongContent.BOOTS.get());
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        float maxHealth = P.m_21233_(), health = P.m_21223_();
        // Both players wear the set, so the server passives and the client key path each see it.
        for (int i = 0; i < 4; i++) for (Player p : List.of(P, local())) p.m_8061_(slots[i], new ItemStack(set.get(i)));
        P.m_6853_(true);
        P.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 0));
        // Within 8 ticks the set clears slowness, adds 30 max health and charges the flight meter
        // above 20.
        for (int i = 0; i < 8; i++) Host.MAIN.tick();
        assertFalse(P.m_21023_(MobEffects.f_19597_));
        assertEquals(maxHealth + 30, P.m_21233_(), 1e-4);
        assertTrue(com.weldelio.combat.ZhanlongPassives.flightMeter(P) > 20);
        assertTrue(ForgeHooksClient.keyMappings.contains(ZhanlongKeys.ARMOR_SKILL));
        ZhanlongKeys.ARMOR_SKILL.m_7249_(true);
        // 67 is the key code of C; the mapping is held down while the event is posted and released
        // after one tick.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(67, 0, 1));
        Host.MAIN.tick();
        ZhanlongKeys.ARMOR_SKILL.m_7249_(false);
        assertTrue(P.m_150110_().f_35935_);
        for (EquipmentSlot s : slots) for (Player p : List.of(P, local())) p.m_8061_(s, ItemStack.f_41583_);
        // One tick after the set is removed, flight has stopped and max health is back to its old
        // value.
        Host.MAIN.tick(); // without the set, flight ends
        assertFalse(P.m_150110_().f_35935_);
        assertEquals(maxHealth, P.m_21233_(), 1e-4);
        // Puts back the health saved at the start.
        P.m_21153_(health);
    }

    @Test
    void skycleaverLiftRaisesAMobAndHeavyPressWeighsItDown() {
        JiranCreeper creeper = spawn(ModEntities.JIRAN_CREEPER.get(), 4);
        double y = creeper.m_20186_();
        SkycleaverLift.apply(creeper, 4);
        // Over SkycleaverLift.TICKS ticks a lift of 4 raises the creeper by 4 blocks.
        for (int i = 0; i < SkycleaverLift.TICKS; i++) Host.MAIN.tick();
        assertEquals(y + 4, creeper.m_20186_(), 0.01);
        EonHeavyPress.apply(creeper, 40);
        assertTrue(EonHeavyPress.active(creeper));
        var speed = creeper.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
        // Under heavy press the speed's current value is below its base.
        assertTrue(speed.m_22135_() < speed.m_22115_());
    }

    @Test
    void everySpawnEggOfTheModSpawnsItsCreature() {
        BlockPos ground = new BlockPos(4000, 64, 4000); // far away: some creatures explode when removed
        // Called again with the same arguments at the end, so the storm check depends only on what
        // the eggs did.
        level().m_8606_(0, 0, false, false);
        List<String> failed = new ArrayList<>();
        // The registry values are copied into a list before iterating while spawning.
        for (Item item : new ArrayList<>(ForgeRegistries.ITEMS.getValues())) {
            var id = ForgeRegistries.ITEMS.getKey(item);
            // Only this mod's items whose path ends in _egg are tried.
            if (!id.m_135827_().equals("echo_of_nothingness") || !id.m_135815_().endsWith("_egg")) continue;
            int before = level().entityList().size();
            P.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item));
            try {
                item.m_6225_(new UseOnContext(P, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false)));
                // An egg fails when the entity count does not grow; a thrown exception is recorded
                // with its message, so one failure does not stop the rest.
                if (level().entityList().size() <= before) failed.add(id.m_135815_());
            } catch (RuntimeException e) {
                failed.add(id.m_135815_() + ": " + e);
            }
        }
        // Comparing with an empty list shows every failed egg at once.
        assertEquals(List.of(), failed);
        // Solitude Winter's egg spawn brings its thunderstorm and keeps it.
        assertTrue(level().m_46470_());
        // The spawned Solitude Winter must report m_21532_ as true.
        assertTrue(present(SolitudeWinter.class).get(0).m_21532_());
        level().m_8606_(0, 0, false, false);
    }
}
