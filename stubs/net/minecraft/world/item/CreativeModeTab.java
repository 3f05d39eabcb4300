// Stand-in for Minecraft's CreativeModeTab: title, icon and the items its generator lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    public interface Output {
        void m_246326_(ItemLike item); // accept
    }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> { };

        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; } // icon

        public Builder m_257941_(Component title) { this.title = title; return this; } // title

        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; } // displayItems

        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); } // build
    }

    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder b) {
        this.title = b.title;
        this.icon = b.icon;
        this.generator = b.generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return title; }

    public ItemStack getIconItem() { return icon.get(); }

    public List<ItemStack> getDisplayItems() {
        List<ItemStack> items = new ArrayList<>();
        // The generator runs on every call, always without operator permission, and duplicates
        // stay; Minecraft builds the list once per display parameters and throws on a stack added
        // twice.
        generator.accept(new ItemDisplayParameters(false), item -> items.add(new ItemStack(item)));
        return items;
    }
}
