/*
 * Turns an item into a Curios curio and renders a depth-aware tooltip for growth contracts.
 * initCapabilities wraps the stack in an anonymous ICurio whose equip, tick and unequip callbacks
 * forward to the overridable onEquip/onCurioTick/onUnequip hooks, but only for Player wearers.
 * Depth is read from the stack's "contract_depth" NBT integer and shown against getMaxDepth(). The
 * tooltip method reads the Shift, Ctrl and language state through client-only calls, then picks
 * one of three append methods, each ending with the shared key hint. Subclasses supply the title
 * and may override the hooks and tooltip builders.
 */
package com.symetec.item;

import com.symetec.util.ClientTooltipHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fml.DistExecutor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;

public abstract class BaseGrowthContractItem extends Item {

    public BaseGrowthContractItem(Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        // The anonymous curio captures this stack, so every hook receives the stack the provider
        // was built for, not the prevStack or newStack arguments.
        return CuriosApi.createCurioProvider(new ICurio() {
            @Override
            public ItemStack getStack() {
                return stack;
            }

            @Override
            public boolean canEquip(SlotContext slotContext) {
                return true;
            }

            @Override
            public boolean canEquipFromUse(SlotContext slotContext) {
                return true;
            }

            @Override
            public boolean canUnequip(SlotContext slotContext) {
                // Entities that are not players can always unequip; for a player the answer is
                // whatever m_7500_() returns.
                if (slotContext.entity() instanceof Player player) {
                    return player.m_7500_();
                }
                return true;
            }

            @Override
            public void onEquip(SlotContext context, ItemStack prevStack) {
                // The hook fires only when m_5776_() on the player's level is false; curioTick
                // uses the same gate, while onUnequip below has none and runs whatever that flag
                // is.
                if (context.entity() instanceof Player player && !player.m_9236_().m_5776_()) {
                    BaseGrowthContractItem.this.onEquip(player, stack);
                }
            }

            @Override
            public void curioTick(SlotContext context) {
                if (context.entity() instanceof Player player && !player.m_9236_().m_5776_()) {
                    // A tick is skipped when m_21224_() is true, m_6084_() is false, or m_21223_()
                    // is at or below zero.
                    if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) {
                        return;
                    }
                    BaseGrowthContractItem.this.onCurioTick(player, stack);
                }
            }

            @Override
            public void onUnequip(SlotContext context, ItemStack newStack) {
                if (context.entity() instanceof Player player) {
                    BaseGrowthContractItem.this.onUnequip(player, stack);
                }
            }
        });
    }

    /**
     * The three hooks are empty by default, so a subclass overrides only the ones it needs.
     */
    protected void onEquip(Player player, ItemStack stack) {
    }

    protected void onCurioTick(Player player, ItemStack stack) {
    }

    protected void onUnequip(Player player, ItemStack stack) {
    }

    // ===== Subclass must implement =====

    /**
     * Returns the display title.
     */
    protected abstract String getContractTitle();

    // ===== Contract depth system =====

    /**
     * Returns the maximum contract depth for this contract.
     * Subclasses may override.
     */
    protected int getMaxDepth() {
        // This cap appears only in tooltip text and never clamps the stored depth, so a stack
        // holding 150 shows "150 / 100".
        return 100;
    }

    /**
     * Returns the current contract depth from the ItemStack's NBT.
     */
    protected int getDepth(ItemStack stack) {
        // A stack with no tag at all reports depth 0.
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128451_("contract_depth") : 0;
    }

    // ===== Tooltip rendering =====

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        int depth = getDepth(stack);

        // DistExecutor runs these suppliers only on the client and gives null elsewhere;
        // Boolean.TRUE.equals maps that null to false, so off the client all three flags are false
        // and the default tooltip is used.
        boolean shiftDown = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::hasShiftDown));
        boolean ctrlDown = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::hasControlDown));
        boolean chinese = Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT,
                () -> ClientTooltipHelper::isChineseLanguage));

        // Ctrl is checked first, so holding both keys shows the Ctrl view.
        if (ctrlDown) {
            appendCtrlTooltip(tooltip, depth, stack, chinese);
        } else if (shiftDown) {
            appendShiftTooltip(tooltip, depth, stack, chinese);
        } else {
            appendDefaultTooltip(tooltip, depth, chinese);
        }
    }

    /**
     * Default tooltip — subclasses should override.
     */
    protected void appendDefaultTooltip(List<Component> tooltip, int depth, boolean chinese) {
        tooltip.add(Component.m_237113_(getContractTitle())
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7（效果描述待实现）").m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(""));
        // The label follows the language flag and the value reads "depth / max", for example depth
        // 3 gives "3 / 100".
        tooltip.add(Component.m_237113_(chinese ? "◆ 契约深度：" : "◆ Contract Depth: ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(depth + " / " + getMaxDepth()).m_130940_(ChatFormatting.LIGHT_PURPLE)));
        tooltip.add(Component.m_237113_(""));
        appendTooltipHint(tooltip, chinese);
    }

    /**
     * Shift tooltip — subclasses should override.
     */
    protected void appendShiftTooltip(List<Component> tooltip, int depth, ItemStack stack, boolean chinese) {
        tooltip.add(Component.m_237113_(getContractTitle())
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7（详细效果待实现）").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));
        // Same depth figure as the default view, but written without spaces ("3/100") and in aqua.
        tooltip.add(Component.m_237113_(chinese ? "◆ 深度：" : "◆ Depth: ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(depth + "/" + getMaxDepth()).m_130940_(ChatFormatting.AQUA)));
        tooltip.add(Component.m_237113_(""));
        appendTooltipHint(tooltip, chinese);
    }

    /**
     * Ctrl tooltip — subclasses should override.
     */
    protected void appendCtrlTooltip(List<Component> tooltip, int depth, ItemStack stack, boolean chinese) {
        tooltip.add(Component.m_237113_("§d◆ " + getContractTitle() + " ◆")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("§7（传说待编写）").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));
        appendTooltipHint(tooltip, chinese);
    }

    /**
     * Builds the hint as one component with appended colored pieces, so the whole hint stays on a
     * single tooltip line.
     */
    protected void appendTooltipHint(List<Component> tooltip, boolean chinese) {
        tooltip.add(Component.m_237113_(chinese ? "按住 " : "Hold ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Shift").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(chinese ? " 查看详细效果  |  按住 " : " for details  |  Hold ")
                        .m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("Ctrl").m_130940_(ChatFormatting.LIGHT_PURPLE))
                .m_7220_(Component.m_237113_(chinese ? " 查看传说" : " for lore").m_130940_(ChatFormatting.GRAY)));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its depth or NBT.
        return true;
    }
}
