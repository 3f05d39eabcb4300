/*
 * Runs every behaviour of a contract item worn in a Curios slot, from static Forge event handlers.
 * It auto-equips the item from the inventory, charges a periodic tribute, gives carried metals a
 * one-time chance of being consumed, discounts villager trades, scales melee damage and
 * experience, and adjusts food gains. It also lets the player offer or eat metals by
 * right-clicking, adds tooltip lines, and builds and applies attribute modifiers. Almost every
 * handler first resolves the item through findVessel and returns early when that yields
 * ItemStack.f_41583_. State carries over between calls in three UUID-keyed static maps, in item
 * NBT, and in player or villager persistent data. Attribute modifiers are found again later only
 * by the "vessel_" prefix on their names.
 */
package com.symetec.event;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.symetec.config.YearningVesselConfig;
import com.symetec.item.ModItems;
import com.symetec.item.YearningVesselContractItem;
import com.symetec.util.VesselDepthManager;
import com.icylib.util.AllAttributesBonusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VesselEventHandler {

    /**
     * NBT boolean key set on each metal stack once it has had its single consumption roll in
     * onInventoryTick. Stacks that carry it are skipped from then on.
     */
    public static final String TAG_VESSEL_JUDGED = "vessel_devour_judged";
    /**
     * Per-player maps keyed by UUID. Within this class, entries are only ever removed: on login,
     * on respawn and on logout.
     */
    public static final HashMap<UUID, String> METAL_STATE_CACHE = new HashMap<>();
    public static final HashMap<UUID, String> LAST_SEEN_STATE = new HashMap<>();
    public static final HashMap<UUID, Integer> STABLE_TICK_COUNT = new HashMap<>();
    public static final int DEBOUNCE_TICKS = 2;

    /**
     * Checks only equipped curio slots, in slot index order, and returns the first stack whose
     * item is a YearningVesselContractItem. An absent handler, an unresolved optional and a failed
     * search all return the same ItemStack.f_41583_ value.
     */
    public static ItemStack findVessel(Player player) {
        LazyOptional<IItemHandlerModifiable> curioOpt = CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots == null) return ItemStack.f_41583_;
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack s = slots.getStackInSlot(i);
                if (s.m_41720_() instanceof YearningVesselContractItem) return s;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Consults only findVessel, so it finds nothing beyond what the curio scan finds.
     */
    public static ItemStack findVesselAny(Player player) {
        ItemStack curio = findVessel(player);
        if (!curio.m_41619_()) return curio;
        return ItemStack.f_41583_;
    }

    // ================================================================
    // 登录/重生 —— 自动装备 + 恢复固定属性加成
    // ================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        // Auto-equip is skipped when either m_7500_ or m_5833_ is true, the same guard that the
        // periodic tick handler uses.
        if (!player.m_7500_() && !player.m_5833_()) {
            tryAutoEquipVessel(player);
        }

        // 恢复固定属性，并清空金属加成缓存
        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;

        // Fixed modifiers go on before the metal modifiers are cleared. The clearing pass spares
        // any modifier whose name starts with vessel_fixed_.
        player.m_21204_().m_22178_(YearningVesselContractItem.getFixedAttributeModifiers());

        // Clears this player's three cached entries and strips all metal modifiers, so metal
        // bonuses start from nothing after a login.
        METAL_STATE_CACHE.remove(player.m_20148_());
        LAST_SEEN_STATE.remove(player.m_20148_());
        STABLE_TICK_COUNT.remove(player.m_20148_());
        clearAppliedMetalModifiers(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        // endConquered（从末地传送返回）不触发装备逻辑
        if (event.isEndConquered()) return;

        if (!player.m_7500_() && !player.m_5833_()) {
            tryAutoEquipVessel(player);
        }

        // Does the same re-application and reset as the login handler, but only for respawns that
        // are not an end-conquered return.
        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;

        player.m_21204_().m_22178_(YearningVesselContractItem.getFixedAttributeModifiers());
        METAL_STATE_CACHE.remove(player.m_20148_());
        LAST_SEEN_STATE.remove(player.m_20148_());
        STABLE_TICK_COUNT.remove(player.m_20148_());
        clearAppliedMetalModifiers(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Has no level check and no vessel check, so the caches and metal modifiers are cleared on
        // every logout.
        Player player = event.getEntity();
        UUID pid = player.m_20148_();
        // 清理缓存
        METAL_STATE_CACHE.remove(pid);
        LAST_SEEN_STATE.remove(pid);
        STABLE_TICK_COUNT.remove(pid);
        clearAppliedMetalModifiers(player);
    }

    @SubscribeEvent
    public static void onPlayerTickAutoEquip(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Players that are dead, dying or at zero health are never auto-equipped.
        if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) return;
        // Tries at most once per 20 of the player's ticks, for example at tick counts 0, 20 and
        // 40.
        if (player.f_19797_ % 20 != 0) return;
        tryAutoEquipVessel(player);
    }

    /**
     * Returns at once when the config flag is off or a vessel is already found.
     */
    private static void tryAutoEquipVessel(Player player) {
        if (!YearningVesselConfig.AUTO_EQUIP) return;
        if (!findVessel(player).m_41619_()) return; // 已装备
        // Scans inventory slots in index order. The inventory slot is emptied only after
        // tryForceEquipVessel reports success, so a failed attempt leaves the item where it was.
        // The same stack instance moves into the curio slot.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.YEARNING_VESSEL_CONTRACT.get())) {
                if (tryForceEquipVessel(player, stack)) {
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    player.m_213846_(Component.m_237113_("§6[渴求之器具] §b契约已自动佩戴"));
                    return;
                }
            }
        }
    }

    /**
     * A one-element array carries the result out of the lambda, because a lambda cannot assign a
     * captured local. The return inside the lambda exits only the lambda. It stops at the first
     * slot, in map iteration order, where m_41619_ holds and the slot's identifier is among the
     * item's curio tags.
     */
    private static boolean tryForceEquipVessel(Player player, ItemStack curioStack) {
        boolean[] equipped = {false};
        CuriosApi.getCuriosHelper().getCuriosHandler(player).ifPresent(handler -> {
            if (player.m_9236_().m_5776_()) return;
            for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
                IDynamicStackHandler stackHandler = entry.getValue().getStacks();
                String slotId = entry.getKey();
                for (int i = 0; i < stackHandler.getSlots(); i++) {
                    ItemStack present = stackHandler.getStackInSlot(i);
                    if (present.m_41619_()) {
                        if (CuriosApi.getCuriosHelper().getCurioTags(curioStack.m_41720_()).contains(slotId)) {
                            stackHandler.setStackInSlot(i, curioStack);
                            equipped[0] = true;
                            return;
                        }
                    }
                }
            }
        });
        return equipped[0];
    }

    // ================================================================
    // 供品 Tick（每 N tick 检查一次供品是否足够）
    // ================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTickTribute(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_5833_()) return;
        if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) return;

        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;

        // The interval is clamped to at least 1, so a zero or negative config value cannot cause a
        // modulo by zero. With an interval of 100, checks fall on tick counts 0, 100, 200 and so
        // on.
        int interval = Math.max(1, YearningVesselConfig.TRIBUTE_CHECK_INTERVAL);
        if ((player.f_19797_ % interval) != 0) return;

        // The total depth of the vessel selects which block must be carried as tribute.
        int depth = VesselDepthManager.getTotalDepth(vessel);
        String requiredBlock = VesselDepthManager.getRequiredTributeBlock(depth);
        if (!hasItem(player, requiredBlock)) {
            // 缺供 → 按当前生命值比例扣血（不低于最小伤害）
            float current = player.m_21223_();
            // The damage is the larger of the minimum and the current health times the ratio. With
            // a ratio of 0.1 and a minimum of 1, health 20 gives 2 damage and health 5 gives
            // max(1, 0.5) = 1.
            float damage = (float) Math.max(YearningVesselConfig.TRIBUTE_DAMAGE_MIN,
                    current * YearningVesselConfig.TRIBUTE_DAMAGE_RATIO);
            player.m_6469_(player.m_269291_().m_269425_(), damage);
        }
    }

    /**
     * A single matching stack anywhere in the inventory is enough; the count is never checked.
     */
    public static boolean hasItem(Player player, String regName) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && regName.equals(VesselDepthManager.getRegistryName(stack))) {
                return true;
            }
        }
        return false;
    }

    // ================================================================
    // 金属吞噬判定（每 tick；每个金属物品只判定一次）
    // ================================================================

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInventoryTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_5833_()) return;
        if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) return;

        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;

        int vesselDepth = VesselDepthManager.getTotalDepth(vessel);
        // The chance is the base chance minus 0.01 per depth point, floored at 0. A base of 0.3 at
        // depth 12 gives 0.18, and any depth of 30 or more gives 0.
        double devourChance = Math.max(0, YearningVesselConfig.DEVOUR_BASE_CHANCE - vesselDepth * 0.01);

        // 逐个判定，判定过的物品打上标记，之后不再判定
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;

            String regName = VesselDepthManager.getRegistryName(stack);
            if (regName == null || !VesselDepthManager.ALL_METALS.contains(regName)) continue;
            // Checks the flag before setting it, so each stack gets only one roll for as long as
            // it keeps its tag.
            if (stack.m_41783_() != null && stack.m_41783_().m_128471_(TAG_VESSEL_JUDGED)) continue;

            // The mark is set before the roll, so a stack is flagged even when it survives, or
            // when the chance is 0. Metal picked up at high depth therefore never rolls again
            // later.
            stack.m_41784_().m_128379_(TAG_VESSEL_JUDGED, true);

            // ── 被吞噬，立即消失 ──
            if (devourChance > 0 && player.m_9236_().f_46441_.m_188501_() < devourChance) {
                // A successful roll removes the whole stack, not one item.
                stack.m_41764_(0);
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    // ================================================================
    // 工具方法
    // ================================================================

    public static int countFullStacksOfMetal(Player player, String regName, int stackSize) {
        int total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && regName.equals(VesselDepthManager.getRegistryName(stack))) {
                total += stack.m_41613_() / Math.max(1, stackSize);
            }
        }
        return total;
    }

    public static int countFullStacksOfMetal(Player player, String regName) {
        return countFullStacksOfMetal(player, regName, 64);
    }

    /**
     * Adds up the raw item counts of all matching slots.
     */
    public static int countMetalItems(Player player, String regName) {
        int total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && regName.equals(VesselDepthManager.getRegistryName(stack))) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    // ================================================================
    // 村民折扣
    // ================================================================

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;
        Entity target = event.getTarget();
        if (target instanceof AbstractVillager merchant) {
            CompoundTag mData = merchant.getPersistentData();
            // The flag lives in the merchant's persistent data, so the discount is applied once
            // per villager whichever player interacts. Without it, every interaction would shrink
            // the prices again.
            String flag = "vessel_discount_applied"; // 交易表为村民共用：折扣只打一次
            if (mData.m_128471_(flag)) return;
            mData.m_128379_(flag, true);
            applyTradeDiscount(merchant);
        }
    }

    /**
     * Each cost is scaled by retain = 1 − TRADE_DISCOUNT, rounded down and never below 1. With a
     * discount of 0.25, 20 becomes 15, 3 becomes 2, and 1 becomes max(1, 0) = 1. Offers whose
     * first cost passes the m_41619_ check are left unchanged.
     */
    private static void applyTradeDiscount(AbstractVillager merchant) {
        double retain = 1.0 - YearningVesselConfig.TRADE_DISCOUNT;
        MerchantOffers offers = merchant.m_6616_();
        if (offers == null) return;
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer old = offers.get(i);
            ItemStack costA = old.m_45352_();
            if (costA.m_41619_()) continue;
            ItemStack newA = costA.m_41777_();
            newA.m_41764_(Math.max(1, (int) Math.floor(costA.m_41613_() * retain)));
            ItemStack costB = old.m_45364_();
            ItemStack newB = costB.m_41619_() ? ItemStack.f_41583_
                    : costB.m_255036_(Math.max(1, (int) Math.floor(costB.m_41613_() * retain)));
            // Each offer is replaced by a new one built from the scaled costs, a copy of the
            // result stack and three values read from the old offer, with 0.0F as the last
            // argument.
            offers.set(i, new MerchantOffer(newA, newB, old.m_45368_().m_41777_(),
                    old.m_45371_(), old.m_45373_(), old.m_45379_(), 0.0F));
        }
    }

    // ================================================================
    // 面板伤害加成
    // ================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtDamageBonus(LivingHurtEvent event) {
        // Only applies when the source entity is a Player, and never when a player hurts
        // themselves.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (event.getEntity() == player) return;
        if (player.m_9236_().m_5776_()) return;

        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;

        float bonus = getAllDamageBonus(player, vessel);
        // A bonus of zero or less leaves the damage alone, so a negative total never lowers it.
        if (bonus <= 0) return;
        // The bonus multiplies the damage: a bonus of 0.35 turns 10 damage into 13.5.
        event.setAmount(event.getAmount() * (1.0F + bonus));
    }

    /** 攻击伤害加成 = 幸运 × LUCK_DAMAGE_RATIO + Σ(枚数 × allDamagePerUnit) */
    public static float getAllDamageBonus(Player player, ItemStack vessel) {
        float luck = player.m_36336_();
        // With luck 4 and a ratio of 0.05, this term is 0.2, before the per-unit metal sum is
        // added.
        float bonus = (float) (luck * YearningVesselConfig.LUCK_DAMAGE_RATIO);
        bonus += sumSpecialPerUnit(player, vessel, SpecialType.ALL_DAMAGE);
        return bonus;
    }

    // ================================================================
    // 额外经验（吸收 + 击杀掉落，均受 EXP 特殊属性加成）
    // ================================================================

    @SubscribeEvent
    public static void onPickupXp(PlayerXpEvent.PickupXp event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;
        // Rewrites the orb's value field in place, so the scaled amount is what gets absorbed.
        event.getOrb().f_20770_ = applyXpModifier(player, vessel, event.getOrb().f_20770_);
    }

    @SubscribeEvent
    public static void onLivingXpDrop(LivingExperienceDropEvent event) {
        Player player = event.getAttackingPlayer();
        // Kills without an attacking player leave the drop unchanged.
        if (player == null || player.m_9236_().m_5776_()) return;
        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;
        event.setDroppedExperience(applyXpModifier(player, vessel, event.getDroppedExperience()));
    }

    /**
     * Zero or negative input returns 0. The multiplier is XP_MULTIPLIER × (1 + bonus), and the
     * product is rounded down. For example, 7 xp with a multiplier of 1.5 and a bonus of 0.2 gives
     * floor(7 × 1.8) = 12.
     */
    private static int applyXpModifier(Player player, ItemStack vessel, int xp) {
        if (xp <= 0) return 0;
        float xpBonus = sumSpecialPerUnit(player, vessel, SpecialType.XP);
        float multiplier = ((float) YearningVesselConfig.XP_MULTIPLIER) * (1.0F + xpBonus);
        return Math.max(0, (int) Math.floor(xp * multiplier));
    }

    private enum SpecialType { ALL_DAMAGE, XP }

    /** Σ(有效枚数×单位值) */
    private static float sumSpecialPerUnit(Player player, ItemStack vessel, SpecialType type) {
        float sum = 0.0F;

        for (YearningVesselConfig.MetalDef m : YearningVesselConfig.METALS) {
            if (!VesselDepthManager.hasOfferedMetal(vessel, m.name())) continue;

            int units = countUnits(player, m);
            if (units <= 0) continue;

            if (m.isCombo()) {
                for (YearningVesselConfig.MetalDef src : YearningVesselConfig.getGroupMembers(m.comboOf())) {
                    sum += units * (float) specialValue(src, type);
                }
            } else {
                sum += units * (float) specialValue(m, type);
            }
        }
        return sum;
    }

    private static double specialValue(YearningVesselConfig.MetalDef m, SpecialType type) {
        return switch (type) {
            case ALL_DAMAGE -> m.allDamagePerUnit();
            case XP -> m.xpPerUnit();
        };
    }

    /**
     * Combo metals count units for full stacks plus every item, and items inside full stacks count
     * too. One slot of 70 with stackSize 64, 5 units per stack and 1 unit per item gives 5 + 70 =
     * 75. A positive maxUnits caps the result; zero or less means no cap.
     */
    private static int countUnits(Player player, YearningVesselConfig.MetalDef m) {
        int raw;
        if (m.isCombo()) {
            int stacks = countFullStacksOfMetal(player, m.name(), m.stackSize());
            int items = countMetalItems(player, m.name());
            raw = stacks * m.unitsPerStack() + items * m.unitsPerItem();
        } else if (m.countByStack()) {
            raw = countFullStacksOfMetal(player, m.name(), m.stackSize());
        } else {
            raw = countMetalItems(player, m.name());
        }
        return m.maxUnits() > 0 ? Math.min(raw, m.maxUnits()) : raw;
    }

    // ================================================================
    // 进食效果：进食后按深度完全抵消或按比例保留食物/饱和度增量
    // ================================================================

    @SubscribeEvent
    public static void onFoodUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (findVessel(player).m_41619_()) return;
        // 只有可食用物品才触发记录
        if (!event.getItem().m_41614_()) return;
        // Records the level's current time value under vessel_eat_tick. The END-phase settle step
        // in the same tick compares it to decide whether to act.
        player.getPersistentData().m_128356_("vessel_eat_tick", player.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void onPlayerTickFoodSnapshot(TickEvent.PlayerTickEvent event) {
        // Runs at START on every tick, so the snapshot always holds the values from before
        // anything consumed during this tick.
        if (event.phase != TickEvent.Phase.START) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (findVessel(player).m_41619_()) return;

        CompoundTag data = player.getPersistentData();
        data.m_128405_("vessel_prev_food", player.m_36324_().m_38702_());
        data.m_128350_("vessel_prev_sat", player.m_36324_().m_38722_());
    }

    @SubscribeEvent
    public static void onPlayerTickFoodSettle(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;

        CompoundTag data = player.getPersistentData();
        // Acts only in the tick in which an eaten item finished. The marker is reset to 0 before
        // the vessel check, so it is used up even if the vessel is gone.
        if (data.m_128454_("vessel_eat_tick") != player.m_9236_().m_46467_()) return;
        data.m_128356_("vessel_eat_tick", 0L);

        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;
        int depth = VesselDepthManager.getTotalDepth(vessel);

        FoodData food = player.m_36324_();
        int prevFood = data.m_128451_("vessel_prev_food");
        float prevSat = data.m_128457_("vessel_prev_sat");
        // The deltas are measured from the START snapshot, so any other change made earlier in the
        // same tick is included.
        int dFood = food.m_38702_() - prevFood;
        float dSat = food.m_38722_() - prevSat;

        // Only increases are touched; decreases are left alone. Below the threshold, with a
        // retention of 0.5, food going from 10 to 16 ends at 13, and saturation going from 2.0 to
        // 11.6 ends at 6.8.
        if (depth > YearningVesselConfig.FOOD_NEUTRAL_DEPTH) {
            // 深度越过阈值：食物/饱和度增量完全抵消（回退到吃之前）
            if (dFood > 0) food.m_38705_(prevFood);
            if (dSat > 0) food.m_38717_(prevSat);
        } else {
            // 深度未达阈值：按配置比例保留食物/饱和度
            float retention = (float) YearningVesselConfig.FOOD_RETENTION_RATIO;
            if (dFood > 0) food.m_38705_(prevFood + (int) Math.floor(dFood * retention));
            if (dSat > 0) food.m_38717_(prevSat + dSat * retention);
        }
    }

    // ================================================================
    // 供品奖励 / 吞噬金属
    // ================================================================

    /** 手持物品右键空气时触发，取消原版操作以拦截供品/食用 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // When a metal is offered or eaten, the vanilla action is cancelled and reported as
        // SUCCESS.
        if (handleMetalRightClick(event.getEntity(), event.getItemStack())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /** 右键方块时触发，与 RightClickItem 互补 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (handleMetalRightClick(event.getEntity(), event.getItemStack())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /** 统一处理：供品 → 吃金属 */
    private static boolean handleMetalRightClick(Player player, ItemStack heldItem) {
        // Offering is tried first. A metal not yet offered, held in at least the offering cost, is
        // offered. Otherwise it falls through to eating.
        if (tryMetalOffering(player, heldItem)) return true;
        return tryEatMetal(player, heldItem);
    }

    /** 佩戴契约时，取消金属物品的原版使用 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return;

        ItemStack used = event.getItem();
        String reg = VesselDepthManager.getRegistryName(used);
        if (reg == null || !VesselDepthManager.ALL_METALS.contains(reg)) return;

        // Cancels the start of using any listed metal item while the vessel is worn, so such items
        // never begin their own use action.
        event.setCanceled(true);
    }

    /** 尝试用手持金属完成一次供品，成功返回 true */
    private static boolean tryMetalOffering(Player player, ItemStack heldItem) {
        if (player.m_9236_().m_5776_()) return false;

        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return false;

        if (heldItem.m_41619_()) return false;
        String regName = VesselDepthManager.getRegistryName(heldItem);
        if (regName == null || !VesselDepthManager.ALL_METALS.contains(regName)) return false;

        // 已经供奉过的金属不能再供奉（只能吞噬）
        if (VesselDepthManager.hasOfferedMetal(vessel, regName)) return false;

        int offeringCost = YearningVesselConfig.OFFERING_COST;
        // Too few items in the hand means no offering; tryEatMetal then gets its chance.
        if (heldItem.m_41613_() < offeringCost) return false;

        // A positive return means tryAddMetalOffering accepted the offering. Only then are the
        // cost items taken, and they are not taken when m_7500_ is true.
        int depth = VesselDepthManager.tryAddMetalOffering(vessel, heldItem);
        if (depth > 0) {
            if (!player.m_7500_()) {
                heldItem.m_41774_(offeringCost);
            }
            player.m_213846_(
                    Component.m_237113_("§6[渴求之器具] §d献祭" + offeringCost + "个金属，契约深度 +" + depth));
            return true;
        }
        return false;
    }

    /**
     * 尝试吞下手持的一个金属，设置该物品冷却并施加对应的进食效果。
     */
    private static boolean tryEatMetal(Player player, ItemStack heldItem) {
        if (player.m_9236_().m_5776_()) return false;

        ItemStack vessel = findVessel(player);
        if (vessel.m_41619_()) return false;

        if (heldItem.m_41619_()) return false;
        String regName = VesselDepthManager.getRegistryName(heldItem);
        if (regName == null || !VesselDepthManager.ALL_METALS.contains(regName)) return false;
        // While the item type is on cooldown the click is not handled, so the vanilla action is
        // not cancelled here.
        if (player.m_36335_().m_41519_(heldItem.m_41720_())) return false;

        // 吞噬金属后该物品进入冷却
        player.m_36335_().m_41524_(heldItem.m_41720_(), Math.max(1, YearningVesselConfig.METAL_EAT_COOLDOWN));
        if (!player.m_7500_()) {
            heldItem.m_41774_(1);
        }

        applyEatEffect(player, regName);

        player.m_213846_(
                Component.m_237113_("§6[渴求之器具] §d你咽下了金属……钢铁的凉意滑入腹中。"));
        return true;
    }

    private static void applyEatEffect(Player player, String regName) {
        YearningVesselConfig.EatEffect effect = YearningVesselConfig.getEatEffect(regName);
        // A missing entry or a "default" type falls back to m_38707_(20, 1.0F).
        if (effect == null || "default".equalsIgnoreCase(effect.type())) {
            player.m_36324_().m_38707_(20, 1.0F);
            return;
        }

        switch (effect.type()) {
            // Negative amounts are clamped to 0 for both the xp and the heal type.
            case "xp" -> player.m_6756_((int) Math.max(0, effect.amount()));
            case "heal" -> player.m_5634_((float) Math.max(0, effect.amount()));
            case "effect" -> {
                // A null parse result or an unregistered id silently grants nothing. The duration
                // is at least 1 and the amplifier at least 0.
                ResourceLocation rl = ResourceLocation.m_135820_(effect.effectId());
                MobEffect mobEffect = rl == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(rl);
                if (mobEffect != null) {
                    player.m_7292_(new MobEffectInstance(
                            mobEffect,
                            Math.max(1, effect.duration()),
                            Math.max(0, effect.amplifier())));
                }
            }
            case "none" -> { /* 无效果 */ }
            default -> { }
        }
    }

    // ================================================================
    // 提示文字
    // ================================================================

    /** 显示金属的携带加成描述和操作提示 */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;

        // Items without a registry key get no extra lines.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return;
        String regName = key.toString();

        // 显示该金属的携带加成描述
        String desc = VesselDepthManager.getMetalBonusDescription(regName);
        if (desc != null) {
            event.getToolTip().add(Component.m_237113_("§d[渴求之器具] §f携带加成：§e" + desc));
        }

        // 显示契约提示
        if (VesselDepthManager.ALL_METALS.contains(regName)) {
            event.getToolTip().add(Component.m_237113_(
                    "§8佩戴契约时：持" + YearningVesselConfig.OFFERING_COST
                    + "个右键献祭开启携带加成，其余情况右键可食用"));
        }
    }

    // ================================================================
    // 属性加成系统
    // ================================================================

    /**
     * 根据已献祭且持有的金属数量构建属性加成。
     *
     * <p>每种金属的每项加成注册为一个独立的 AttributeModifier，数值 = 单位加成 × 有效单位数。</p>
     *
     * <p>套组金属按其单位数叠加组内每个成员金属的加成。</p>
     *
     * <p>幸运值按深度乘算：BASE + PER_DEPTH × 深度。</p>
     */
    public static Multimap<Attribute, AttributeModifier> createMetalBonusModifiers(Player player, ItemStack vessel) {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        if (vessel.m_41619_()) return modifiers;

        // May create and store the vessel's base UUID on first use, so building modifiers can
        // write to the vessel's NBT.
        String baseUUID = getVesselUUID(vessel);

        for (YearningVesselConfig.MetalDef m : YearningVesselConfig.METALS) {
            if (!VesselDepthManager.hasOfferedMetal(vessel, m.name())) continue;
            int units = countUnits(player, m);
            if (units <= 0) continue;

            if (m.isCombo()) {
                // Combo modifier suffixes join the combo key, the member key and the bonus index.
                // For example, "mod:bronze_set" with member "mod:tin" at bonus 0 gives
                // bronze_set_tin_0, so every member and index gets its own UUID.
                String comboKey = modifierKey(m.name());
                for (YearningVesselConfig.MetalDef src : YearningVesselConfig.getGroupMembers(m.comboOf())) {
                    int bi = 0;
                    for (YearningVesselConfig.MetalBonus b : src.bonuses()) {
                        addBonusModifier(modifiers, baseUUID,
                                comboKey + "_" + modifierKey(src.name()) + "_" + bi, b, b.amount() * units);
                        bi++;
                    }
                }
            } else {
                int bi = 0;
                for (YearningVesselConfig.MetalBonus b : m.bonuses()) {
                    addBonusModifier(modifiers, baseUUID, modifierKey(m.name()) + "_" + bi, b, b.amount() * units);
                    bi++;
                }
                // The all-attributes bonus is added only for non-combo metals, scaled by their
                // units.
                if (m.allAttributesPerUnit() > 0) {
                    modifiers.putAll(AllAttributesBonusHelper.createAllAttributesBonus(
                            player, units * m.allAttributesPerUnit(), "vessel_" + modifierKey(m.name())));
                }
            }
        }

        // 幸运值乘算加成：BASE + PER_DEPTH × 深度
        int depth = VesselDepthManager.getTotalDepth(vessel);
        // The luck modifier is always added, even with no metals. A base of 1.0 and 0.05 per depth
        // at depth 4 gives 1.2, stored as 0.2 with MULTIPLY_TOTAL, which scales the total luck by
        // 1.2.
        double luckMult = YearningVesselConfig.LUCK_MULTIPLIER_BASE
                        + YearningVesselConfig.LUCK_MULTIPLIER_PER_DEPTH * depth;
        modifiers.put(Attributes.f_22286_,
            new AttributeModifier(deriveUUID(baseUUID, "luck_multiplier"),
                "vessel_luck_multiplier", luckMult - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL));

        return modifiers;
    }

    /** 将一项加成注册为一个 modifier，数值为传入的总量 */
    private static void addBonusModifier(Multimap<Attribute, AttributeModifier> modifiers,
                                           String baseUUID, String suffix,
                                           YearningVesselConfig.MetalBonus b, double totalAmount) {
        // Attribute ids that fail to parse or are not registered are dropped without error. The
        // name starts with vessel_, so the removal pass can find it later.
        ResourceLocation rl = ResourceLocation.m_135820_(b.attribute());
        if (rl == null) return;
        Attribute attr = ForgeRegistries.ATTRIBUTES.getValue(rl);
        if (attr == null) return;
        modifiers.put(attr, new AttributeModifier(
            deriveUUID(baseUUID, suffix),
            "vessel_" + suffix + "_bonus",
            totalAmount,
            b.operation()
        ));
    }

    /** 取资源 ID 冒号后的 path 作为 modifier key，非 [a-z0-9_] 字符替换为下划线 */
    private static String modifierKey(String regName) {
        // "minecraft:iron_ingot" gives "iron_ingot". Uppercase letters and other symbols become
        // underscores, so "x:Iron-Ingot" gives "_ron__ngot". A name without a colon is used whole.
        int colon = regName.indexOf(':');
        String path = colon >= 0 ? regName.substring(colon + 1) : regName;
        return path.replaceAll("[^a-z0-9_]", "_");
    }

    /**
     * The random base is stored in the vessel's tag and reused, so one vessel always yields the
     * same modifier UUIDs and a different vessel yields different ones.
     */
    private static String getVesselUUID(ItemStack vessel) {
        CompoundTag tag = vessel.m_41784_();
        String uuid = tag.m_128461_("vessel_modifier_uuid");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            tag.m_128359_("vessel_modifier_uuid", uuid);
        }
        return uuid;
    }

    private static UUID deriveUUID(String baseUUID, String suffix) {
        // A name-based UUID of "base|suffix" is deterministic. Rebuilding the same bonus therefore
        // produces the same UUID, which lets applyMetalBonuses replace it instead of stacking it.
        return UUID.nameUUIDFromBytes((baseUUID + "|" + suffix).getBytes());
    }

    /**
     * 序列化当前金属状态为指纹字符串，用于与上一tick对比以检测变化。
     * 以金属名的 modifier key 作为标识。
     */
    public static String computeMetalStateString(Player player, ItemStack vessel) {
        StringBuilder sb = new StringBuilder();
        for (YearningVesselConfig.MetalDef m : YearningVesselConfig.METALS) {
            int count;
            if (m.countByStack()) {
                count = countFullStacksOfMetal(player, m.name(), m.stackSize());
            } else {
                count = countMetalItems(player, m.name());
            }
            // Builds entries like "iron_ingot:3;". The offered list is sorted so that its stored
            // order does not change the string.
            sb.append(modifierKey(m.name())).append(':').append(count).append(';');
        }
        sb.append("|offered:").append(String.join(",", VesselDepthManager.getOfferedMetals(vessel).stream().sorted().toList()));
        sb.append("|depth:").append(VesselDepthManager.getTotalDepth(vessel));
        return sb.toString();
    }

    /**
     * 将计算出的属性加成应用到玩家，先移除所有之前的金属加成，防止无限叠加。
     */
    public static void applyMetalBonuses(Player player, Multimap<Attribute, AttributeModifier> newBonuses) {
        // 先移除所有旧的 vessel 金属加成（但保留固定属性）
        removeAllVesselMetalModifiers(player);
        // 应用新的加成
        for (Map.Entry<Attribute, AttributeModifier> e : newBonuses.entries()) {
            Attribute attr = e.getKey();
            AttributeModifier mod = e.getValue();
            AttributeInstance inst = player.m_21051_(attr);
            // Attributes the player has no instance for are skipped.
            if (inst != null) {
                // 如果已存在相同 UUID 的 modifier，先移除再添加
                if (inst.m_22111_(mod.m_22209_()) != null) {
                    inst.m_22120_(mod.m_22209_());
                }
                inst.m_22118_(mod);
            }
        }
    }

    /** 移除所有 vessel 相关的金属属性加成（扫描所有实体属性，匹配 vessel_ 前缀） */
    private static void removeAllVesselMetalModifiers(Player player) {
        // Goes through every registered attribute. Matches are collected first and removed
        // afterwards, so the modifier collection is not changed while it is being iterated.
        for (Attribute attr : ForgeRegistries.ATTRIBUTES) {
            AttributeInstance inst = player.m_21051_(attr);
            if (inst == null) continue;
            // 收集此属性上所有 vessel_metal modifier 并移除（但不移除固定属性 vessel_fixed_）
            List<AttributeModifier> toRemove = new ArrayList<>();
            for (AttributeModifier mod : inst.m_22122_()) {
                if (isVesselMetalModifier(mod)) {
                    toRemove.add(mod);
                }
            }
            for (AttributeModifier mod : toRemove) {
                inst.m_22120_(mod.m_22209_());
            }
        }
    }

    /** 移除玩家身上所有 vessel_ 前缀的金属属性修饰符（登录/重生/登出时调用） */
    public static void clearAppliedMetalModifiers(Player player) {
        removeAllVesselMetalModifiers(player);
    }

    /** 判断是否为金属加成 modifier（vessel_ 前缀但不含 vessel_fixed_） */
    private static boolean isVesselMetalModifier(AttributeModifier mod) {
        // Matches by name alone, so any modifier from any source named with this prefix is
        // removed. This includes vessel_luck_multiplier, which is removed and then rebuilt on each
        // apply.
        String name = mod.m_22214_();
        return name.startsWith("vessel_") && !name.startsWith("vessel_fixed_");
    }
}
