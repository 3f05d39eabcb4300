/*
 * Keeps a depth number in a contract ItemStack's NBT, built from three parts (health, offering and
 * food) plus a stored total under contract_depth. Health depth comes from a staged formula over
 * max health using LifeThreadConfig. Offering depth is added once per distinct item registry name
 * found in OFFERING_TABLE, and food depth once per distinct food name with an amount the caller
 * supplies. Each method that changes a part rewrites the stored total through updateTotalDepth,
 * and sums are done in longs and capped at MAX_DEPTH.
 */
package com.symetec.util;

import com.symetec.config.LifeThreadConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ContractDepthManager {
    /**
     * The cap equals Integer.MAX_VALUE, so clamping to it serves as overflow protection for the
     * int fields.
     */
    public static final int MAX_DEPTH = Integer.MAX_VALUE;

    public static final String TAG_DEPTH = "contract_depth";
    public static final String TAG_DEPTH_HEALTH = "depth_health";
    public static final String TAG_DEPTH_OFFERING = "depth_offering";
    public static final String TAG_DEPTH_FOOD = "depth_food";
    public static final String TAG_OFFERED_ITEMS = "offered_items";
    public static final String TAG_EATEN_FOODS = "eaten_foods";
    public static final String TAG_FOOD_BONUS_COUNT = "food_bonus_count";
    public static final String TAG_FOOD_EAT_COUNT = "food_eat_count";

    /**
     * Worked example with base 2, coeff 1 and maxHealth 10: n = floor(log 10 / log 2) = 3, the
     * bounds are 8 and 16, prevTotal = 4, progress = (10 - 8) / 8 = 0.25, stageDepth = 0.25 * 5 =
     * 1.25, and the total is 4 + 1 = 5.
     */
    public static int calcHealthDepth(double maxHealth) {
        double base = LifeThreadConfig.DEPTH_HEALTH_MIN;
        double coeff = LifeThreadConfig.DEPTH_HEALTH_COEFF;

        // A base of 1 or less would make log(base) zero or negative, so bad config and health
        // below base both give depth 0.
        if (base <= 1 || coeff <= 0 || maxHealth < base) {
            return 0;
        }

        // Stage n spans health in [base^n, base^(n+1)) and adds up to coeff*(2n-1);
        // all earlier stages together give coeff*(n-1)^2.
        int n = (int) Math.floor(Math.log(maxHealth) / Math.log(base));
        // Health at least base should give n of 1 or more; this guard covers floating-point
        // rounding that lands just under 1.
        if (n < 1) {
            n = 1;
        }

        double lowerBound = Math.pow(base, n);
        double upperBound = Math.pow(base, n + 1);

        // The long cast truncates, so a fractional coeff drops the fraction of the earlier stages'
        // total.
        long prevTotal = (long) (coeff * (n - 1) * (n - 1));

        // Clamping keeps progress at most 1 even if rounding puts health at or past the upper
        // bound.
        double clampedHealth = Math.min(maxHealth, upperBound);
        double progress = (clampedHealth - lowerBound) / (upperBound - lowerBound);
        double stageDepth = progress * coeff * (2L * n - 1);

        long total = prevTotal + (long) Math.floor(stageDepth);

        if (total > MAX_DEPTH) {
            return MAX_DEPTH;
        }
        // A negative total is treated as overflow and also mapped to the cap.
        if (total < 0) {
            return MAX_DEPTH;
        }
        return (int) total;
    }

    /**
     * The health part is rewritten, and the total refreshed, only when the recomputed value
     * differs; the method returns the freshly summed total, not the stored contract_depth value.
     */
    public static int recalcHealthDepth(ItemStack stack, Player player) {
        if (stack.m_41619_()) {
            return 0;
        }
        CompoundTag tag = stack.m_41784_();
        int oldHealthDepth = tag.m_128451_(TAG_DEPTH_HEALTH);
        int newHealthDepth = calcHealthDepth(player.m_21233_());
        if (newHealthDepth != oldHealthDepth) {
            tag.m_128405_(TAG_DEPTH_HEALTH, newHealthDepth);
            updateTotalDepth(stack);
        }
        return getTotalDepth(stack);
    }

    public static int getTotalDepth(ItemStack stack) {
        if (stack.m_41619_()) {
            return 0;
        }
        CompoundTag tag = stack.m_41784_();
        // Reading the parts into longs lets three large parts add up without wrapping; for
        // example, two parts of 2,000,000,000 sum to 4,000,000,000, which returns the cap.
        long health = tag.m_128451_(TAG_DEPTH_HEALTH);
        long offering = tag.m_128451_(TAG_DEPTH_OFFERING);
        long food = tag.m_128451_(TAG_DEPTH_FOOD);
        long total = health + offering + food;
        if (total > MAX_DEPTH) {
            return MAX_DEPTH;
        }
        if (total < 0) {
            return MAX_DEPTH;
        }
        return (int) total;
    }

    /**
     * The stored total is always rebuilt from the parts, and getTotalDepth never reads it back, so
     * the parts are what count.
     */
    private static void updateTotalDepth(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_DEPTH, getTotalDepth(stack));
    }

    /**
     * A result of -1 covers a stack for which m_41619_ is true, a stack with no registry key, and
     * an item missing from the table.
     */
    public static int getOfferingDepth(ItemStack offeringStack) {
        if (offeringStack.m_41619_()) {
            return -1;
        }
        String regName = getRegistryName(offeringStack);
        if (regName == null) {
            return -1;
        }
        Integer depth = LifeThreadConfig.OFFERING_TABLE.get(regName);
        return depth != null ? depth : -1;
    }

    public static boolean hasOfferedItem(ItemStack contractStack, ItemStack offeringStack) {
        if (contractStack.m_41619_() || offeringStack.m_41619_()) {
            return false;
        }
        String regName = getRegistryName(offeringStack);
        if (regName == null) {
            return false;
        }
        CompoundTag tag = contractStack.m_41784_();
        // Matches are by registry name string, so stacks of the same item with different counts or
        // NBT count as one offering.
        ListTag offeredList = tag.m_128437_(TAG_OFFERED_ITEMS, 8);
        for (int i = 0; i < offeredList.size(); i++) {
            if (offeredList.m_128778_(i).equals(regName)) {
                return true;
            }
        }
        return false;
    }

    public static int tryAddOfferingDepth(ItemStack contractStack, ItemStack offeringStack) {
        if (contractStack.m_41619_()) {
            return 0;
        }

        int offeringDepth = getOfferingDepth(offeringStack);
        // A table entry of 0 or less is rejected just like a missing one.
        if (offeringDepth <= 0) {
            return 0;
        }

        if (hasOfferedItem(contractStack, offeringStack)) {
            return 0;
        }

        CompoundTag tag = contractStack.m_41784_();
        String regName = getRegistryName(offeringStack);

        ListTag offeredList = tag.m_128437_(TAG_OFFERED_ITEMS, 8);
        // The name is recorded before the depth is added, so even when the cap leaves nothing to
        // add, the item still counts as offered.
        offeredList.add(StringTag.m_129297_(regName));
        tag.m_128365_(TAG_OFFERED_ITEMS, offeredList);

        int currentOffering = tag.m_128451_(TAG_DEPTH_OFFERING);
        // For example, a current value of 2,147,483,600 plus 100 is capped at 2,147,483,647, so
        // actualAdded is 47 and that is what the method returns.
        int newOffering = (int) Math.min((long) currentOffering + offeringDepth, MAX_DEPTH);
        int actualAdded = newOffering - currentOffering;

        if (actualAdded > 0) {
            tag.m_128405_(TAG_DEPTH_OFFERING, newOffering);
            updateTotalDepth(contractStack);
        }

        return actualAdded;
    }

    public static List<String> getOfferedItems(ItemStack contractStack) {
        List<String> result = new ArrayList<>();
        if (contractStack.m_41619_()) {
            return result;
        }
        CompoundTag tag = contractStack.m_41784_();
        ListTag offeredList = tag.m_128437_(TAG_OFFERED_ITEMS, 8);
        for (int i = 0; i < offeredList.size(); i++) {
            result.add(offeredList.m_128778_(i));
        }
        return result;
    }

    public static int getFoodEatCount(ItemStack contractStack, String foodRegName) {
        if (contractStack.m_41619_() || foodRegName == null) {
            return 0;
        }
        CompoundTag tag = contractStack.m_41784_();
        // A contract with no eat-count compound reports 0 for every food.
        if (!tag.m_128425_(TAG_FOOD_EAT_COUNT, 10)) {
            return 0;
        }
        return tag.m_128469_(TAG_FOOD_EAT_COUNT).m_128451_(foodRegName);
    }

    /**
     * Raises a per-food counter with no cap; it is separate from the eaten-foods list and does not
     * change any depth.
     */
    public static int incrementFoodEatCount(ItemStack contractStack, String foodRegName) {
        if (contractStack.m_41619_() || foodRegName == null) {
            return 0;
        }
        CompoundTag tag = contractStack.m_41784_();
        CompoundTag eatCountTag = tag.m_128469_(TAG_FOOD_EAT_COUNT);
        int oldCount = eatCountTag.m_128451_(foodRegName);
        int newCount = oldCount + 1;
        eatCountTag.m_128405_(foodRegName, newCount);
        tag.m_128365_(TAG_FOOD_EAT_COUNT, eatCountTag);
        return newCount;
    }

    public static boolean hasEatenFood(ItemStack contractStack, String foodRegName) {
        if (contractStack.m_41619_() || foodRegName == null) {
            return false;
        }
        CompoundTag tag = contractStack.m_41784_();
        ListTag list = tag.m_128437_(TAG_EATEN_FOODS, 8);
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equals(foodRegName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A food name is accepted only once, and a non-positive amount is refused. The return value is
     * the requested amount even when the cap clipped what was stored.
     */
    public static int tryAddFoodDepth(ItemStack contractStack, String foodRegName, int depthToAdd) {
        if (contractStack.m_41619_() || foodRegName == null || depthToAdd <= 0) {
            return 0;
        }
        if (hasEatenFood(contractStack, foodRegName)) {
            return 0;
        }

        CompoundTag tag = contractStack.m_41784_();
        ListTag list = tag.m_128437_(TAG_EATEN_FOODS, 8);
        list.add(StringTag.m_129297_(foodRegName));
        tag.m_128365_(TAG_EATEN_FOODS, list);

        int oldDepth = tag.m_128451_(TAG_DEPTH_FOOD);
        int newDepth = (int) Math.min((long) oldDepth + depthToAdd, MAX_DEPTH);
        tag.m_128405_(TAG_DEPTH_FOOD, newDepth);

        // The bonus count goes up by one for each distinct food accepted, whatever the amount
        // added.
        tag.m_128405_(TAG_FOOD_BONUS_COUNT, tag.m_128451_(TAG_FOOD_BONUS_COUNT) + 1);

        updateTotalDepth(contractStack);
        return depthToAdd;
    }

    public static int getFoodDepth(ItemStack contractStack) {
        if (contractStack.m_41619_()) {
            return 0;
        }
        return contractStack.m_41784_().m_128451_(TAG_DEPTH_FOOD);
    }

    public static int getFoodBonusCount(ItemStack contractStack) {
        if (contractStack.m_41619_()) {
            return 0;
        }
        return contractStack.m_41784_().m_128451_(TAG_FOOD_BONUS_COUNT);
    }

    public static List<String> getEatenFoods(ItemStack contractStack) {
        List<String> result = new ArrayList<>();
        if (contractStack.m_41619_()) {
            return result;
        }
        CompoundTag tag = contractStack.m_41784_();
        ListTag list = tag.m_128437_(TAG_EATEN_FOODS, 8);
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    public static @Nullable String getRegistryName(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Returns null when the item registry has no key for the stack's item.
        return key != null ? key.toString() : null;
    }

    public static Map<String, Integer> getOfferingDepthTable() {
        // Returns the config map reference itself, not a copy.
        return LifeThreadConfig.OFFERING_TABLE;
    }
}
