// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab (Forge's builder()).
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    CreativeModeTab(Builder b) { displayName = b.title; iconGenerator = b.icon; displayItemsGenerator = b.generator; }

    public static Builder builder() { return new Builder(); }

    /**
     * Minecraft also has parent-only and search-only visibilities.
     */
    public enum TabVisibility { PARENT_AND_SEARCH_TABS }

    /**
     * Minecraft's version also carries enabled features and registry lookups.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {}

    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);
        default void m_246326_(ItemLike item) { m_246267_(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters params, Output output);
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder m_257941_(Component t) { title = t; return this; }
        public Builder m_257737_(Supplier<ItemStack> i) { icon = i; return this; }
        public Builder m_257501_(DisplayItemsGenerator g) { generator = g; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
