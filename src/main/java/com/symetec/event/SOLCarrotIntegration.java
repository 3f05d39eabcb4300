/*
 * Counts how often a player holding a contract eats each distinct food, storing the counts on the
 * contract stack through ContractDepthManager. When a food's count reaches the configured
 * threshold, depth is added, FoodBonusManager recomputes the permanent bonuses and the player gets
 * a chat message. Foods already recorded as eaten are ignored, so counting stops once
 * ContractDepthManager reports a food as done.
 */
package com.symetec.event;

import com.symetec.config.LifeThreadConfig;
import com.symetec.util.ContractDepthManager;
import com.symetec.util.FoodBonusManager;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 新食物尝试集成。
 * <p>
 * 玩家持有契约时，每种新食物吃满配置次数后，契约深度增加，
 * 并重新计算食物带来的永久加成。
 */
@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SOLCarrotIntegration {

    /**
     * HIGHEST priority lets this run before lower-priority handlers of the same finish event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFoodEaten(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        ItemStack eatenStack = event.getItem();
        // Stacks that are empty or fail the m_41614_ check do not count as food here.
        if (eatenStack.m_41619_() || !eatenStack.m_41614_()) return;

        // 检查玩家是否有契约
        ItemStack contractStack = LifeThreadEventHandler.findContractItem(player);
        // An empty stack from findContractItem means the player holds no contract, so nothing is
        // counted.
        if (contractStack.m_41619_()) return;

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(eatenStack.m_41720_());
        if (itemId == null) return;
        // The full registry name, namespace and path, is the per-food key for the stored counts.
        String foodRegName = itemId.toString();

        // 检查是否已记录
        if (ContractDepthManager.hasEatenFood(contractStack, foodRegName)) return;

        // 增加吃下次数
        int currentEatCount = ContractDepthManager.incrementFoodEatCount(contractStack, foodRegName);
        // The count is incremented before this comparison; with a threshold of 3 the first two
        // meals return here and the third goes on to add depth.
        int threshold = LifeThreadConfig.LT_FOOD_EAT_THRESHOLD;

        if (currentEatCount < threshold) return;

        // 达到阈值 — 尝试增加深度
        int added = ContractDepthManager.tryAddFoodDepth(
                contractStack, foodRegName, LifeThreadConfig.LT_FOOD_DEPTH);

        // 重新计算并应用加成
        FoodBonusManager.recalculateAndApply(player, contractStack);

        // 发送深度变化消息
        if (added > 0) {
            // The section-sign codes colour the chat text; the health figure comes from config
            // through fmtNum.
            String msg = "§6[生命之织缕] §a新食物已尝试" + threshold + "次——契约深度 +"
                    + added + "，永久 +" + fmtNum(LifeThreadConfig.LT_FOOD_HEALTH_BONUS) + " 最大生命";
            
            // 特殊食物显示专属加成
            String specialDesc = FoodBonusManager.getSpecialFoodDescription(foodRegName);
            // A null description means this food has no special bonus, and the message keeps only
            // the base line.
            if (specialDesc != null) {
                msg += "，" + specialDesc;
            }
            
            player.m_213846_(Component.m_237113_(msg));
        }
    }

    /**
     * Whole numbers print without decimals and others with two places, so 2.0 becomes "2" and 1.5
     * becomes "1.50".
     */
    private static String fmtNum(double v) {
        if (v == Math.floor(v)) return String.valueOf((long) v);
        return String.format("%.2f", v);
    }
}
