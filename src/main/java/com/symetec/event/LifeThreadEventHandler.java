/*
 * Forge-bus listeners drive a contract item that is found in Curios slots or in either hand. They
 * apply per-tick upkeep: effect removal and re-application, healing and absorption scaled by
 * contract depth, and armor removal. They also rescale damage, turn right-clicks with offering
 * items into depth, add tooltip lines and auto-equip the contract. findContractItem is the shared
 * gate, and an empty result makes most handlers return early. Depth, offering records and food
 * records are kept on the contract stack through ContractDepthManager, and every setting is read
 * from static LifeThreadConfig fields on each call.
 */
package com.symetec.event;

import com.symetec.config.LifeThreadConfig;
import com.symetec.item.ModItems;
import com.symetec.util.ContractDepthManager;
import com.symetec.util.FoodBonusManager;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LifeThreadEventHandler {

    /**
     * Cached lookup result; it stays null when farmersdelight is absent or the lookup found
     * nothing.
     */
    private static volatile MobEffect NOURISHMENT_EFFECT = null;
    /**
     * Once true, getNourishmentEffect returns the cached value without querying ModList or the
     * registry again.
     */
    private static volatile boolean NOURISHMENT_LOADED = false;

    private static MobEffect getNourishmentEffect() {
        if (!NOURISHMENT_LOADED) {
            NOURISHMENT_LOADED = true;
            // The effect registry is only queried when farmersdelight is loaded; otherwise callers
            // see null and skip the removal.
            if (ModList.get().isLoaded("farmersdelight")) {
                NOURISHMENT_EFFECT = ForgeRegistries.MOB_EFFECTS.getValue(
                        new ResourceLocation("farmersdelight", "nourishment"));
            }
        }
        return NOURISHMENT_EFFECT;
    }

    public static void onCurioEquip(Player player) {}
    public static void onCurioUnequip(Player player) {}

    /**
     * Runs per player only in the END phase, only when m_5776_ is false, when the liveness and
     * m_21223_ checks pass, and when a contract is found.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        Level level = player.m_9236_();
        if (level.m_5776_()) return;
        if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) return;

        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;

        boolean isCreative = player.m_7500_();
        // Depth is read before recalcHealthDepth, so this tick's healing and absorption cap use
        // the value from before any recalculation.
        int depth = ContractDepthManager.getTotalDepth(contractStack);

        // Every time f_19797_ is a multiple of 20, the health-based depth stored on the contract
        // is recomputed.
        if (player.f_19797_ % 20 == 0) {
            ContractDepthManager.recalcHealthDepth(contractStack, player);
        }

        if (!isCreative) {
            // These removals run on every tick, so the removed effects are stripped again each
            // tick while the contract is held and isCreative is false.
            if (LifeThreadConfig.LT_IMMUNE_SATURATION) {
                player.m_21195_(MobEffects.f_19618_);
            }
            if (LifeThreadConfig.LT_IMMUNE_NOURISHMENT) {
                MobEffect nourishment = getNourishmentEffect();
                if (nourishment != null) player.m_21195_(nourishment);
            }
            int hungerRefresh = LifeThreadConfig.LT_HUNGER_REFRESH;
            // hungerMissing re-applies the f_19612_ effect at once if it is absent, instead of
            // waiting for the next LT_HUNGER_REFRESH multiple; LT_HUNGER_REFRESH must be non-zero
            // or the modulo throws ArithmeticException.
            boolean hungerMissing = LifeThreadConfig.LT_HUNGER_REMOVAL_PROTECTION
                    && !player.m_21023_(MobEffects.f_19612_);
            if (player.f_19797_ % hungerRefresh == 0 || hungerMissing) {
                // The flags make the instance not ambient, with no particles and with its icon
                // shown.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, LifeThreadConfig.LT_HUNGER_DURATION,
                        LifeThreadConfig.LT_HUNGER_AMPLIFIER, false, false, true));
            }
            // LT_STARVATION_DAMAGE is dealt on every tick in which m_38702_ of m_36324_ is zero or
            // below, not on an interval.
            if (player.m_36324_().m_38702_() <= 0 && !player.m_21224_()) {
                player.m_6469_(player.m_9236_().m_269111_().m_269064_(), (float) LifeThreadConfig.LT_STARVATION_DAMAGE);
            }
        }

        int healDivisor = LifeThreadConfig.LT_HEAL_DIVISOR;
        int healMin = LifeThreadConfig.LT_HEAL_MIN;
        if (player.f_19797_ % 20 == 0 && depth > 0) {
            // healAmount is depth divided by LT_HEAL_DIVISOR (clamped to at least 1), floored at
            // healMin: depth 25, divisor 10 and min 1 give 2; a divisor of 0 is treated as 1,
            // which gives 25.
            int healAmount = Math.max(healMin, depth / Math.max(1, healDivisor));
            float beforeHealth = player.m_21223_();
            float maxHealth = player.m_21233_();
            if (beforeHealth < maxHealth) {
                player.m_5634_(healAmount);
                if (LifeThreadConfig.LT_OVERFLOW_HEAL_TO_ABSORPTION) {
                    // overflow is healAmount minus how far m_21223_ actually rose: healing 4 from
                    // 18 up to a maxHealth of 20 leaves 2 to convert.
                    float overflow = healAmount - (player.m_21223_() - beforeHealth);
                    convertOverflowHealToAbsorption(player, depth, overflow);
                }
            } else if (LifeThreadConfig.LT_OVERFLOW_HEAL_TO_ABSORPTION) {
                // Already at maxHealth, so the whole healAmount counts as overflow.
                convertOverflowHealToAbsorption(player, depth, healAmount);
            }
        }

        double absorptionPerTick = LifeThreadConfig.LT_ABSORPTION_PER_TICK;
        // hpRatio falls back to 0 when maxHealth is not positive, which avoids a division by zero
        // and keeps this gain off unless the threshold is 0 or below.
        float hpRatio = player.m_21233_() > 0 ? player.m_21223_() / player.m_21233_() : 0;
        // The m_6103_ value grows by absorptionPerTick each tick but is capped at depth: with
        // depth 10, a current 9.7 and a rate of 0.5, it becomes 10, not 10.2.
        if (absorptionPerTick > 0 && hpRatio >= LifeThreadConfig.LT_ABSORPTION_HP_THRESHOLD
                && player.m_6103_() < depth) {
            player.m_7911_((float) Math.min(
                    player.m_6103_() + absorptionPerTick, depth));
        }

        if (!isCreative && LifeThreadConfig.LT_DESTROY_ARMOR) {
            destroyArmor(player);
        }
    }

    /**
     * Adds overflow to m_6103_, capped at depth; nothing changes when overflow is not positive or
     * the value has already reached depth.
     */
    private static void convertOverflowHealToAbsorption(Player player, int depth, float overflow) {
        if (overflow <= 0) return;
        float current = player.m_6103_();
        if (current >= depth) return;
        player.m_7911_(Math.min(current + overflow, depth));
    }

    /**
     * When LT_HUNGER_REMOVAL_PROTECTION is set, cancels any removal of f_19612_ from a contract
     * holder for whom m_7500_ is false, so the effect applied by the tick handler stays in place.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (!LifeThreadConfig.LT_HUNGER_REMOVAL_PROTECTION) return;
        if (event.getEffect() != MobEffects.f_19612_) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_7500_()) return;
        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;
        event.setCanceled(true);
    }

    /**
     * When the damage source's m_7639_ is a contract holder hitting someone else, multiplier =
     * LT_DAMAGE_MULTIPLIER × (1 + maxHealth × LT_DAMAGE_BONUS_PER_HP + depth ×
     * LT_DAMAGE_BONUS_PER_DEPTH); for example 1.0 × (1 + 20 × 0.01 + 10 × 0.02) = 1.4, so 5 damage
     * becomes 7.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtDamageModification(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (event.getEntity() == player) return;
        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;
        float amount = event.getAmount();
        float maxHealth = player.m_21233_();
        int depth = ContractDepthManager.getTotalDepth(contractStack);
        double damageMult = LifeThreadConfig.LT_DAMAGE_MULTIPLIER;
        double bonusPerHp = LifeThreadConfig.LT_DAMAGE_BONUS_PER_HP;
        double bonusPerDepth = LifeThreadConfig.LT_DAMAGE_BONUS_PER_DEPTH;
        float multiplier = (float) (damageMult * (1.0 + maxHealth * bonusPerHp + depth * bonusPerDepth));
        amount *= multiplier;
        event.setAmount(amount);
    }

    /**
     * Damage whose m_19385_ id is "starve" or "starvation" becomes Float.MAX_VALUE for a contract
     * holder, so a single such hit outweighs any health value.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtStarvation(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_7500_()) return;
        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;
        if (event.getSource().m_19385_().equals("starve") || event.getSource().m_19385_().equals("starvation")) {
            event.setAmount(Float.MAX_VALUE);
        }
    }

    /**
     * Adds m_21233_ × LT_ENV_APPEND_RATIO to every hurt event on a contract holder, whatever its
     * source: a ratio of 0.05 with a reading of 20 adds 1.0. Events that are already cancelled are
     * skipped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtEnvironmentalAppend(LivingHurtEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_7500_()) return;
        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;

        double ratio = LifeThreadConfig.LT_ENV_APPEND_RATIO;
        if (ratio > 0) {
            float appendDamage = (float) (player.m_21233_() * ratio);
            if (appendDamage > 0) {
                event.setAmount(event.getAmount() + appendDamage);
            }
        }
    }

    /**
     * Turns a right-click with an offering item into contract depth. An item already recorded on
     * the contract is refused with a message; otherwise one item is recorded, and one is taken
     * from heldItem unless isCreative. Both outcomes cancel the event with CONSUME, so the item's
     * own use does not run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;

        boolean isCreative = player.m_7500_();
        ItemStack heldItem = event.getItemStack();
        int offeringDepth = ContractDepthManager.getOfferingDepth(heldItem);
        if (offeringDepth <= 0) return;

        if (ContractDepthManager.hasOfferedItem(contractStack, heldItem)) {
            player.m_213846_(Component.m_237113_("§6[生命之织缕] §c该物品已献祭过，无法再次献祭"));
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }

        // consumed is derived from heldItem before heldItem is reduced, so it still describes the
        // item even when the last one is used up.
        ItemStack consumed = heldItem.m_41777_();
        consumed.m_41764_(1);
        if (!isCreative) heldItem.m_41774_(1);

        // heldItem has already been reduced here, so the item is spent even if added comes back
        // zero; only a positive result is announced.
        int added = ContractDepthManager.tryAddOfferingDepth(contractStack, consumed);
        if (added > 0) {
            player.m_213846_(Component.m_237113_("§6[生命之织缕] §b献祭成功！获得 " + added + " 契约深度"));
        }
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    /**
     * Same offering flow as onRightClickItem, for clicks aimed at a block, so an offering works
     * whichever target the click hits.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;

        boolean isCreative = player.m_7500_();
        ItemStack heldItem = event.getItemStack();
        int offeringDepth = ContractDepthManager.getOfferingDepth(heldItem);
        if (offeringDepth <= 0) return;

        if (ContractDepthManager.hasOfferedItem(contractStack, heldItem)) {
            player.m_213846_(Component.m_237113_("§6[生命之织缕] §c该物品已献祭过，无法再次献祭"));
            event.setCancellationResult(InteractionResult.CONSUME);
            event.setCanceled(true);
            return;
        }

        ItemStack consumed = heldItem.m_41777_();
        consumed.m_41764_(1);
        if (!isCreative) heldItem.m_41774_(1);

        int added = ContractDepthManager.tryAddOfferingDepth(contractStack, consumed);
        if (added > 0) {
            player.m_213846_(Component.m_237113_("§6[生命之织缕] §b献祭成功！获得 " + added + " 契约深度"));
        }
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    /**
     * Stops a contract holder's offering items from starting their use action, leaving the
     * right-click handlers to decide what happens to them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        ItemStack contractStack = findContractItem(player);
        if (contractStack.m_41619_()) return;
        ItemStack usedItem = event.getItem();
        int offeringDepth = ContractDepthManager.getOfferingDepth(usedItem);
        if (offeringDepth <= 0) return;
        event.setCanceled(true);
    }

    /**
     * For HEAD, CHEST, LEGS and FEET, a non-immune item has its count set to 0 and its slot set to
     * ItemStack.f_41583_, so the item is destroyed instead of dropped.
     */
    private static void destroyArmor(Player player) {
        EquipmentSlot[] armorSlots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
        };
        for (EquipmentSlot slot : armorSlots) {
            ItemStack armor = player.m_6844_(slot);
            if (!armor.m_41619_() && !isArmorDestructionImmune(armor)) {
                armor.m_41764_(0);
                player.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * An item is immune if it carries any Curios slot tag, or if its registry id string is listed
     * in LT_ARMOR_DESTROY_IMMUNE_ITEMS.
     */
    private static boolean isArmorDestructionImmune(ItemStack stack) {
        if (!CuriosApi.getCuriosHelper().getCurioTags(stack.m_41720_()).isEmpty()) return true;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && LifeThreadConfig.LT_ARMOR_DESTROY_IMMUNE_ITEMS.contains(key.toString());
    }

    /**
     * Adds up to two lines: a food-bonus hint with LT_FOOD_EAT_THRESHOLD when FoodBonusManager has
     * a description for the item id, and an eaten mark when the viewing player's contract records
     * that id; the player may be null.
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (!LifeThreadConfig.FOOD_TOOLTIP_HINT) return;
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return;
        String desc = FoodBonusManager.getSpecialFoodDescription(key.toString());
        if (desc != null) {
            int threshold = LifeThreadConfig.LT_FOOD_EAT_THRESHOLD;
            event.getToolTip().add(
                    Component.m_237113_("§a[生命之织缕] §f佩戴契约时食用 " + threshold + " 次 → §e" + desc)
            );
        }
        Player player = event.getEntity();
        if (player != null) {
            ItemStack contract = findContractItem(player);
            if (!contract.m_41619_() && ContractDepthManager.hasEatenFood(contract, key.toString())) {
                event.getToolTip().add(Component.m_237113_("§a[生命之织缕] §a✔ 已食用记录"));
            }
        }
    }

    /**
     * Auto-equip runs first, so a contract just moved into a Curios slot is found by the following
     * findContractItem and its food bonuses are recomputed.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (LifeThreadConfig.AUTO_EQUIP && !player.m_7500_() && !player.m_5833_()) {
            tryAutoEquip(player);
        }
        ItemStack contract = findContractItem(player);
        if (!contract.m_41619_()) {
            FoodBonusManager.recalculateAndApply(player, contract);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        // Respawns after the End exit are skipped; every other respawn re-equips and recomputes
        // food bonuses.
        if (!event.isEndConquered()) {
            if (LifeThreadConfig.AUTO_EQUIP && !player.m_7500_() && !player.m_5833_()) {
                tryAutoEquip(player);
            }
            ItemStack contract = findContractItem(player);
            if (!contract.m_41619_()) {
                FoodBonusManager.recalculateAndApply(player, contract);
            }
        }
    }

    /**
     * Retries auto-equip whenever f_19797_ is a multiple of 20, for players not excluded by
     * m_7500_ or m_5833_; tryAutoEquip returns at once if a contract is already found.
     */
    @SubscribeEvent
    public static void onPlayerTickAutoEquip(TickEvent.PlayerTickEvent event) {
        if (!LifeThreadConfig.AUTO_EQUIP) return;
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_7500_() || player.m_5833_()) return;
        if (player.f_19797_ % 20 != 0) return;
        tryAutoEquip(player);
    }

    /**
     * Scans inventory slots in order and stops after the first contract stack that tryForceEquip
     * manages to place.
     */
    private static void tryAutoEquip(Player player) {
        if (!findContractItem(player).m_41619_()) return;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.LIFE_THREAD_CONTRACT.get())) {
                if (tryForceEquip(player, stack)) {
                    // The same stack object now sits in the Curios slot, so the inventory slot
                    // must be emptied or one item would be held in two places.
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    player.m_213846_(Component.m_237113_("§6[生命之织缕] §b契约已自动佩戴"));
                    break;
                }
            }
        }
    }

    // Puts the stack into the first empty Curios slot whose slot type the item is tagged for.
    private static boolean tryForceEquip(Player player, ItemStack curioStack) {
        // A one-element array lets the lambda report success, since captured locals must be
        // effectively final.
        final boolean[] equipped = {false};
        CuriosApi.getCuriosHelper().getCuriosHandler(player).ifPresent(curiosHandler -> {
            if (player.m_9236_().m_5776_()) return;
            for (Map.Entry<String, ICurioStacksHandler> entry : curiosHandler.getCurios().entrySet()) {
                IDynamicStackHandler stackHandler = entry.getValue().getStacks();
                String slotId = entry.getKey();
                for (int i = 0; i < stackHandler.getSlots(); i++) {
                    if (stackHandler.getStackInSlot(i).m_41619_()) {
                        if (CuriosApi.getCuriosHelper().getCurioTags(curioStack.m_41720_()).contains(slotId)) {
                            stackHandler.setStackInSlot(i, curioStack);
                            equipped[0] = true;
                            break;
                        }
                    }
                }
                // Stops at the first placement, so at most one slot receives the stack.
                if (equipped[0]) break;
            }
        });
        return equipped[0];
    }

    /**
     * Checks the equipped Curios slots first, then m_21205_, then m_21206_, and returns the first
     * match or ItemStack.f_41583_; callers test the result with m_41619_ instead of null.
     */
    public static ItemStack findContractItem(Player player) {
        LazyOptional<IItemHandlerModifiable> curioOpt = CuriosApi.getCuriosHelper().getEquippedCurios(player);
        // When the Curios capability is absent, the hand checks still run.
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().get();
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack stack = slots.getStackInSlot(i);
                if (stack.m_150930_(ModItems.LIFE_THREAD_CONTRACT.get())) return stack;
            }
        }
        if (player.m_21205_().m_150930_(ModItems.LIFE_THREAD_CONTRACT.get())) return player.m_21205_();
        if (player.m_21206_().m_150930_(ModItems.LIFE_THREAD_CONTRACT.get())) return player.m_21206_();
        return ItemStack.f_41583_;
    }
}
