/*
 * Registers a dev command that places one growing, Y-axis void_conduitwood block above the caller
 * and reports its position, given the name voidconduitree or conduitree in any letter case.
 * onRegisterCommands builds the command from a literal, a string argument, the suggestion provider
 * and the build executor. build checks the name, looks up the block, places it and returns 1 on
 * success, or 0 after sending an error message.
 */
package com.weldelio.world;

import com.weldelio.block.VoidConduitWoodBlock;
import com.weldelio.config.EonTestConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Dev command: {@code /eon_structure voidconduitree} (or {@code conduitree}) places a single growing
 * {@code void_conduitwood} root so the tree-growth path can be observed in isolation.
 *
 * <p>Registered only when {@link EonTestConfig#enabled()} is true.
 */
public final class EonStructureCommand {
    public static final String EONM259 = "EONM259CMD";

    private EonStructureCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent ev) {
        // The config is read only when this event fires, so changing it later does not add or
        // remove the command until commands are registered again.
        if (!EonTestConfig.enabled()) return;
        CommandDispatcher<CommandSourceStack> d = ev.getDispatcher();
        // StringArgumentType.string() accepts one word or a quoted string; the suggestions offer
        // only voidconduitree, although build also accepts conduitree.
        d.register(Commands.m_82127_("eon_structure")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("name", StringArgumentType.string())
                        .suggests(EonStructureCommand::suggest)
                        .executes(ctx -> build(ctx.getSource(), StringArgumentType.getString(ctx, "name")))));
    }

    /**
     * Returns the command result count: 1 when the block was placed, and 0 for an unknown name, an
     * unregistered block or any thrown error, each after a failure message to the source.
     */
    private static int build(CommandSourceStack src, String name) {
        // Catching Throwable turns any failure in lookup or placement into a chat message of
        // "failed: " plus the throwable's text, so it never escapes the command.
        try {
            // Because of equalsIgnoreCase, names such as VoidConduitree or CONDUITREE also pass;
            // any other name is echoed back as unknown.
            if (!"voidconduitree".equalsIgnoreCase(name) && !"conduitree".equalsIgnoreCase(name)) {
                src.m_81352_(Component.m_237113_("unknown structure: " + name));
                return 0;
            }
            ServerLevel level = src.m_81372_();
            // one block above the command source's position
            BlockPos base = BlockPos.m_274446_(src.m_81371_()).m_7494_();
            // The block is looked up by id in the Forge block registry at run time, and a null
            // result is treated as the block not being registered.
            Block wood = ForgeRegistries.BLOCKS.getValue(
                    new ResourceLocation("echo_of_nothingness", "void_conduitwood"));
            if (wood == null) { src.m_81352_(Component.m_237113_("void_conduitwood missing")); return 0; }
            // a growing, Y-axis root
            BlockState root = wood.m_49966_()
                    .m_61124_(VoidConduitWoodBlock.GROWING, true)
                    .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
            level.m_7731_(base, root, 3);
            src.m_288197_(() -> Component.m_237113_("voidconduitree root at " + base), true);
            return 1;
        } catch (Throwable t) {
            src.m_81352_(Component.m_237113_("failed: " + t));
            return 0;
        }
    }

    /**
     * Adds the one literal whatever the player has typed so far, and buildFuture completes with
     * that single suggestion.
     */
    private static CompletableFuture<Suggestions> suggest(CommandContext<CommandSourceStack> ctx,
                                                          SuggestionsBuilder b) {
        b.suggest("voidconduitree");
        return b.buildFuture();
    }
}
