/*
 * Forge event handlers that give a player wearing the contract curio its effects while
 * SoulMoonNestDepthManager does not report the contract as breached. These effects are a
 * per-dimension attribute penalty, blocking of harmful effects, blocking right-click use of some
 * items, shield absorption, physical damage scaling, an outgoing damage bonus that grows with
 * depth, and a death guard that spends depth. Kills of non-player entities by the wearer add
 * shield and may add depth. Per-player state sits in static collections keyed by UUID and is
 * cleared on respawn and logout. Auto-equip moves the contract from the inventory into an empty
 * matching curio slot on login, on respawn and every 20 ticks.
 */
package com.symetec.event;

import com.symetec.config.SoulMoonNestConfig;
import com.symetec.item.ModItems;
import com.symetec.item.SoulMoonNestContractItem;
import com.symetec.util.SoulMoonNestDepthManager;
import com.icylib.shield.ShieldSystem;
import com.icylib.util.AllAttributesBonusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Registered on the Forge bus, so every handler is static and all per-player state lives in the
 * static collections below, shared by all players on the server.
 */
@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SoulMoonNestEventHandler {
    /**
     * UUIDs of non-player entities whose death was already handled, so a repeated LivingDeathEvent
     * for the same entity grants no second shield or depth.
     */
    private static final Set<UUID> PROCESSED_DEATHS = new HashSet<>();
    /**
     * Penalty value currently applied to each player through AllAttributesBonusHelper; a missing
     * entry means none is applied, and a matching entry lets applyDimensionPenalty skip reapplying
     * it every tick.
     */
    private static final Map<UUID, Double> CURRENT_DIMENSION_MOD = new HashMap<>();
    /**
     * Players whose max HP modifiers were detached by the HIGH-priority hurt handler and must be
     * reattached by the LOW-priority one during the same LivingHurtEvent.
     */
    private static final Set<UUID> HP_MODIFIER_DETACHED = new HashSet<>();
    /**
     * Damage type ids treated as physical; only containsKey is read, so the Boolean values carry
     * no meaning.
     */
    private static final Map<ResourceLocation, Boolean> PHYSICAL_DAMAGE_TYPES = new HashMap<>();

    static {
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "generic"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "player_attack"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "mob_attack"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "arrow"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "trident"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "fall"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "flying"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "iron_golem"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "thorns"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "cactus"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "explosion"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "player_explosion"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "starve"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "cramming"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "no_contact"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "social"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "stalactite"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "stalagmite"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "drown"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "anvil"), true);
        PHYSICAL_DAMAGE_TYPES.put(new ResourceLocation("minecraft", "falling_block"), true);
    }

    /**
     * Rebuilt from SoulMoonNestConfig on every call, and applyDimensionPenalty calls it each tick
     * for each player. Config entries whose id parses to null are skipped, and if two entries
     * share a dimension id, the later one overwrites the earlier.
     */
    private static Map<ResourceKey<?>, Double> buildDimensionPenaltyMap() {
        Map<ResourceKey<?>, Double> map = new HashMap<>();
        for (SoulMoonNestConfig.DimensionPenalty dimPenalty : SoulMoonNestConfig.DIMENSION_PENALTIES) {
            ResourceLocation dimLocation = ResourceLocation.m_135820_(dimPenalty.dimensionId());
            if (dimLocation == null) {
                continue;
            }
            map.put(ResourceKey.m_135785_(Registries.f_256858_, dimLocation), dimPenalty.penalty());
        }
        return map;
    }

    /** 查找身上佩戴的魂灵之月窠契约 */
    public static ItemStack findContract(Player player) {
        // Scans the equipped curio slots in order and returns the first stack matching the
        // contract item; when there is no curio handler or no match, it returns the
        // ItemStack.f_41583_ constant, which callers test with m_41619_. Callers read and write
        // depth data on the returned stack.
        LazyOptional<IItemHandlerModifiable> curioOpt =
                CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots == null) return ItemStack.f_41583_;
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack stack = slots.getStackInSlot(i);
                if (stack.m_150930_(ModItems.SOUL_MOON_NEST_CONTRACT.get())) {
                    return stack;
                }
            }
        }
        return ItemStack.f_41583_;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;

        tryAutoEquip(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        CURRENT_DIMENSION_MOD.remove(player.m_20148_()); // 重生后的新实体没有瞬时削减，下次 tick 重新施加
        if (player.m_7500_() || player.m_5833_()) return;
        if (event.isEndConquered()) return; // 末地胜利返回不触发

        tryAutoEquip(player);
    }

    @SubscribeEvent
    public static void onPlayerTickAutoEquip(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;

        // Auto-equip is attempted only when f_19797_ is a multiple of 20, so a contract left in
        // the inventory is picked up within 20 ticks.
        if (player.f_19797_ % 20 != 0) return;

        tryAutoEquip(player);
    }

    private static void tryAutoEquip(Player player) {
        // The whole feature is gated by the AUTO_EQUIP config flag, checked before any inventory
        // scan.
        if (!SoulMoonNestConfig.AUTO_EQUIP) return;

        // 已装备契约：跳过
        if (!findContract(player).m_41619_()) return;

        // Stops at the first contract found in the inventory whether or not equipping it succeeds,
        // so a later contract stack is never tried in the same call.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.SOUL_MOON_NEST_CONTRACT.get())) {
                if (tryForceEquip(player, stack)) {
                    // The inventory slot is emptied only after the stack has been placed in a
                    // curio slot, so a failed equip leaves the item where it was.
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    player.m_213846_(Component.m_237113_("§6[魂灵之月窠] §b契约已自动佩戴"));
                }
                return;
            }
        }
    }

    /**
     * Puts the stack into the first empty slot of any curio slot type whose id is among the item's
     * curio tags, in the iteration order of getCurios. The one-element array lets the lambda
     * report success, and its return leaves only the lambda. If the handler is absent, the result
     * stays false.
     */
    private static boolean tryForceEquip(Player player, ItemStack curioStack) {
        final boolean[] equipped = {false};
        CuriosApi.getCuriosHelper()
                .getCuriosHandler(player)
                .ifPresent(handler -> {
                    if (player.m_9236_().m_5776_()) return;
                    for (var entry : handler.getCurios().entrySet()) {
                        IDynamicStackHandler stackHandler = entry.getValue().getStacks();
                        String slotId = entry.getKey();
                        for (int i = 0; i < stackHandler.getSlots(); i++) {
                            if (stackHandler.getStackInSlot(i).m_41619_()) {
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

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        // When breached, the player loses what the unbreached path grants: the f_35936_ flag is
        // cleared (except when m_7500_ or m_5833_ is true) with the same m_6885_ call that follows
        // a grant, and any recorded dimension bonus is removed.
        if (SoulMoonNestDepthManager.isBreached(contractStack)) {
            if (player.m_150110_().f_35936_ && !player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35936_ = false;
                player.m_6885_();
            }
            UUID pid = player.m_20148_();
            if (CURRENT_DIMENSION_MOD.containsKey(pid)) {
                AllAttributesBonusHelper.removeAllAttributesBonus(player);
                CURRENT_DIMENSION_MOD.remove(pid);
            }
            return;
        }

        // Unbreached players then get, in order: the dimension penalty, a floor of 20 on the value
        // read by m_38702_, the f_35936_ flag, and removal of harmful non-exempt effects.
        applyDimensionPenalty(player);

        if (player.m_36324_().m_38702_() < 20) {
            player.m_36324_().m_38705_(20);
        }

        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }

        // Iterates over a copy because m_21195_ removes effects from the player inside the loop,
        // which would otherwise change the collection being walked.
        for (MobEffectInstance inst : new ArrayList<>(player.m_21220_())) {
            if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL
                    && !isDebuffImmunityExempt(inst.m_19544_())) {
                player.m_21195_(inst.m_19544_());
            }
        }
    }

    /**
     * Runs at HIGHEST priority and answers DENY, so a harmful effect whose id is not in
     * DEBUFF_IMMUNITY_EXEMPTIONS never lands on an unbreached wearer; the tick loop clears any
     * that were applied another way.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHarmfulEffectApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (event.getEffectInstance().m_19544_().m_19483_() != MobEffectCategory.HARMFUL) return;
        if (isDebuffImmunityExempt(event.getEffectInstance().m_19544_())) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        if (SoulMoonNestDepthManager.isBreached(contractStack)) return;

        event.setResult(Event.Result.DENY);
    }

    /**
     * Compares the config penalty for the current dimension with the recorded one. With no entry,
     * any applied bonus is removed. With an equal value, nothing happens. Otherwise the old bonus
     * is removed and a new one is added and recorded. For example, moving from a dimension with
     * 0.3 to one with 0.5 removes the 0.3 bonus and applies 0.5; Double.equals compares exact
     * values.
     */
    private static void applyDimensionPenalty(Player player) {
        ResourceKey<?> dimKey = player.m_9236_().m_46472_();
        Double penalty = buildDimensionPenaltyMap().get(dimKey);

        UUID pid = player.m_20148_();
        Double currentMod = CURRENT_DIMENSION_MOD.get(pid);

        if (penalty == null) {
            if (currentMod != null) {
                AllAttributesBonusHelper.removeAllAttributesBonus(player);
                CURRENT_DIMENSION_MOD.remove(pid);
            }
            return;
        }

        if (currentMod != null && currentMod.equals(penalty)) return;

        // Removing before adding keeps at most one bonus from this path on the player when the
        // penalty value changes.
        AllAttributesBonusHelper.removeAllAttributesBonus(player);
        player.m_21204_().m_22178_(AllAttributesBonusHelper.createAllAttributesBonus(
                player, penalty, "soul_moon_dimension_penalty"));
        CURRENT_DIMENSION_MOD.put(pid, penalty);
    }

    /**
     * At HIGHEST priority, cancels right-click use with a FAIL result for any held item whose
     * m_41472_ is true unless its registry id is listed in EDIBLE_WHITELIST.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerRightClick(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        if (SoulMoonNestDepthManager.isBreached(contractStack)) return;

        ItemStack heldItem = event.getItemStack();
        if (heldItem.m_41720_().m_41472_() && !isEdibleWhitelisted(heldItem)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /**
     * Matches the item's registry id in namespace:path string form against the config list; an
     * item with no registry key is never whitelisted.
     */
    private static boolean isEdibleWhitelisted(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && SoulMoonNestConfig.EDIBLE_WHITELIST.contains(key.toString());
    }

    /**
     * Same string-form id check as the whitelist, against the debuff exemption list; an
     * unregistered effect is never exempt.
     */
    private static boolean isDebuffImmunityExempt(MobEffect effect) {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        return key != null && SoulMoonNestConfig.DEBUFF_IMMUNITY_EXEMPTIONS.contains(key.toString());
    }

    /**
     * Handles only non-player deaths; player deaths go to onPlayerDeath and
     * onPlayerDeathCorrection.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (entity instanceof Player) return;

        UUID entityUUID = entity.m_20148_();
        if (PROCESSED_DEATHS.contains(entityUUID)) return;
        PROCESSED_DEATHS.add(entityUUID);
        // Once the set passes 200 entries, it drops up to 100 of them in HashSet iteration order,
        // which is not insertion order.
        if (PROCESSED_DEATHS.size() > 200) {
            Iterator<UUID> it = PROCESSED_DEATHS.iterator();
            for (int count = 0; it.hasNext() && count < 100; count++) {
                it.next();
                it.remove();
            }
        }

        // Only a LivingEntity returned by m_7639_ on the damage source counts as the killer, so
        // other sources end here before the player test.
        LivingEntity killer = event.getSource().m_7639_() instanceof LivingEntity livingSource ? livingSource : null;
        if (killer == null) return;
        if (!(killer instanceof Player player)) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        if (SoulMoonNestDepthManager.isBreached(contractStack)) return;

        float entityMaxHP = entity.m_21233_();
        // Shield grows by the victim's max health divided by SOUL_DRAIN_DIVISOR; with 40 max
        // health and a divisor of 10, it adds 4. Non-positive results add nothing.
        float shieldGain = entityMaxHP / SoulMoonNestConfig.SOUL_DRAIN_DIVISOR;
        if (shieldGain > 0) {
            ShieldSystem.addShield(player, shieldGain);
        }

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key == null) return;
        String registryName = key.toString();

        // The entity type id string is handed to the depth manager, which decides how much depth
        // the kill adds; a chat message is sent only when it reports a positive amount.
        int added = SoulMoonNestDepthManager.tryAddKillDepth(contractStack, registryName);
        if (added > 0) {
            player.m_213846_(Component.m_237113_("§6[魂灵之月窠] §b获得 " + added + " 契约深度"));
        }
    }

    /**
     * Runs at HIGH priority, after the HIGHEST physical reduction, so the shield absorbs the
     * already reduced amount. Whenever damage reaches health (no shield, or a positive amount left
     * after applyDamage), the max HP modifiers are detached and the player is flagged for the LOW
     * handler. For example, if applyDamage returns 3 for an 8-damage hit, the event carries 3 and
     * the modifiers are detached.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurtShieldFirst(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        float amount = event.getAmount();
        if (amount <= 0) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        if (SoulMoonNestDepthManager.isBreached(contractStack)) return;

        if (ShieldSystem.getShield(player) <= 0) {
            SoulMoonNestContractItem.detachMaxHPModifiers(player);
            HP_MODIFIER_DETACHED.add(player.m_20148_());
            return;
        }

        float remaining = ShieldSystem.INSTANCE.applyDamage(player, amount);
        // A negative return from applyDamage is clamped so the event never carries negative
        // damage.
        event.setAmount(Math.max(0, remaining));
        if (remaining > 0) {
            SoulMoonNestContractItem.detachMaxHPModifiers(player);
            HP_MODIFIER_DETACHED.add(player.m_20148_());
        }
    }

    /**
     * Reattaches the modifiers only for flagged players; Set.remove both tests and clears the
     * flag. This handler does not receive canceled events, so if the event is canceled after the
     * HIGH handler, the flag stays set until a later hurt event reaches here or the player logs
     * out.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurtRestoreMaxHP(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        UUID pid = player.m_20148_();
        if (!HP_MODIFIER_DETACHED.remove(pid)) return;
        SoulMoonNestContractItem.attachMaxHPModifiers(player);
    }

    /**
     * Despite its name, it listens to LivingHurtEvent at HIGHEST priority, before the shield
     * handler. It scales physical damage only while the shield is positive; with
     * PHYSICAL_DAMAGE_REDUCTION at 0.7, a 10-damage hit becomes 7.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamagePhysical(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        if (SoulMoonNestDepthManager.isBreached(contractStack)) return;

        DamageType damageType = event.getSource().m_269415_();
        // The damage type id is looked up in the level's registry access, because DamageType
        // values are registry entries and only their ids can be matched against
        // PHYSICAL_DAMAGE_TYPES.
        ResourceLocation damageTypeKey = player.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_7981_(damageType);

        if (damageTypeKey != null && PHYSICAL_DAMAGE_TYPES.containsKey(damageTypeKey)) {
            if (ShieldSystem.getShield(player) <= 0) return;

            event.setAmount(event.getAmount() * (float) SoulMoonNestConfig.PHYSICAL_DAMAGE_REDUCTION);
        }
    }

    /**
     * Scales damage dealt by a wearer to any entity other than themselves. The bonus is depth
     * times SOUL_POWER_DAMAGE_COEFF: at depth 10 with a coefficient of 0.05, the bonus is 0.5, so
     * 8 damage becomes 12.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurtTotalDamage(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (event.getEntity() == player) return;
        if (player.m_9236_().m_5776_()) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        if (SoulMoonNestDepthManager.isBreached(contractStack)) return;

        int depth = SoulMoonNestDepthManager.getDepth(contractStack);
        if (depth <= 0) return;

        float bonus = depth * (float) SoulMoonNestConfig.SOUL_POWER_DAMAGE_COEFF;
        event.setAmount(event.getAmount() * (1.0f + bonus));
    }

    /**
     * At HIGHEST priority, decides whether the wearer's death is prevented. The depth cost depends
     * on the hardcore flag.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        if (SoulMoonNestDepthManager.isBreached(contractStack)) return;

        boolean hardcore = player.m_9236_().m_6106_().m_5466_();
        int penalty = hardcore ? SoulMoonNestConfig.BREACH_PENALTY_HARDCORE : SoulMoonNestConfig.BREACH_PENALTY;

        int currentDepth = SoulMoonNestDepthManager.getDepth(contractStack);
        // Depth below the cost breaches the contract: depth and kill counts are reset, breach
        // effects are applied, the shield is cleared, and the death is left uncanceled. Depth
        // equal to the cost takes the deduct branch instead.
        if (currentDepth < penalty) {
            SoulMoonNestDepthManager.setBreached(contractStack, true);
            SoulMoonNestDepthManager.clearKillCounts(contractStack);
            SoulMoonNestDepthManager.setDepth(contractStack, 0);
            SoulMoonNestContractItem.applyBreachEffects(player, contractStack);
            ShieldSystem.clearShield(player);
            player.m_213846_(Component.m_237113_("§c[魂灵之月窠] §c契约已违约……深度不足，灵魂将永远困于维度之间……"));
            return;
        }

        int remaining = SoulMoonNestDepthManager.deductDepth(contractStack, penalty);
        player.m_213846_(Component.m_237113_("§6[魂灵之月窠] §b契约深度 -" + penalty + "，剩余：" + remaining));

        // Canceling prevents the death; health is then set to MAX_HP_LOCK_VALUE and the shield is
        // refilled from the depth that remains.
        event.setCanceled(true);

        // 生命值重置为 MAX_HP_LOCK_VALUE
        player.m_21153_((float) SoulMoonNestConfig.MAX_HP_LOCK_VALUE);

        // Depth is read again after deductDepth, so with depth 12 and a cost of 5, the new shield
        // is 7 times DEATH_SHIELD_COEFF.
        int depth = SoulMoonNestDepthManager.getDepth(contractStack);
        float shieldMax = depth * (float) SoulMoonNestConfig.DEATH_SHIELD_COEFF;
        ShieldSystem.setShield(player, shieldMax);
    }

    /**
     * Runs at LOW priority and also receives canceled events, so it sees the outcome of the
     * HIGHEST handler and any others. A breached contract forces the death through, even one
     * breached earlier in this same event. Otherwise a canceled death lifts health back up to
     * MAX_HP_LOCK_VALUE if it sits below that value.
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void onPlayerDeathCorrection(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        if (SoulMoonNestDepthManager.isBreached(contractStack)) {
            event.setCanceled(false);
            return;
        }
        if (event.isCanceled() && player.m_21223_() < (float) SoulMoonNestConfig.MAX_HP_LOCK_VALUE) {
            player.m_21153_((float) SoulMoonNestConfig.MAX_HP_LOCK_VALUE);
        }
    }

    /**
     * Clears both per-player collections; PROCESSED_DEATHS holds only non-player UUIDs, so it is
     * left alone.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID pid = event.getEntity().m_20148_();
        CURRENT_DIMENSION_MOD.remove(pid);
        HP_MODIFIER_DETACHED.remove(pid);
    }
}
