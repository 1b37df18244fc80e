// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, where, with which
// permission level; feedback goes to standard output.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }
    public Vec2 m_81376_() { return entity == null ? new Vec2(0, 0) : new Vec2(entity.m_146909_(), entity.m_146908_()); }
    public MinecraftServer m_81377_() { return server; }
    public Entity m_81373_() { return entity; }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here", null, 0);
    }

    /**
     * Prints to standard output and ignores broadcastToOps; Minecraft sends the message to the
     * source and, when asked, to operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { System.out.println(message.get().getString()); }

    /**
     * Prints to standard output, where Minecraft sends the failure to the source in red.
     */
    public void m_81352_(Component message) { System.out.println(message.getString()); }
}
