// Stand-in for Minecraft's net.minecraft.server.commands.GameRuleCommand: /gamerule <rule> [true|false] for each rule
// registered (every rule here is a BooleanValue), querying or setting it in the server's rules.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
    @SuppressWarnings("unchecked")
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("gamerule").requires(s -> s.m_6761_(2));
        for (GameRules.Key<?> k : GameRules.keys()) {
            // Every key is cast to a boolean rule; Minecraft also registers integer rules with an
            // integer argument.
            GameRules.Key<GameRules.BooleanValue> key = (GameRules.Key<GameRules.BooleanValue>) k;
            root.then(Commands.m_82127_(key.toString()).executes(c -> query(c.getSource(), key))
                    .then(Commands.m_82129_("value", BoolArgumentType.bool()).executes(c -> set(c.getSource(), key, BoolArgumentType.getBool(c, "value")))));
        }
        dispatcher.register(root);
    }

    private static int query(CommandSourceStack source, GameRules.Key<GameRules.BooleanValue> key) {
        GameRules.BooleanValue value = source.m_81377_().m_129900_().m_46170_(key);
        source.m_288197_(() -> Component.m_237110_("commands.gamerule.query", key.toString(), value.toString()), false);
        return value.m_46223_() ? 1 : 0;
    }

    private static int set(CommandSourceStack source, GameRules.Key<GameRules.BooleanValue> key, boolean to) {
        GameRules.BooleanValue value = source.m_81377_().m_129900_().m_46170_(key);
        value.set(to, source.m_81377_());
        source.m_288197_(() -> Component.m_237110_("commands.gamerule.set", key.toString(), value.toString()), true);
        return value.m_46223_() ? 1 : 0;
    }
}
