/*
 * Builds the mod at load time: the constructor takes the mod event bus from the loading context
 * and hands that one bus to each content registry. It then adds game-bus listeners, installs the
 * launch plugin, initialises GeckoLib, and registers the configs, the network and the Curios
 * setup. All the work happens in that single constructor, and the only field is the mod id, which
 * is the same literal as the @Mod annotation value.
 */
package com.weldelio;

import com.weldelio.combat.asm.EonDebugCommand;
import com.weldelio.combat.asm.EonLaunchPlugin;
import com.weldelio.config.SkyConfig;
import com.weldelio.curio.CurioSetup;
import com.weldelio.network.ModNetwork;
import com.weldelio.registry.DreamstillParticles;
import com.weldelio.registry.EonBlockItems;
import com.weldelio.registry.EonPhaseDodgeContent;
import com.weldelio.registry.EonExtraSounds;
import com.weldelio.registry.EonRiftContent;
import com.weldelio.registry.ModBlocks;
import com.weldelio.registry.ModConstructs;
import com.weldelio.registry.ModEffects;
import com.weldelio.registry.ModEnchantments;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.ModItems;
import com.weldelio.registry.ModParticles;
import com.weldelio.registry.ModSounds;
import com.weldelio.registry.ModTabs;
import com.weldelio.registry.ZhanlongContent;
import com.weldelio.util.EonBuildStamp;
import com.weldelio.util.vx.Vy2;
import com.weldelio.world.EonStructureCommand;
import com.weldelio.world.RealityRiftRules;
import com.weldelio.world.VoidConduitSpawner;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import software.bernie.geckolib.GeckoLib;

/**
 * Mod 主类（FML 自动扫描到 @Mod）。
 *
 * 负责按顺序注册所有注册类、ASM、GeckoLib、配置与网络。
 */
@Mod("echo_of_nothingness")
public class WeldeLio {

    public static final String MOD_ID = "echo_of_nothingness";

    /**
     * 构造期注册入口。
     *
     * 顺序：
     *
     * - 实体 / 方块 / 声音 / 粒子 / 裂隙内容 / 效果 / 物品 / 附魔 / 创造栏 / 相位闪避粒子 / 音效 / 方块物品 — 注册到 mod 事件总线；
     * - `EonRiftContent` 注册后调用 `RealityRiftRules.bootstrap()`；
     * - 游戏事件总线监听、ASM 安装、GeckoLib 初始化；
     * - 配置与网络最后注册。
     *
     * @param context FMLJavaModLoadingContext，提供 mod 事件总线
     */
    public WeldeLio(FMLJavaModLoadingContext context) {
        LogUtils.getLogger().info("[EoN-BUILD] 278 loaded");
        EonBuildStamp.log();
        // Every registry call below receives this same mod bus, while listeners for game events go
        // on MinecraftForge.EVENT_BUS instead.
        IEventBus bus = context.getModEventBus();
        ModEntities.register(bus);
ModBlocks.register(bus);
ModSounds.register(bus);
ModParticles.register(bus);
DreamstillParticles.register(bus);

        EonRiftContent.register(bus);
        RealityRiftRules.bootstrap();
        ModConstructs.register(bus);
        ModEffects.register(bus);
ModItems.register(bus);
        ModEnchantments.register(bus);
        ZhanlongContent.register(bus);
        ModTabs.register(bus);
        EonPhaseDodgeContent.register(bus);
        EonExtraSounds.register(bus);
        EonBlockItems.register(bus);

        // These classes are registered as Class objects, so the game bus binds their static
        // handler methods, not instance methods.
        MinecraftForge.EVENT_BUS.register(VoidConduitSpawner.class);
        MinecraftForge.EVENT_BUS.register(EonStructureCommand.class);

        EonLaunchPlugin.install();
        EonBuildStamp.logAsm();
        MinecraftForge.EVENT_BUS.register(EonDebugCommand.class);
        // Only this listener is added by method reference, and the event type it receives is taken
        // from the parameter of Vy2.onServerTick.
        MinecraftForge.EVENT_BUS.addListener(Vy2::onServerTick);

        GeckoLib.initialize();

        // Two specs are registered: EchoConfig as COMMON, which loads on both sides, and SkyConfig
        // as CLIENT.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, EchoConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SkyConfig.SPEC);
        ModNetwork.register();

        // Curios 集成初始化。
        CurioSetup.init(bus);
    }
}
