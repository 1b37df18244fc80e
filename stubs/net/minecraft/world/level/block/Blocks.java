// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names and two light sources, registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public class Blocks {
    public static final Block f_50016_ = reg("air", Properties.of().air());
    /**
     * Every solid block below gets this same 1.5 destroy time and 6.0 blast resistance and is a
     * plain Block, unlike Minecraft. There, sand and dirt take 0.5, gravel and grass blocks 0.6,
     * and gold, iron, coal, diamond and emerald ore 3.0. Minecraft also makes sand, red sand and
     * gravel falling blocks.
     */
    public static final Block f_50069_ = reg("stone", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50122_ = reg("granite", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50228_ = reg("diorite", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50334_ = reg("andesite", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50062_ = reg("sandstone", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50652_ = reg("cobblestone", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_152550_ = reg("deepslate", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_152496_ = reg("tuff", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_152497_ = reg("calcite", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50470_ = reg("smooth_stone", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50222_ = reg("stone_bricks", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_49992_ = reg("sand", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block SAND = f_49992_;
    public static final Block f_49993_ = reg("red_sand", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block RED_SAND = f_49993_;
    public static final Block f_49994_ = reg("gravel", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block GRAVEL = f_49994_;
    public static final Block f_49995_ = reg("gold_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block GOLD_ORE = f_49995_;
    public static final Block f_152467_ = reg("deepslate_gold_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block DEEPSLATE_GOLD_ORE = f_152467_;
    public static final Block f_49998_ = reg("nether_gold_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block NETHER_GOLD_ORE = f_49998_;
    public static final Block f_49996_ = reg("iron_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block IRON_ORE = f_49996_;
    public static final Block f_152468_ = reg("deepslate_iron_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block DEEPSLATE_IRON_ORE = f_152468_;
    public static final Block f_49997_ = reg("coal_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block COAL_ORE = f_49997_;
    public static final Block f_152469_ = reg("deepslate_coal_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block DEEPSLATE_COAL_ORE = f_152469_;
    public static final Block f_50089_ = reg("diamond_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block DIAMOND_ORE = f_50089_;
    public static final Block f_152474_ = reg("deepslate_diamond_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block DEEPSLATE_DIAMOND_ORE = f_152474_;
    public static final Block f_50264_ = reg("emerald_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block EMERALD_ORE = f_50264_;
    public static final Block f_152479_ = reg("deepslate_emerald_ore", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block DEEPSLATE_EMERALD_ORE = f_152479_;
    public static final Block f_50440_ = reg("grass_block", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = f_50440_;
    public static final Block f_152481_ = reg("dirt_path", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block DIRT_PATH = f_152481_;
    public static final Block f_50195_ = reg("mycelium", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block MYCELIUM = f_50195_;
    public static final Block f_50493_ = reg("dirt", Properties.of().m_60913_(1.5F, 6.0F));
    public static final Block f_50685_ = reg("sweet_berry_bush", Properties.of().m_60910_().replaceable());
    public static final Block f_50083_ = reg("fire", Properties.of().m_60910_().replaceable());
    public static final Block f_50084_ = reg("soul_fire", Properties.of().m_60910_().replaceable());
    public static final Block f_49991_ = reg("lava", Properties.of().m_60910_().replaceable());
    public static final Block f_50450_ = reg("magma_block", Properties.of().m_60913_(1.5F, 6.0F));
    /**
     * Leaves here are plain blocks that never tick randomly, unlike Minecraft's leaves, which tick
     * randomly and decay when far from logs.
     */
    public static final Block f_50050_ = reg("oak_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_50051_ = reg("spruce_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_50052_ = reg("birch_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_50053_ = reg("jungle_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_50054_ = reg("acacia_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_50055_ = reg("dark_oak_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_220838_ = reg("mangrove_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_152470_ = reg("azalea_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_152471_ = reg("flowering_azalea_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_271115_ = reg("cherry_leaves", Properties.of().m_60913_(0.2F, 0.2F).m_60955_());
    public static final Block f_50034_ = reg("grass", Properties.of().m_60910_().replaceable());
    public static final Block f_50359_ = reg("tall_grass", Properties.of().m_60910_().replaceable());
    public static final Block f_50035_ = reg("fern", Properties.of().m_60910_().replaceable());
    public static final Block f_50360_ = reg("large_fern", Properties.of().m_60910_().replaceable());

    static { // light sources
        // Torch and glowstone are only put into the registry, with no field to reach them by,
        // unlike Minecraft, which keeps both as fields of Blocks.
        reg("torch", Properties.of().m_60910_().m_60966_().m_60953_(s -> 14));
        reg("glowstone", Properties.of().m_60978_(0.3F).m_60953_(s -> 15));
    }

    private static Block reg(String id, Properties props) {
        Block b = new Block(props);
        BuiltInRegistries.BLOCK.put(new ResourceLocation("minecraft", id), b);
        return b;
    }
}
