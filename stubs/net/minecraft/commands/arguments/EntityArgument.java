// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: reads a selector (@s @p @a @e, with
// optional [type=...,limit=...,distance=...]), a player name or a UUID; resolves it against the command source.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91460_() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only s, p, a and e are taken here; Minecraft also accepts @r.
            if (!reader.canRead() || "spae".indexOf(reader.peek()) < 0) {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '" + reader.getRemaining().split(" ")[0] + "'");
            }
            reader.skip();
            // Options are skipped up to the closing bracket unchecked; Minecraft rejects unknown
            // or malformed options while parsing.
            if (reader.canRead() && reader.peek() == '[') {
                while (reader.canRead() && reader.peek() != ']') reader.skip();
                if (!reader.canRead()) throw reader.error("Expected end of options");
                reader.skip();
            }
        } else {
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            if (reader.getCursor() == start) throw reader.error("Invalid name or UUID");
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    /**
     * No permission check here; Minecraft refuses selectors to sources below permission level 2.
     */
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = resolve(context.getArgument(name, String.class), context.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found", null, 0);
        return found;
    }

    private static List<Entity> resolve(String selector, CommandSourceStack src) throws CommandSyntaxException {
        List<Entity> out = new ArrayList<>();
        List<ServerPlayer> players = src.m_81377_().m_6846_().m_11314_();
        if (!selector.startsWith("@")) {
            for (ServerPlayer p : players) if (p.m_7755_().getString().equals(selector)) out.add(p);
            if (out.isEmpty()) for (ServerLevel l : src.m_81377_().m_129785_())
                for (Entity e : l.m_8583_()) if (e.m_20148_().toString().equalsIgnoreCase(selector)) out.add(e);
            return out;
        }
        char kind = selector.charAt(1);
        Map<String, String> opts = new HashMap<>();
        if (selector.length() > 2) {
            // Only type, distance, limit and sort=nearest have an effect below; other keys and
            // sort values are ignored.
            for (String kv : selector.substring(3, selector.length() - 1).split(",")) {
                int eq = kv.indexOf('=');
                if (eq > 0) opts.put(kv.substring(0, eq).strip(), kv.substring(eq + 1).strip());
            }
        }
        if (kind == 's') {
            if (src.m_81373_() != null) out.add(src.m_81373_());
        } else if (kind == 'e') {
            for (ServerLevel l : src.m_81377_().m_129785_()) for (Entity e : l.m_8583_()) out.add(e);
        } else {
            out.addAll(players);
        }
        Vec3 pos = src.m_81371_();
        String type = opts.get("type");
        if (type != null) {
            boolean not = type.startsWith("!");
            ResourceLocation id = new ResourceLocation(not ? type.substring(1) : type);
            out.removeIf(e -> id.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())) == not);
        }
        String dist = opts.get("distance");
        if (dist != null) {
            int dots = dist.indexOf("..");
            double lo = dots < 0 ? Double.parseDouble(dist) : dots == 0 ? 0 : Double.parseDouble(dist.substring(0, dots));
            double hi = dots < 0 ? lo : dots + 2 == dist.length() ? Double.MAX_VALUE : Double.parseDouble(dist.substring(dots + 2));
            out.removeIf(e -> { double d = Math.sqrt(e.m_20238_(pos)); return d < lo || d > hi; });
        }
        if (kind == 'p' || "nearest".equals(opts.get("sort"))) out.sort(Comparator.comparingDouble(e -> e.m_20238_(pos)));
        int limit = kind == 'p' ? 1 : opts.containsKey("limit") ? Integer.parseInt(opts.get("limit")) : Integer.MAX_VALUE;
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }
}
