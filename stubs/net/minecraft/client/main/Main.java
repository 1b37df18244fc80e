// Stand-in for Minecraft's net.minecraft.client.main.Main: the host that loads the mod and runs it as singleplayer does,
// a client with its integrated server in one process. It does the loader's and the game's part and no more:
// construct the @Mod class, join every @Mod.EventBusSubscriber, fire the registry, setup and client events, load the
// configs, start a world with one operator player on both sides, then run typed lines as that player's commands,
// ticking the server after each, and save the world at the end of input.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.GameRuleCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Main {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static Main instance;

    public final Object mod;
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final MinecraftServer server;
    public ServerPlayer player;
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static void main(String[] args) throws IOException {
        Main host = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) host.type(line);
        host.stop();
    }

    /** The host, booted once per process. */
    public static synchronized Main boot() {
        if (instance == null) instance = new Main();
        return instance;
    }

    private Main() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> modClasses = new ArrayList<>();
        for (Class<?> c : scanModClasses()) {
            if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null) continue;
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            subscribers.add(c);
        }
        if (modClasses.size() != 1) throw new IllegalStateException("Expected one @Mod class, found " + modClasses);
        this.mod = construct(modClasses.get(0));
        ForgeMod.ATTRIBUTES.register(modBus);

        // The loader's part: registries, attributes, spawn placements, capabilities, common and client setup.
        for (Registry<?> r : new ArrayList<>(BuiltInRegistries.REGISTRY.getValues())) modBus.post(new net.minecraftforge.registries.RegisterEvent(r));
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.SUPPLIERS));
        modBus.post(new SpawnPlacementRegisterEvent(new HashMap<>()));
        modBus.post(new RegisterCapabilitiesEvent());
        ModConfig.loadAll();
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        ForgeHooksClient.loadClient(modBus);
        // Each registered tab and the vanilla tabs the mod names get their contents event.
        List<ResourceKey<CreativeModeTab>> tabKeys = new ArrayList<>(List.of(CreativeModeTabs.f_256797_, CreativeModeTabs.f_256731_));
        for (var tab : BuiltInRegistries.REGISTRY.getValue(Registries.f_279569_.m_135782_()).getEntries())
            tabKeys.add(ResourceKey.m_135785_(Registries.f_279569_, tab.getKey().m_135782_()));
        for (ResourceKey<CreativeModeTab> key : tabKeys) modBus.post(new BuildCreativeModeTabContentsEvent(key, new MutableHashedLinkedMap<>()));

        // The game's part: a world with the overworld (the only level the mod asks for) and one operator player.
        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("run/world").toFile());
        ServerLifecycleHooks.setCurrentServer(server);
        ServerLevel overworld = server.createLevel(Level.f_46428_);
        TagLoader.loadAll();
        player = connectedPlayer(overworld);
        server.m_6846_().placeNewPlayer(player);
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = new LocalPlayer(clientLevel, "Dev", new ClientPacketListener(this::fromClient, command -> type("/" + command)));

        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(clientLevel));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        GameRuleCommand.register(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** One typed line: a line starting with / runs as the player's command; then the server ticks once. */
    public void type(String line) {
        if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), 4, server));
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            }
        }
        tick();
    }

    /** One game tick: the client's tick (its events, the open screen, the sneak key) and the integrated server's, after
     *  which the player's open menu sends its changes. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        // The sneak key sets the client player's input and shift-key state, and the server player's as the packet does.
        mc.f_91074_.f_108618_.f_108573_ = mc.f_91066_.f_92090_.m_90857_();
        mc.f_91074_.m_20260_(mc.f_91074_.f_108618_.f_108573_);
        player.m_20260_(mc.f_91074_.m_6144_());
        server.tickServer(() -> true);
        player.f_36096_.m_38946_();
        // The client level's time follows the server's, as the time packets keep it in singleplayer.
        mc.f_91073_.setGameTime(server.m_129783_().m_46467_());
        mc.f_91073_.setDayTime(server.m_129783_().getDayTime());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (player.m_213877_() && player.m_21224_()) respawn();
    }

    private ServerPlayer connectedPlayer(ServerLevel level) {
        ServerPlayer p = new ServerPlayer(server, level, "Dev");
        new ServerGamePacketListenerImpl(p);
        p.f_36095_.setSynchronizer(() -> Minecraft.m_91087_().f_91074_.f_36096_);
        return p;
    }

    /** Once the dead player is gone, it respawns as singleplayer's respawn button does: a new player cloned from it. */
    private void respawn() {
        ServerPlayer old = player;
        player = connectedPlayer(old.m_284548_());
        player.setUUID(old.m_20148_()); // the same profile, so the same UUID
        old.invalidateCaps();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        server.m_6846_().remove(old);
        server.m_6846_().placeNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** A packet the client sends: a menu button click or a slot click reaches the player's open menu. */
    private void fromClient(Packet<?> packet) {
        if (packet instanceof ServerboundContainerButtonClickPacket b && player.f_36096_.f_38840_ == b.getContainerId())
            player.f_36096_.m_6366_(player, b.getButtonId());
        if (packet instanceof ServerboundContainerClickPacket c && player.f_36096_.f_38840_ == c.getContainerId()) {
            player.f_36096_.m_150399_(c.getSlotNum(), c.getButtonNum(), c.getClickType(), player);
            player.f_36096_.m_38946_();
        }
    }

    /** End of input: the player logs out, the world is saved, the levels unload. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.saveAll();
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(Minecraft.m_91087_().f_91073_));
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    private static Object construct(Class<?> c) {
        try {
            for (Constructor<?> k : c.getConstructors())
                if (k.getParameterCount() == 1 && k.getParameterTypes()[0] == FMLJavaModLoadingContext.class) return k.newInstance(FMLJavaModLoadingContext.get());
            return c.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + c.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Classes of the mod (the classpath root that holds META-INF/mods.toml) carrying @Mod or @Mod.EventBusSubscriber. */
    private static List<Class<?>> scanModClasses() {
        List<Class<?>> out = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Paths.get(url.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        String bytes = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                        if (!bytes.contains(MOD_DESC) && !bytes.contains(SUBSCRIBER_DESC)) continue;
                        String name = root.relativize(f).toString().replace(File.separatorChar, '.');
                        out.add(Class.forName(name.substring(0, name.length() - 6), false, Main.class.getClassLoader()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
        return out;
    }
}
