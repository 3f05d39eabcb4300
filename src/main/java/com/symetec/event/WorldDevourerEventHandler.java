/*
 * Server-side Forge event handlers that let a contract item equipped in a Curios slot drive its
 * wearer's attributes, effects and combat. Each player tick, onPlayerTickMain finds the contract,
 * recalculates depth and rewrites several attribute modifiers (debuff resistance, all-attribute
 * bonus, trait bonuses, deduction compensation); each is rewritten only when its value differs
 * from the one cached in a static per-player map keyed by UUID. Right-clicking with a trait item
 * feeds counts into the contract through WorldDevourerTraitManager, and those counts decide auras,
 * damage multipliers and effect upkeep. The caches live outside the player entity, so respawn and
 * logout handlers drop entries to force reapplication. Other handlers double drops, record new
 * kill types, curse inventory items, force mob aggro, block ender teleports and refuse sleep.
 */
package com.symetec.event;

import com.google.common.collect.Multimap;
import com.symetec.config.WorldDevourerConfig;
import com.symetec.item.ModItems;
import com.symetec.item.WorldDevourerContractItem;
import com.symetec.util.WorldDevourerDepthManager;
import com.symetec.util.WorldDevourerTraitManager;
import com.icylib.damage.DamageTypeHelper;
import com.icylib.init.ModAttributes;
import com.icylib.util.AllAttributesBonusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * 「世界之喰煞」契约事件监听：词条献祭、属性加成、伤害修正、掉落倍增、诅咒附魔、仇恨与禁睡。
 */
@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldDevourerEventHandler {

    /** 死亡事件去重：同一实体的死亡只处理一次。 */
    private static final Set<UUID> PROCESSED_DEATHS = new HashSet<>();

    /** forge:is_magic 伤害类型 tag key。 */
    private static final TagKey<DamageType> FORGE_IS_MAGIC =
            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("forge", "is_magic"));

    /** 缓存每个玩家上次施加的全属性加成值（用于变化时移除旧值）。 */
    private static final Map<UUID, Double> APPLIED_ATTR_BONUS = new HashMap<>();

    /** debuff 减伤修饰符的固定 UUID（作用于 UR 属性）。 */
    private static final UUID DEBUFF_RESIST_UUID =
            UUID.fromString("d0c51a10-9f85-4a25-bcd0-110100000002");
    /**
     * Last debuff-resistance amount written under DEBUFF_RESIST_UUID for each player; a missing
     * entry makes the next main tick rewrite the modifier even if the value is unchanged.
     */
    private static final Map<UUID, Double> APPLIED_DEBUFF_RESIST = new HashMap<>();

    /** 每玩家本次施加的词条属性修饰符 UUID 映射，内层 key="attrId|op"。 */
    private static final Map<UUID, Map<String, UUID>> APPLIED_TRAIT_MODS = new HashMap<>();
    /** 每玩家上一次应用的词条聚合签名（用于检测变更）。 */
    private static final Map<UUID, String> APPLIED_TRAIT_SIG = new HashMap<>();

    /** 三种 op 对应的后缀名（用于 UUID 构造）。 */
    private static final String[] TRAIT_OP_NAMES = {"add", "mb", "mt"};
    /**
     * Index-aligned with TRAIT_OP_NAMES and with the three slots of each double[] from
     * aggregateBonuses: slot 0 is ADDITION, 1 is MULTIPLY_BASE, 2 is MULTIPLY_TOTAL.
     */
    private static final AttributeModifier.Operation[] TRAIT_OPS = {
            AttributeModifier.Operation.ADDITION,
            AttributeModifier.Operation.MULTIPLY_BASE,
            AttributeModifier.Operation.MULTIPLY_TOTAL
    };

    /** 每玩家已施加的属性减免补偿：补偿修饰符 UUID → "attrId|opOrdinal"。 */
    private static final Map<UUID, Map<UUID, String>> APPLIED_DEDUCTION_COMP =
            new HashMap<>();
    /** 循环防护：检测到正反馈循环时，把该补偿修饰符整条冻结（跳过写入）。 */
    private static final Map<UUID, Set<UUID>> FROZEN_DEDUCTION =
            new HashMap<>();
    /** 记录上一次见到的源修饰符当量（绝对值）与补偿值，用于循环检测。 */
    private static final Map<UUID, Map<UUID, double[]>> LAST_DEDUCTION_AMOUNT =
            new HashMap<>();

    /** 每玩家最近一次攻击者的 UUID（用于反击判定）。 */
    private static final Map<UUID, UUID> LAST_ATTACKER = new HashMap<>();

    /** 清除玩家全属性加成的缓存值，下次 tick 会重新施加。 */
    public static void clearAttributeBonusCache(UUID pid) {
        // Only the cached number is dropped and the modifiers stay on the player; onPlayerTickMain
        // then sees null, calls removeAllAttributesBonus and writes the bonus again.
        APPLIED_ATTR_BONUS.remove(pid);
    }

    // ========================================================================
    //  debuff 数量减伤
    // ========================================================================

    /** 按玩家身上有害效果的等级累加 UR 减伤值。 */
    public static double computeDebuffResistance(Player player) {
        // Only effects whose category is HARMFUL count; beneficial and neutral ones add nothing.
        // Example: harmful effects with level values 0 and 2 give (1 + 3) ×
        // DEBUFF_RESIST_PER_LEVEL, and no harmful effects gives 0, which the main tick treats as
        // "no modifier".
        double resist = 0.0;
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                resist += (inst.m_19564_() + 1) * WorldDevourerConfig.DEBUFF_RESIST_PER_LEVEL;
            }
        }
        return resist;
    }

    /** 清理：移除 debuff 减伤修饰符，恢复原 UR 值。 */
    public static void clearDebuffResistance(Player player) {
        AttributeInstance urInst =
                player.m_21051_(ModAttributes.UNIVERSAL_RESISTANCE.get());
        // The attribute instance can be null when the player lacks the attribute; the cache entry
        // below is removed either way, so the main tick rewrites from scratch later.
        if (urInst != null) urInst.m_22120_(DEBUFF_RESIST_UUID);
        APPLIED_DEBUFF_RESIST.remove(player.m_20148_());
    }

    // ========================================================================
    //  应用 / 清理词条属性修饰符
    // ========================================================================

    /**
     * 根据契约中各词条献祭数量，将属性加成写入玩家属性。
     * 每种 (attr|op) 组合拥有唯一固定 UUID，重复调用会"先删后加"保证不累积。
     */
    private static void applyTraitBonuses(Player player, ItemStack contractStack) {
        UUID pid = player.m_20148_();
        // The counts signature is a cheap change detector: when it matches the last one applied,
        // every modifier below is already in place and nothing is touched.
        String signature = WorldDevourerTraitManager.buildCountsSignature(contractStack);
        String last = APPLIED_TRAIT_SIG.get(pid);
        // Respawn removes APPLIED_TRAIT_SIG but not APPLIED_TRAIT_MODS, so on the new entity the
        // ids removed below are simply absent and everything is added again.
        if (signature.equals(last)) return; // 未变更，跳过

        // 先清除旧修饰符
        Map<String, UUID> applied = APPLIED_TRAIT_MODS.get(pid);
        if (applied != null) {
            for (Map.Entry<String, UUID> e : applied.entrySet()) {
                // Keys are "attrId|opName"; splitting with limit 2 recovers the attribute id even
                // if later parts contained more separators.
                String[] parts = e.getKey().split("\\|", 2);
                AttributeInstance inst =
                        resolveAttribute(player, parts[0]);
                // An id that no longer resolves leaves its modifier in place, because there is no
                // instance to remove it from.
                if (inst != null) inst.m_22120_(e.getValue());
            }
            applied.clear();
        }

        // 聚合 + 应用
        Map<ResourceLocation, double[]> agg =
                WorldDevourerTraitManager.aggregateBonuses(contractStack);
        // The cleared old map is reused, so APPLIED_TRAIT_MODS ends up holding only the (attr, op)
        // pairs written this call.
        Map<String, UUID> newApplied = applied != null ? applied : new HashMap<>();
        for (Map.Entry<ResourceLocation, double[]> e : agg.entrySet()) {
            AttributeInstance inst =
                    resolveAttribute(player, e.getKey().toString());
            // Attribute ids from the aggregate that are unregistered or absent from this player
            // are skipped without error.
            if (inst == null) continue;
            double[] vals = e.getValue();
            for (int i = 0; i < 3; i++) {
                // Near-zero slots are skipped, so an op whose total cancels out gets no modifier
                // and no entry in newApplied.
                if (Math.abs(vals[i]) < 1e-9) continue;
                // The id is a name-based UUID built from attribute id and op name, so the same
                // pair yields the same id on every call and for every player; removing it first
                // keeps a second copy from being added under that id.
                UUID modId = UUID.nameUUIDFromBytes(
                        ("world_devourer_trait|" + e.getKey() + "|" + TRAIT_OP_NAMES[i]).getBytes());
                inst.m_22120_(modId);
                inst.m_22118_(new AttributeModifier(
                        modId, "world_devourer_trait_" + TRAIT_OP_NAMES[i], vals[i], TRAIT_OPS[i]));
                newApplied.put(e.getKey().toString() + "|" + TRAIT_OP_NAMES[i], modId);
            }
        }
        APPLIED_TRAIT_MODS.put(pid, newApplied);
        // Stored last so a signature is cached only after its modifiers are written.
        APPLIED_TRAIT_SIG.put(pid, signature);
    }

    /**
     * Turns an id string into the player's attribute instance via the Forge attribute registry; an
     * unknown attribute, an attribute the player lacks, or an id that makes ResourceLocation throw
     * all give null, and every caller skips on null.
     */
    private static AttributeInstance resolveAttribute(
            Player player, String attrId) {
        try {
            Attribute attr =
                    ForgeRegistries.ATTRIBUTES.getValue(
                            new ResourceLocation(attrId));
            if (attr == null) return null;
            return player.m_21051_(attr);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** 清理玩家身上所有词条属性修饰符。 */
    public static void clearTraitBonuses(Player player) {
        UUID pid = player.m_20148_();
        // Removing the map first means a second call finds nothing and does no work.
        Map<String, UUID> applied = APPLIED_TRAIT_MODS.remove(pid);
        if (applied != null) {
            for (Map.Entry<String, UUID> e : applied.entrySet()) {
                String[] parts = e.getKey().split("\\|", 2);
                AttributeInstance inst =
                        resolveAttribute(player, parts[0]);
                if (inst != null) inst.m_22120_(e.getValue());
            }
        }
        // Dropping the signature ensures the next applyTraitBonuses call cannot skip as
        // "unchanged" after this wipe.
        APPLIED_TRAIT_SIG.remove(pid);
    }

    // ========================================================================
    //  属性减免补偿
    // ========================================================================

    /**
     * 遍历玩家身上每个 AttributeInstance 的全部修饰符，
     * 为负值修饰符（非本模组、未被忽略）按"绝对值 × 因子"挂补偿修饰符。
     * 每 {@code WorldDevourerConfig.ATTR_DEDUCTION_INTERVAL} tick 校验一次。
     *
     * <p>只为"真减益"（amount &lt; 0）写补偿。</p>
     */
    private static void applyDeductionCompensation(Player player) {
        UUID pid = player.m_20148_();
        // factor scales how much of each penalty is restored: 1.0 cancels it exactly and 0.5
        // restores half.
        double factor = WorldDevourerConfig.ATTR_DEDUCTION_FACTOR;
        boolean loopGuard = WorldDevourerConfig.ATTR_DEDUCTION_LOOP_GUARD;
        List<String> ignoreNames = WorldDevourerConfig.ATTR_DEDUCTION_IGNORE_MODIFIERS;

        // 本 tick 应存在的补偿集合：compId → (operationOrdinal, comp, sourceAbs)
        Map<UUID, double[]> desired = new HashMap<>();
        // desired holds {op ordinal, compensation amount, source magnitude} per compensation id;
        // desiredKey holds "attrId|opOrdinal" so the attribute can be re-resolved later.
        Map<UUID, String> desiredKey = new HashMap<>();

        // 扫描全部 AttributeInstance 的修饰符
        for (AttributeInstance inst : player.m_21204_().m_22170_()) {
            @SuppressWarnings("deprecation")
            ResourceLocation attrId = ForgeRegistries.ATTRIBUTES.getKey(inst.m_22099_());
            if (attrId == null) continue;
            for (AttributeModifier source : inst.m_22122_()) {
                double amount = source.m_22218_();
                // Zero and positive modifiers get no compensation.
                if (amount >= 0) continue;                       // 非负不管
                // Every modifier this class writes has a name starting with world_devourer,
                // including the compensation modifiers, so the scan never compensates its own
                // output.
                if (source.m_22214_().startsWith("world_devourer")) continue; // 避免正反馈
                // The ignore list matches whole modifier names, not prefixes.
                if (ignoreNames.contains(source.m_22214_())) continue;

                // 根据源 op 决定补偿为"镜像恢复"
                AttributeModifier.Operation op = source.m_22217_();
                double comp;
                // Example: a MULTIPLY_TOTAL source of -0.5 with factor 1 gives base 0.5 and comp
                // 0.5^-1 − 1 = 1.0; the final value is then multiplied by 0.5 and by 2.0,
                // restoring it. With factor 0.5, comp is 0.5^-0.5 − 1 ≈ 0.414.
                if (op == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                    // MULTIPLY_TOTAL 扣-N 等效于 ×(1-N) → 补偿为 (1-N)^(-factor) - 1
                    double base = 1.0 + amount; // (1 - N)
                    // A source of about -1 or lower would make the power blow up or be undefined,
                    // so no compensation is made for it.
                    if (base <= 1e-6) continue;  // 负到极致无法镜像，跳过
                    comp = Math.pow(base, -factor) - 1.0;  // 镜像恢复
                } else {
                    // Example: an ADDITION source of -4 with factor 0.5 yields a +2 ADDITION
                    // compensation using the same operation.
                    comp = -amount * factor;  // ADDITION / MULTIPLY_BASE 的镜像就是 -amount × factor
                }
                // Drops compensation too small to matter, such as any compensation when factor is
                // 0.
                if (comp <= 1e-9) continue;
                // The id comes from attribute, operation and the source modifier's own id, so each
                // source has its own stable compensation id across scans.
                UUID compId = UUID.nameUUIDFromBytes(
                        ("world_devourer_taken5|" + attrId + "|" + op.name() + "|"
                                + source.m_22209_()).getBytes());
                // The source magnitude is stored alongside so the next scan can compare how the
                // penalty moved.
                desired.put(compId, new double[]{op.ordinal(), comp, -amount});
                desiredKey.put(compId, attrId.toString() + "|" + op.ordinal());
            }
        }

        // 与"上一轮应用的补偿"做 diff，执行 add / update / remove
        Map<UUID, String> applied = APPLIED_DEDUCTION_COMP.computeIfAbsent(pid, k -> new HashMap<>());
        Set<UUID> frozen = FROZEN_DEDUCTION.computeIfAbsent(pid, k -> new HashSet<>());
        Map<UUID, double[]> last = LAST_DEDUCTION_AMOUNT.computeIfAbsent(pid, k -> new HashMap<>());

        // 删除消失的补偿
        Iterator<Map.Entry<UUID, String>> it = applied.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, String> e = it.next();
            if (!desired.containsKey(e.getKey())) {
                String[] parts = e.getValue().split("\\|", 2);
                AttributeInstance inst = resolveAttribute(player, parts[0]);
                if (inst != null) inst.m_22120_(e.getKey());
                it.remove();
            }
        }
        // 清理 frozen/last 中已无源条件的条目
        frozen.retainAll(desired.keySet());
        last.keySet().retainAll(desired.keySet());

        // 应用 desired（add / update amount），frozen 跳过
        for (Map.Entry<UUID, double[]> e : desired.entrySet()) {
            UUID compId = e.getKey();
            int opIdx = (int) e.getValue()[0];
            double comp = e.getValue()[1];
            double sourceAbs = e.getValue()[2];
            String key = desiredKey.get(compId);

            // A frozen compensation stays unapplied for as long as its source exists.
            if (frozen.contains(compId)) continue;  // 已冻结：不动

            double[] prev = last.get(compId);  // 用补偿 id 对齐比较，不是源 id
            // The loop check needs both a previous record and a compensation still applied, so the
            // first scan of a new source can never freeze it.
            if (loopGuard && prev != null && applied.containsKey(compId)) {
                double prevSource = prev[0];
                double prevComp = prev[1];
                // 循环判定：
                //   ADDITION：源减益恰好增长了上轮补偿值（补偿被再次扣减）
                //   其他：源减益增长超过容差且超过上轮的 1.5 倍
                boolean feedback = (opIdx == AttributeModifier.Operation.ADDITION.ordinal()
                        ? Math.abs(sourceAbs - prevSource - prevComp) <= Math.max(1e-4, 0.001 * Math.max(prevSource, prevComp))
                        : sourceAbs > prevSource + Math.max(1e-4, 0.001 * Math.max(prevSource, prevComp)) && sourceAbs > prevSource * 1.5);
                // Example for ADDITION: previous source 4 and compensation 2, new source 6 gives
                // |6 − 4 − 2| = 0 within tolerance, so the penalty grew by exactly the
                // compensation. For other ops: previous 0.2 and new 0.35 exceeds 0.3, which counts
                // as feedback, while a new value of 0.25 does not.
                if (feedback) {
                    frozen.add(compId);
                    last.remove(compId);
                    applied.remove(compId);
                    String[] parts = key.split("\\|", 2);
                    AttributeInstance inst = resolveAttribute(player, parts[0]);
                    // The modifier is removed only if present, so a compensation removed elsewhere
                    // does not break the freeze.
                    if (inst != null && inst.m_22111_(compId) != null) inst.m_22120_(compId);
                    continue;
                }
            }

            String[] parts = key.split("\\|", 2);
            AttributeInstance inst = resolveAttribute(player, parts[0]);
            // Unresolvable instances are skipped without recording anything, so the next scan
            // tries again.
            if (inst == null) continue;
            AttributeModifier existing = inst.m_22111_(compId);
            if (existing != null) {
                // An unchanged amount only refreshes the history used by the loop check; the
                // modifier itself is not rewritten.
                if (Math.abs(existing.m_22218_() - comp) <= 1e-9) {
                    // 值不变：更新 last，继续
                    last.put(compId, new double[]{sourceAbs, comp});
                    continue;
                }
                // A changed amount means remove-then-add, since the existing modifier's amount is
                // not edited in place.
                inst.m_22120_(compId);
            }
            AttributeModifier.Operation op
                    = AttributeModifier.Operation.values()[opIdx];
            inst.m_22118_(new AttributeModifier(
                    compId, "world_devourer_taken5_" + op.name().toLowerCase(), comp, op));

            // Both maps are updated only after a successful add, so applied lists only modifiers
            // written to an instance.
            applied.put(compId, key);
            last.put(compId, new double[]{sourceAbs, comp});
        }
    }

    /** 清理玩家身上所有属性减免补偿修饰符。*/
    public static void clearDeductionCompensation(Player player) {
        UUID pid = player.m_20148_();
        // Like clearTraitBonuses, the map is removed first, and ids whose attribute no longer
        // resolves are dropped without removal.
        Map<UUID, String> applied = APPLIED_DEDUCTION_COMP.remove(pid);
        if (applied != null) {
            for (Map.Entry<UUID, String> e : applied.entrySet()) {
                String[] parts = e.getValue().split("\\|", 2);
                AttributeInstance inst = resolveAttribute(player, parts[0]);
                if (inst != null) inst.m_22120_(e.getKey());
            }
        }
        // The freeze and history maps are cleared as well, so the next scan starts from scratch.
        FROZEN_DEDUCTION.remove(pid);
        LAST_DEDUCTION_AMOUNT.remove(pid);
    }

    // ========================================================================
    //  词条物品献祭（右键）
    // ========================================================================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTraitRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Runs at HIGHEST priority and cancels with SUCCESS only after a real offering, so the
        // item's own use does not follow; otherwise the event passes through untouched.
        if (handleTraitRightClick(event.getEntity(), event.getItemStack())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Same handling as the item click, so offering also works while aiming at a block.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTraitRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (handleTraitRightClick(event.getEntity(), event.getItemStack())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Returns true only when items were actually consumed into the contract; each false path
     * leaves the click to vanilla and other handlers.
     */
    private static boolean handleTraitRightClick(Player player, ItemStack heldItem) {
        // Every handler here bails out under the level's m_5776_() check before touching contract
        // data.
        if (player.m_9236_().m_5776_()) return false;
        if (!WorldDevourerTraitManager.isTraitItem(heldItem)) return false;
        ItemStack contractStack = findContract(player);
        // Offering needs an equipped contract; a contract that is only in the inventory does not
        // count.
        if (contractStack.m_41619_()) return false;

        String traitId = WorldDevourerTraitManager.getTraitId(heldItem);
        if (traitId == null) return false;

        int cap = WorldDevourerTraitManager.getOfferingCap(traitId);
        int current = WorldDevourerTraitManager.getCount(contractStack, traitId);
        if (current >= cap) {
            // The notice is throttled to ticks that are multiples of CAP_NOTICE_INTERVAL, so
            // holding the click does not spam chat.
            if (player.f_19797_ % WorldDevourerConfig.CAP_NOTICE_INTERVAL == 0) {
                player.m_213846_(Component.m_237113_(
                        "§6[世界之喰煞] §7词条「" + WorldDevourerTraitManager.getTraitName(traitId)
                                + "」已达献祭上限 §e" + cap + "§7，无法继续吞噬其本源……"));
            }
            return false; // 满后不消耗物品
        }

        // tryTraitOffering returns the new total; a value below 1 means nothing was offered.
        int next = WorldDevourerTraitManager.tryTraitOffering(player, heldItem, contractStack);
        if (next < 1) return false;

        // Example: current 3 and next 10 means 7 items were consumed in this one click.
        int offered = next - current; // 本次消耗的数量
        WorldDevourerTraitManager.TraitType type = WorldDevourerTraitManager.getTraitType(traitId);
        StringBuilder msg = new StringBuilder("§6[世界之喰煞] §d献祭词条「"
                + WorldDevourerTraitManager.getTraitName(traitId) + "」§b×" + offered + " 个§d，累计 "
                + next + " 个");
        if (type == WorldDevourerTraitManager.TraitType.STAGED) {
            // The stage message appears only when this offering crosses a threshold, computed by
            // comparing the stage before and after.
            int stage = WorldDevourerTraitManager.stageOf(traitId, next);
            int prevStage = WorldDevourerTraitManager.stageOf(traitId, current);
            if (stage > prevStage) msg.append(" §e§l→ 阶段 ").append(stage);
        } else if (type == WorldDevourerTraitManager.TraitType.ONE_SHOT) {
            // ONE_SHOT traits announce permanence only once the total reaches the cap.
            if (next >= cap) msg.append(" §e§l→ 永久生效！");
        }
        player.m_213846_(Component.m_237113_(msg.toString()));

        // 记录复印待改造
        if ("l2hostility:reprint".equals(traitId)) {
            // Counts how many multiples of REPRINT_INTERVAL this offering crossed: with an
            // interval of 5, going from 3 to 12 gives 12/5 − 3/5 = 2 − 0 = 2 triggers.
            int triggers = (next / WorldDevourerTraitManager.REPRINT_INTERVAL) - (current / WorldDevourerTraitManager.REPRINT_INTERVAL);
            if (triggers > 0) {
                // All triggers are recorded as pending first; the periodic pass in
                // applyTraitTickEffects works off what remains while the off hand holds an item.
                WorldDevourerTraitManager.addReprintPending(contractStack, triggers);
                // 副手为空则暂存，否则立即改造一次
                if (player.m_21206_().m_41619_()) {
                    player.m_213846_(Component.m_237113_(
                            "§6[世界之喰煞] §7复印之力已积聚 ×" + triggers + "……§8（副手为空，改造将暂存至副手放入物品后生效）"));
                } else {
                    // With an item in the off hand, applyReprintModification is called once right
                    // away, and its description is sent only if it returns one.
                    WorldDevourerTraitManager.applyReprintModification(player, contractStack)
                            .ifPresent(desc -> player.m_213846_(
                                    Component.m_237113_("§6[世界之喰煞] " + desc)));
                    if (triggers > 1) {
                        player.m_213846_(Component.m_237113_(
                                "§6[世界之喰煞] §7其余 " + (triggers - 1) + " 次改造将陆续生效……"));
                    }
                }
            }
        }
        return true;
    }

    // ========================================================================
    //  工具方法
    // ========================================================================

    /** 攻击方为持契玩家、伤害为物理伤害且 dementor 词条献祭数达标时返回 true。 */
    public static boolean attackerHasDementor(DamageSource source) {
        // The attacking entity must be a player, and the damage must be physical, before the
        // contract is looked up.
        if (source.m_7639_() instanceof Player player) {
            if (!DamageTypeHelper.isPhysicalDamage(source)) return false;
            return contractTraitReached(player, "l2hostility:dementor", WorldDevourerConfig.DEMENTOR_REQUIRED);
        }
        return false;
    }

    /** 攻击方为持契玩家、伤害为魔法/元素伤害且 dispell 词条献祭数达标时返回 true。*/
    public static boolean attackerHasDispell(DamageSource source) {
        if (source.m_7639_() instanceof Player player) {
            // 魔法/元素伤害（DamageType tag）
            boolean isMagic = DamageTypeHelper.isMagicDamage(source)
                    || DamageTypeHelper.isElementalDamage(source)
                    || source.m_269533_(FORGE_IS_MAGIC);
            if (!isMagic) return false;
            return contractTraitReached(player, "l2hostility:dispell", WorldDevourerConfig.DISPELL_REQUIRED);
        }
        return false;
    }

    private static boolean contractTraitReached(Player player, String traitId, int required) {
        if (player.m_9236_().m_5776_()) return false;
        ItemStack contract = findContract(player);
        // No contract, or a count below required, gives false; required is compared with >=, so
        // reaching it exactly counts.
        return !contract.m_41619_()
                && WorldDevourerTraitManager.getCount(contract, traitId) >= required;
    }

    /** 通过 Curios API 查找玩家饰品栏中已装备的契约，未装备返回空栈。 */
    public static ItemStack findContract(Player player) {
        // Returns the first equipped curio stack of the contract item; callers detect "none" with
        // m_41619_() on the returned empty-stack constant.
        LazyOptional<IItemHandlerModifiable> curioOpt = CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots == null) return ItemStack.f_41583_;
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack s = slots.getStackInSlot(i);
                if (s.m_150930_(ModItems.WORLD_DEVOURER_CONTRACT.get())) return s;
            }
        }
        return ItemStack.f_41583_;
    }

    /** 汇总护甲、主手、副手与饰品栏中所有诅咒附魔的总等级。 */
    public static int getCurseEnchantmentLevelSum(Player player) {
        int sum = 0;
        // Armor, main hand, off hand and every Curios slot are summed, so a curse on the contract
        // itself counts too. Example: two armor pieces with one curse level each plus an off-hand
        // curse of level 1 gives 3.
        Iterable<ItemStack> armor = player.m_6168_();
        for (ItemStack s : armor) {
            sum += sumCurseLevels(s);
        }
        sum += sumCurseLevels(player.m_21205_());
        sum += sumCurseLevels(player.m_21206_());
        LazyOptional<IItemHandlerModifiable> curioOpt = CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots != null) {
                for (int i = 0; i < slots.getSlots(); i++) {
                    ItemStack s = slots.getStackInSlot(i);
                    if (!s.m_41619_()) sum += sumCurseLevels(s);
                }
            }
        }
        return sum;
    }

    private static int sumCurseLevels(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        int s = 0;
        // Adds the levels of every enchantment on the stack whose m_6589_() check holds; other
        // enchantments contribute nothing.
        Map<Enchantment, Integer> enchs = EnchantmentHelper.m_44831_(stack);
        for (Map.Entry<Enchantment, Integer> e : enchs.entrySet()) {
            if (e.getKey().m_6589_()) s += e.getValue();
        }
        return s;
    }

    /**
     * Stops at the first enchantment passing m_6589_(), so it is cheaper than summing when only
     * presence matters.
     */
    public static boolean hasAnyCurse(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Map<Enchantment, Integer> enchs = EnchantmentHelper.m_44831_(stack);
        for (Enchantment e : enchs.keySet()) {
            if (e.m_6589_()) return true;
        }
        return false;
    }

    /** 随机挑选一个诅咒附魔：优先可出现在附魔书上的诅咒，没有则取任意诅咒。 */
    public static Enchantment pickRandomCurse(Random rnd) {
        // The book-allowed pool is used whenever it is non-empty; the unrestricted pool is only a
        // fallback, and null means the registry has no curse at all.
        List<Enchantment> curses = new ArrayList<>();
        for (Enchantment e : ForgeRegistries.ENCHANTMENTS) {
            if (e.m_6589_() && e.isAllowedOnBooks()) curses.add(e);
        }
        if (curses.isEmpty()) {
            for (Enchantment e : ForgeRegistries.ENCHANTMENTS) {
                if (e.m_6589_()) curses.add(e);
            }
        }
        if (curses.isEmpty()) return null;
        // Uniform choice, so every candidate in the pool is equally likely.
        return curses.get(rnd.nextInt(curses.size()));
    }

    // ========================================================================
    //  自动佩戴契约
    // ========================================================================

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Login, respawn and the periodic tick all reach tryAutoEquip under the same AUTO_EQUIP
        // and player checks.
        if (!WorldDevourerConfig.AUTO_EQUIP) return;
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        tryAutoEquip(player);
    }

    /**
     * Respawn first resets three caches whatever AUTO_EQUIP says, since the new entity needs its
     * modifiers written again.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        UUID pid = event.getEntity().m_20148_(); // 重生后的新实体没有瞬时修饰符，下次 tick 重新施加
        // The trait-mod and deduction maps are kept; their ids are simply missing on the new
        // entity, and the next removal calls on it have nothing to remove.
        APPLIED_ATTR_BONUS.remove(pid); APPLIED_DEBUFF_RESIST.remove(pid); APPLIED_TRAIT_SIG.remove(pid);
        if (!WorldDevourerConfig.AUTO_EQUIP) return;
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Respawns after the end-conquered exit skip auto-equip.
        if (event.isEndConquered()) return;
        tryAutoEquip(player);
    }

    @SubscribeEvent
    public static void onPlayerTickAutoEquip(TickEvent.PlayerTickEvent event) {
        if (!WorldDevourerConfig.AUTO_EQUIP) return;
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // The retry runs every AUTO_EQUIP_INTERVAL ticks, and tryAutoEquip returns at once when a
        // contract is already worn.
        if (player.f_19797_ % WorldDevourerConfig.AUTO_EQUIP_INTERVAL != 0) return;
        tryAutoEquip(player);
    }

    /** 未佩戴契约时，把背包中第一份契约放入空的饰品栏位。 */
    private static void tryAutoEquip(Player player) {
        // Only the first contract in inventory order is tried; if it cannot be equipped, later
        // copies are not attempted and the method returns.
        if (!findContract(player).m_41619_()) return;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.WORLD_DEVOURER_CONTRACT.get())) {
                if (tryForceEquip(player, stack)) {
                    // The inventory slot is emptied only after the stack has been placed in a
                    // curio slot, so a failed equip leaves it where it was.
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    player.m_213846_(Component.m_237113_("§6[世界之喰煞] §b契约已自动佩戴"));
                }
                return;
            }
        }
    }

    private static boolean tryForceEquip(Player player, ItemStack curioStack) {
        // A one-element array lets the lambda report success, because it cannot assign to a
        // captured local.
        boolean[] equipped = {false};
        CuriosApi.getCuriosHelper().getCuriosHandler(player).ifPresent((ICuriosItemHandler handler) -> {
            if (player.m_9236_().m_5776_()) return;
            Map<String, ICurioStacksHandler> curios = handler.getCurios();
            for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
                IDynamicStackHandler stackHandler = entry.getValue().getStacks();
                String slotId = entry.getKey();
                for (int i = 0; i < stackHandler.getSlots(); i++) {
                    // Only empty slots are used; an occupied slot is never replaced.
                    if (!stackHandler.getStackInSlot(i).m_41619_()) continue;
                    Set<String> tags = CuriosApi.getCuriosHelper().getCurioTags(curioStack.m_41720_());
                    // A slot type accepts the contract only if its id is one of the item's curio
                    // tags; the first empty slot of the first matching type, in map order, wins.
                    if (tags.contains(slotId)) {
                        stackHandler.setStackInSlot(i, curioStack);
                        equipped[0] = true;
                        break;
                    }
                }
                // Returning from the lambda ends the scan of remaining slot types once the stack
                // is placed.
                if (equipped[0]) return;
            }
        });
        return equipped[0];
    }

    // ========================================================================
    //  核心：每 Tick 更新
    // ========================================================================

    /**
     * 主 Tick 更新：深度重算 + debuff 减伤 + 日照伤害 + 全属性加成 + 词条效果 + 减益同步 + 减免补偿。
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onPlayerTickMain(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        // Players without an equipped contract get none of the per-tick processing, and any
        // modifiers already applied stay in place.
        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        UUID pid = player.m_20148_();
        int curseLevels = getCurseEnchantmentLevelSum(player);
        // The type count is read before recalcDepth and is used below for the all-attribute bonus.
        int typeCount = WorldDevourerDepthManager.getEntityTypeCount(contractStack);
        WorldDevourerDepthManager.recalcDepth(contractStack, curseLevels);

        // debuff 减伤：值变化时重写 UR 修饰符
        double debuffResist = computeDebuffResistance(player);
        Double lastResist = APPLIED_DEBUFF_RESIST.get(pid);
        // The modifier is rewritten only on the first tick or after a change; the cached value is
        // stored even when the attribute instance is missing.
        if (lastResist == null || Math.abs(lastResist - debuffResist) > 1e-9) {
            AttributeInstance urInst = player.m_21051_(ModAttributes.UNIVERSAL_RESISTANCE.get());
            if (urInst != null) {
                urInst.m_22120_(DEBUFF_RESIST_UUID);
                // A zero resistance leaves the modifier removed instead of adding one with a zero
                // amount.
                if (debuffResist > 1e-9) {
                    urInst.m_22118_(new AttributeModifier(DEBUFF_RESIST_UUID, "world_devourer_debuff_resist",
                            debuffResist, AttributeModifier.Operation.ADDITION));
                }
            }
            APPLIED_DEBUFF_RESIST.put(pid, debuffResist);
        }

        // 白天露天：按最大生命比例受到伤害
        Level level = player.m_9236_();
        // The damage is applied on every main tick while both level checks hold. Example: 20 max
        // health with a ratio of 0.01 deals 0.2 per tick, before the damage-taken multiplier
        // handler scales it.
        if (level.m_46461_() && level.m_45527_(player.m_20183_())) {
            float sunlightDamage = player.m_21233_() * (float) WorldDevourerConfig.SUNLIGHT_DAMAGE_RATIO;
            if (sunlightDamage > 0.0F) player.m_6469_(player.m_269291_().m_269064_(), sunlightDamage);
        }

        // 全属性加成：种类数 + 初始惩罚 + ragnarok 阶段
        int ragnarokStage = WorldDevourerTraitManager.stageOf("l2hostility:ragnarok",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:ragnarok"));
        // Example with assumed config values: 10 types × 0.02 + an initial penalty of −0.1 +
        // ragnarok stage 0 gives 0.1; the penalty can make the total negative.
        double attrBonus = typeCount * WorldDevourerConfig.KILL_ALL_ATTR_PER_TYPE
                + WorldDevourerConfig.INITIAL_ATTR_PENALTY + ragnarokStage * WorldDevourerTraitManager.RAGNAROK_ALL_ATTR_PER_STAGE;
        Double last = APPLIED_ATTR_BONUS.get(pid);
        // A 1e-6 tolerance keeps rounding noise from triggering a remove-and-rewrite of every
        // attribute.
        if (last == null || Math.abs(last - attrBonus) > 1e-6) {
            AllAttributesBonusHelper.removeAllAttributesBonus(player);
            // A bonus of about zero leaves the old bonus removed and adds nothing, and the cache
            // still records it.
            if (Math.abs(attrBonus) > 1e-9) {
                Multimap<Attribute, AttributeModifier> mods = AllAttributesBonusHelper.createAllAttributesBonus(player,
                        attrBonus, "world_devourer_attr");
                player.m_21204_().m_22178_(mods);
            }
            APPLIED_ATTR_BONUS.put(pid, attrBonus);
        }

        // Trait bonuses and trait tick effects run for every contracted player; debuff sync and
        // heal conversion are skipped when m_7500_() or m_5833_() holds.
        applyTraitBonuses(player, contractStack);
        applyTraitTickEffects(player, contractStack);
        if (!player.m_7500_() && !player.m_5833_()) {
            syncDebuffLevels(player);
            convertHealToHarm(player);
        }
        // Deduction compensation needs both its config switch and a tick that is a multiple of
        // ATTR_DEDUCTION_INTERVAL.
        if (WorldDevourerConfig.ATTR_DEDUCTION_COMPENSATION
                && player.f_19797_ % WorldDevourerConfig.ATTR_DEDUCTION_INTERVAL == 0) {
            applyDeductionCompensation(player);
        }
    }

    /** 按玩家身上的增益等级同步对应减益：急迫→挖掘疲劳，力量→虚弱，速度→缓慢。 */
    private static void syncDebuffLevels(Player player) {
        MobEffectInstance haste = player.m_21124_(MobEffects.f_19598_);
        // The first paired debuff is applied at the watched effect's level value + 3, or 2 when
        // that effect is absent; e.g. a watched level of 1 gives 4.
        int digSlowLevel = haste != null ? haste.m_19564_() + 3 : 2;
        // All three debuffs are refreshed on the same interval ticks even when no buff is present,
        // so they stay on at their base level.
        if (player.f_19797_ % WorldDevourerConfig.DEBUFF_SYNC_INTERVAL == 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, WorldDevourerConfig.DEBUFF_SYNC_DURATION,
                    digSlowLevel, false, false, true));
        }
        MobEffectInstance strength = player.m_21124_(MobEffects.f_19600_);
        // The second and third pairs use level value + 1, or 0 without the buff; e.g. a watched
        // level of 2 gives 3.
        int weaknessLevel = strength != null ? strength.m_19564_() + 1 : 0;
        if (player.f_19797_ % WorldDevourerConfig.DEBUFF_SYNC_INTERVAL == 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, WorldDevourerConfig.DEBUFF_SYNC_DURATION,
                    weaknessLevel, false, false, true));
        }
        MobEffectInstance speed = player.m_21124_(MobEffects.f_19596_);
        int slownessLevel = speed != null ? speed.m_19564_() + 1 : 0;
        if (player.f_19797_ % WorldDevourerConfig.DEBUFF_SYNC_INTERVAL == 0) {
            // When the slowness trait has a stage, onSlownessApplicable denies this effect, so the
            // third sync does not take hold.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, WorldDevourerConfig.DEBUFF_SYNC_DURATION,
                    slownessLevel, false, false, true));
        }
    }

    /** 瞬间治疗转为更高一级的瞬间伤害。 */
    private static void convertHealToHarm(Player player) {
        // The effect is removed and replaced with a one-tick effect at its level value + 1; e.g.
        // level 0 becomes 1.
        MobEffectInstance healEffect = player.m_21124_(MobEffects.f_19601_);
        if (healEffect != null) {
            int harmLevel = healEffect.m_19564_() + 1;
            player.m_21195_(MobEffects.f_19601_);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19602_, 1, harmLevel, false, false, false));
        }
    }

    /** 词条的持续效果：每 tick 维持自身增益，每 TRAIT_EFFECT_INTERVAL tick 处理范围效果、回复与复印。 */
    private static void applyTraitTickEffects(Player player, ItemStack contractStack) {
        int protectionStage = WorldDevourerTraitManager.stageOf("l2hostility:protection",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:protection"));
        MobEffectInstance resist = player.m_21124_(MobEffects.f_19606_);
        // The effect is topped up only when it is missing, weaker than stage − 1, or has under 20
        // ticks left, so a 60-tick effect is renewed about every 40 ticks rather than every tick.
        if (protectionStage > 0 && (resist == null || resist.m_19564_() < protectionStage - 1 || resist.m_19557_() < 20)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, protectionStage - 1, false, false, true));
        }

        int moonwalkCount = WorldDevourerTraitManager.getCount(contractStack, "l2hostility:moonwalk");
        if (moonwalkCount >= WorldDevourerTraitManager.MOONWALK_REQUIRED) {
            MobEffectInstance jump = player.m_21124_(MobEffects.f_19603_);
            // Same top-up rule, at a fixed level value of 1.
            if (jump == null || jump.m_19564_() < 1 || jump.m_19557_() < 20) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 1, false, false, true));
            }
        }

        int weaknessCount = WorldDevourerTraitManager.getCount(contractStack, "l2hostility:weakness");
        if (weaknessCount > 0) {
            // The strength level grows with the square root of the count, capped: a count of 10
            // gives floor(3.16) = 3, applied at level value 2; counts 1 to 3 give level 1.
            int strengthLevel = Math.min(WorldDevourerTraitManager.WEAKNESS_MAX_STRENGTH_LEVEL, (int) Math.floor(Math.sqrt(weaknessCount)));
            if (strengthLevel > 0) {
                MobEffectInstance str = player.m_21124_(MobEffects.f_19600_);
                if (str == null || str.m_19564_() < strengthLevel - 1 || str.m_19557_() < 20) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, strengthLevel - 1, false, false, true));
                }
            }
        }

        int slownessTraitStage = WorldDevourerTraitManager.stageOf("l2hostility:slowness",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:slowness"));
        if (slownessTraitStage > 0) {
            // The slowness trait removes the effect it shares with syncDebuffLevels before topping
            // up the paired buff at stage − 1.
            if (player.m_21023_(MobEffects.f_19597_)) player.m_21195_(MobEffects.f_19597_);
            MobEffectInstance speedBuff = player.m_21124_(MobEffects.f_19596_);
            if (speedBuff == null || speedBuff.m_19564_() < slownessTraitStage - 1 || speedBuff.m_19557_() < 20) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, slownessTraitStage - 1, false, false,
                        true));
            }
        }

        // Everything below runs only on ticks that are multiples of TRAIT_EFFECT_INTERVAL; the
        // effect upkeep above runs on every tick.
        if (player.f_19797_ % WorldDevourerConfig.TRAIT_EFFECT_INTERVAL != 0) return;

        // invisible：周围生物发光
        int invisibleCount = WorldDevourerTraitManager.getCount(contractStack, "l2hostility:invisible");
        if (invisibleCount >= WorldDevourerTraitManager.INVISIBLE_REQUIRED) {
            double r = WorldDevourerTraitManager.INVISIBLE_AURA_RANGE;
            AABB area = player.m_20191_().m_82400_(r);
            List<LivingEntity> nearby = player.m_9236_()
                    .m_6443_(LivingEntity.class, area, other -> other != player && other.m_6084_() && !other.m_5833_());
            for (LivingEntity e : nearby) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false, false));
            }
        }

        // gravity：周围生物缓慢
        int gravityStage = WorldDevourerTraitManager.stageOf("l2hostility:gravity",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:gravity"));
        if (gravityStage > 0) {
            AABB area = player.m_20191_().m_82400_(WorldDevourerTraitManager.GRAVITY_AURA_RANGE);
            List<LivingEntity> nearby = player.m_9236_()
                    .m_6443_(LivingEntity.class, area, other -> other != player && other.m_6084_() && !other.m_5833_());
            for (LivingEntity e : nearby) {
                MobEffectInstance slow = e.m_21124_(MobEffects.f_19597_);
                // Entities that already have the effect at the stage level or higher, with at
                // least 20 ticks left, are not re-applied.
                if (slow != null && slow.m_19564_() >= gravityStage - 1 && slow.m_19557_() >= 20) continue;
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, gravityStage - 1, false, false, true));
            }
        }

        // killer_aura：周围生物受到伤害
        int killerAuraCount = WorldDevourerTraitManager.getCount(contractStack, "l2hostility:killer_aura");
        double killerAuraDamage = WorldDevourerTraitManager.getKillerAuraDamage(killerAuraCount);
        if (killerAuraDamage > 0.0) {
            AABB area = player.m_20191_().m_82400_(WorldDevourerTraitManager.KILLER_AURA_RANGE);
            List<LivingEntity> nearby = player.m_9236_()
                    .m_6443_(LivingEntity.class, area, other -> other != player && other.m_6084_() && !other.m_5833_());
            // The aura amount is clamped to Float.MAX_VALUE before the float cast, so a very large
            // value from the manager cannot turn into infinity.
            float auraDamage = (float) Math.min(killerAuraDamage, Float.MAX_VALUE);
            for (LivingEntity e : nearby) {
                // The damage source is built from the player, so these hits pass through the
                // LivingDamageEvent handlers below like the player's own damage.
                e.m_6469_(player.m_269291_().m_269104_(player, player), auraDamage);
            }
        }

        // regenerate：按最大生命比例回复
        int regenStage = WorldDevourerTraitManager.stageOf("l2hostility:regenerate",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:regenerate"));
        if (regenStage > 0 && player.m_21223_() < player.m_21233_()) {
            // Heal is max health × stage × REGEN_RATIO_PER_STAGE per interval; e.g. 20 × 2 × 0.05
            // = 2, and nothing happens at full health.
            float heal = (float) (player.m_21233_() * regenStage * WorldDevourerTraitManager.REGEN_RATIO_PER_STAGE);
            player.m_5634_(heal);
        }

        // 暂存的复印改造：副手有物品时逐次生效
        if (WorldDevourerTraitManager.getReprintPending(contractStack) > 0 && !player.m_21206_().m_41619_()) {
            // Up to REPRINT_MAX_PER_SECOND attempts run per pass; whether each one does anything
            // is decided by applyReprintModification.
            for (int i = 0; i < WorldDevourerConfig.REPRINT_MAX_PER_SECOND; i++) {
                WorldDevourerTraitManager.applyReprintModification(player, contractStack)
                        .ifPresent(desc -> player.m_213846_(Component.m_237113_("§6[世界之喰煞] " + desc)));
            }
        }
    }

    // ========================================================================
    //  伤害流水线
    // ========================================================================

    /** 持契玩家受伤：记录攻击者、adaptive 减伤、reflect 反伤。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerDamagedTraits(LivingDamageEvent event) {
        // At HIGH priority this shares a tier with the other HIGH damage handlers and runs after
        // onLivingDamageCurseBonus at HIGHEST.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        if (event.getSource().m_7639_() instanceof LivingEntity attacker && attacker != player) {
            // Only the most recent living attacker other than the player is kept; it is
            // overwritten on each hit and cleared only at logout, and onPlayerAttackTraits uses it
            // to detect a counterattack.
            LAST_ATTACKER.put(player.m_20148_(), attacker.m_20148_());
        }

        ResourceLocation typeKey = player.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_7981_(event.getSource().m_269415_());
        // Damage types without a registry key give null, which disables adaptive handling for that
        // hit.
        String damageType = typeKey != null ? typeKey.toString() : null;

        // adaptive：已记录过的伤害类型减伤 20%，否则记录
        int adaptiveStage = WorldDevourerTraitManager.stageOf("l2hostility:adaptive",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:adaptive"));
        if (adaptiveStage > 0 && damageType != null) {
            List<String> recorded = WorldDevourerTraitManager.getAdaptiveTypes(contractStack);
            // The first hit of a new type takes full damage and only records the type; later hits
            // of a recorded type are cut by 20%, e.g. 10 becomes 8.
            if (recorded.contains(damageType)) {
                event.setAmount(event.getAmount() * 0.8F);
            } else {
                WorldDevourerTraitManager.recordAdaptiveType(contractStack, damageType, adaptiveStage);
            }
        }

        int reflectStage = WorldDevourerTraitManager.stageOf("l2hostility:reflect",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:reflect"));
        if (reflectStage > 0 && event.getSource().m_7639_() instanceof LivingEntity reflectTarget
                && reflectTarget != player && reflectTarget.m_6084_()) {
            // Reflection uses the amount after the adaptive cut: 50 damage at stage 3 reflects 50
            // × 3 × 0.001 = 0.15.
            float reflect = event.getAmount() * reflectStage * 0.001F;
            if (reflect > 0.0F) {
                reflectTarget.m_6469_(player.m_269291_().m_269104_(player, player), reflect);
            }
        }
    }

    /**
     * Returns 0 to 4, one for each non-empty armor slot.
     */
    private static int countArmorPieces(LivingEntity target) {
        int n = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET}) {
            if (!target.m_6844_(slot).m_41619_()) n++;
        }
        return n;
    }

    /** 持契玩家攻击：按目标护甲件数、是否反击目标、增益数量与距离计算词条增伤。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlayerAttackTraits(LivingDamageEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        LivingEntity target = event.getEntity();
        if (target == player) return;
        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        UUID lastAttacker = LAST_ATTACKER.get(player.m_20148_());
        // The target counts as a counterattack target only if it is the last living entity
        // recorded as having hurt this player.
        boolean isCounterTarget = lastAttacker != null && lastAttacker.equals(target.m_20148_());
        int buffCount = 0;
        for (MobEffectInstance inst : target.m_21220_()) {
            if (inst.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL) buffCount++;
        }
        // Target armor count, counter flag, count of beneficial effects on the target and distance
        // all feed computeAttackBonus; bonuses at or below about zero leave damage unchanged.
        double distance = player.m_20270_(target);
        double bonus = WorldDevourerTraitManager.computeAttackBonus(contractStack, countArmorPieces(target),
                isCounterTarget, buffCount, distance);
        if (bonus > 1e-9) {
            // Example: a bonus of 0.25 turns 10 damage into 12.5.
            event.setAmount(event.getAmount() * (1.0F + (float) bonus));
        }
    }

    /**
     * Returns the owner only when it is a player; unowned entities and non-player owners give
     * null.
     */
    private static Player getOwnerPlayer(LivingEntity entity) {
        if (entity instanceof OwnableEntity ownable) {
            LivingEntity owner = ownable.m_269323_();
            if (owner instanceof Player p) return p;
        }
        return null;
    }

    /** 持契玩家的随从攻击：master 每阶段 +40% 伤害。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onMinionAttackTraits(LivingDamageEvent event) {
        // Direct player hits are excluded so only owned non-player attackers take the minion path.
        if (event.getSource().m_7639_() instanceof Player) return;
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        if (attacker.m_9236_().m_5776_()) return;
        Player owner = getOwnerPlayer(attacker);
        if (owner == null) return;
        ItemStack contractStack = findContract(owner);
        if (contractStack.m_41619_()) return;
        int stage = WorldDevourerTraitManager.stageOf("l2hostility:master",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:master"));
        if (stage > 0) {
            // Example with a per-stage value of 0.4: stage 2 multiplies damage by 1.8.
            event.setAmount(event.getAmount() * (1.0F + (float) (WorldDevourerTraitManager.MASTER_MINION_BONUS_PER_STAGE * stage)));
        }
    }

    /** slowness 词条生效时拒绝玩家获得缓慢。 */
    @SubscribeEvent
    public static void onSlownessApplicable(MobEffectEvent.Applicable event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (event.getEffectInstance().m_19544_() != MobEffects.f_19597_) return;
        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        int stage = WorldDevourerTraitManager.stageOf("l2hostility:slowness",
                WorldDevourerTraitManager.getCount(contractStack, "l2hostility:slowness"));
        // DENY refuses the effect while the slowness trait has any stage, which also blocks the
        // effect added by syncDebuffLevels.
        if (stage > 0) event.setResult(Event.Result.DENY);
    }

    /** teleport 词条达标的持契玩家附近，非玩家实体无法末影传送。 */
    @SubscribeEvent
    public static void onEntityTeleport(EntityTeleportEvent.EnderEntity event) {
        LivingEntity entity = event.getEntityLiving();
        if (entity.m_9236_().m_5776_()) return;
        if (entity instanceof Player) return;
        double range = WorldDevourerTraitManager.TELEPORT_AURA_RANGE;
        for (Player p : entity.m_9236_().m_6907_()) {
            // The distance check comes before the contract lookup, so far players cost nothing;
            // the first qualifying player cancels the teleport.
            if (p.m_5833_() || p.m_20270_(entity) > range) continue;
            ItemStack contract = findContract(p);
            if (!contract.m_41619_() && WorldDevourerTraitManager.getCount(contract, "l2hostility:teleport") >= WorldDevourerTraitManager.TELEPORT_REQUIRED) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /** 在词条物品 tooltip 上附加献祭说明与当前献祭进度。 */
    @SubscribeEvent
    public static void onTraitItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_() || !WorldDevourerTraitManager.isTraitItem(stack)) return;
        String traitId = WorldDevourerTraitManager.getTraitId(stack);
        if (traitId == null) return;

        // The header lines are added for any trait item; progress lines follow only when a player
        // with an equipped contract is available.
        List<String> lines = WorldDevourerTraitManager.getTooltipLines(traitId);
        List<Component> tooltip = event.getToolTip();
        tooltip.add(Component.m_237113_("§d[世界之喰煞] §7词条献祭 · §b"
                + WorldDevourerTraitManager.getTraitName(traitId)));
        tooltip.add(Component.m_237113_("§8佩戴契约时手持右键献祭（一次献祭整组，直至上限）"));
        if (lines.isEmpty()) {
            tooltip.add(Component.m_237113_("§7该词条的吞噬之力尚未苏醒……"));
        } else {
            for (String line : lines) {
                tooltip.add(Component.m_237113_(line));
            }
        }

        Player player = event.getEntity();
        // The tooltip can be built without a player, in which case only the static description is
        // shown.
        if (player == null) return;
        ItemStack contract = findContract(player);
        if (contract.m_41619_()) return;
        int count = WorldDevourerTraitManager.getCount(contract, traitId);
        WorldDevourerTraitManager.TraitType type = WorldDevourerTraitManager.getTraitType(traitId);
        int cap = WorldDevourerTraitManager.getOfferingCap(traitId);
        if (count <= 0) {
            tooltip.add(Component.m_237113_("§8尚未献祭"));
        } else if (type == WorldDevourerTraitManager.TraitType.STAGED) {
            int stage = WorldDevourerTraitManager.stageOf(traitId, count);
            // The maximum stage is the number of thresholds, e.g. "2/4" means two of four
            // thresholds reached.
            int maxStage = WorldDevourerTraitManager.getThresholds(traitId).length;
            tooltip.add(Component.m_237113_("§e已献祭 §a" + count
                    + " §e个  §7当前阶段 §a" + stage + "/" + maxStage
                    + "§e （上限 §a" + cap + "§e）"));
        } else if (type == WorldDevourerTraitManager.TraitType.CONTINUOUS) {
            tooltip.add(Component.m_237113_("§e已献祭 §a" + count
                    + " §e个  §7（持续累积，边际递减，上限约 21 亿）"));
        } else if (type == WorldDevourerTraitManager.TraitType.ONE_SHOT) {
            // ONE_SHOT progress is shown against the cap and marked permanent once the count
            // reaches it.
            if (count >= cap) {
                tooltip.add(Component.m_237113_("§e已献祭 §a" + count + "§7/"
                        + cap + " §6§l✓ 已永久生效"));
            } else {
                tooltip.add(Component.m_237113_("§e已献祭 §a" + count + "§7/" + cap));
            }
        }
    }

    /** 玩家登出时清理各缓存映射。 */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID pid = event.getEntity().m_20148_();
        // All eight per-player maps are cleared, but modifiers already on the entity are not
        // removed here.
        APPLIED_ATTR_BONUS.remove(pid);
        APPLIED_DEBUFF_RESIST.remove(pid);
        APPLIED_TRAIT_MODS.remove(pid);
        APPLIED_TRAIT_SIG.remove(pid);
        APPLIED_DEDUCTION_COMP.remove(pid);
        FROZEN_DEDUCTION.remove(pid);
        LAST_DEDUCTION_AMOUNT.remove(pid);
        LAST_ATTACKER.remove(pid);
    }

    /** 诅咒附魔增伤：按玩家身上诅咒总等级乘法加成（每级 CURSE_DAMAGE_PER_LEVEL）。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamageCurseBonus(LivingDamageEvent event) {
        // At HIGHEST priority this multiplier runs before the HIGH handlers, so their multipliers
        // compound on its result.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (event.getEntity() == player) return;
        if (player.m_9236_().m_5776_()) return;
        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        int curseLevels = getCurseEnchantmentLevelSum(player);
        if (curseLevels <= 0) return;
        // Example: 3 curse levels at 0.1 per level multiply damage by 1.3; the sum is recomputed
        // on every hit.
        float bonus = curseLevels * (float) WorldDevourerConfig.CURSE_DAMAGE_PER_LEVEL;
        event.setAmount(event.getAmount() * (1.0F + bonus));
    }

    /** 持契玩家受到的伤害乘以 DAMAGE_TAKEN_MULTIPLIER。 */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamageTakenMultiplier(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;
        // Applies to every hit on a contracted player, including the sunlight damage from the main
        // tick.
        event.setAmount(event.getAmount() * (float) WorldDevourerConfig.DAMAGE_TAKEN_MULTIPLIER);
    }

    /** 实体被持契玩家击杀时记录新种类。 */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (entity instanceof Player) return;       // 玩家死亡不触发契约处理
        UUID eid = entity.m_20148_();
        // An entity is marked before the killer check, so deaths without a qualifying killer are
        // also deduplicated.
        if (PROCESSED_DEATHS.contains(eid)) return;
        PROCESSED_DEATHS.add(eid);
        // Above 200 entries, the first 100 in the set's iteration order are evicted, which is not
        // insertion order.
        if (PROCESSED_DEATHS.size() > 200) {
            Iterator<UUID> it = PROCESSED_DEATHS.iterator();
            for (int c = 0; it.hasNext() && c < 100; c++) { it.next(); it.remove(); }
        }

        // 只处理玩家击杀
        LivingEntity killer = event.getSource().m_7639_() instanceof LivingEntity l ? l : null;
        if (killer == null) return;
        if (killer instanceof Player player) {
            ItemStack contractStack = findContract(player);
            if (contractStack.m_41619_()) return;
            ResourceLocation key =
                    ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (key != null) {
                String rn = key.toString();
                // The new-type message is sent only when tryAddEntityType returns true.
                boolean added = WorldDevourerDepthManager.tryAddEntityType(contractStack, rn);
                // 新生物类型 + 掉落倍率广播
                if (added) {
                    player.m_213846_(Component.m_237113_(
                            "§6[世界之喰煞] §b新种类：" + rn
                                    + "（全属性+" + WorldDevourerContractItem.fmtPct(WorldDevourerConfig.KILL_ALL_ATTR_PER_TYPE)
                                    + "，掉落×" + WorldDevourerContractItem.fmtNum(WorldDevourerConfig.KILL_DROP_MULTIPLIER) + "）"));
                }
            }
            return;
        }
    }

    /**
     * 持契玩家击杀时按 KILL_DROP_MULTIPLIER 复制掉落物。
     * LivingDropsEvent 在 LivingDeath 之后触发。
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDropsMultiplier(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (entity instanceof Player) return;

        LivingEntity killer = event.getSource().m_7639_() instanceof LivingEntity l ? l : null;
        if (killer == null) return;

        if (killer instanceof Player player) {
            ItemStack contractStack = findContract(player);
            if (contractStack.m_41619_()) return;
            // 原掉落之外再复制 (倍率 - 1) 份
            int extra = (int) Math.round(WorldDevourerConfig.KILL_DROP_MULTIPLIER) - 1;
            if (extra <= 0) return;
            List<ItemEntity> originalDrops
                    = new ArrayList<>(event.getDrops());
            for (int n = 0; n < extra; n++) {
                for (ItemEntity ie : originalDrops) {
                    // Each copy gets its own copy of the stack, spawned at the original drop's
                    // position.
                    ItemStack s = ie.m_32055_().m_41777_();
                    ItemEntity copy =
                            new ItemEntity(
                                    entity.m_9236_(), ie.m_20185_(), ie.m_20186_(), ie.m_20189_(), s);
                    copy.m_32060_();
                    event.getDrops().add(copy);
                }
            }
            return;
        }
    }

    // =======================================================================
    //  诅咒扫描（周期性）—— 背包中可附魔且无诅咒的物品附上随机诅咒
    // ========================================================================
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onPlayerTickCurseEnchant(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.f_19797_ % WorldDevourerConfig.CURSE_SCAN_INTERVAL != 0) return;
        // Players that are dying, not alive or at zero health are skipped, so a dying player's
        // items are not cursed.
        if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        Set<Integer> handledHashes = new HashSet<>();
        List<ItemStack> toEnchant = new ArrayList<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_41619_()) continue;
            // Identity hashes keep a stack object seen in two inventory slots from being cursed
            // twice.
            int h = System.identityHashCode(s);
            if (handledHashes.contains(h)) continue;
            // Only stacks whose item passes m_8120_ for that stack and that carry no curse are
            // collected; enchanting is done in a second loop.
            if (s.m_41720_().m_8120_(s) && !hasAnyCurse(s)) {
                handledHashes.add(h);
                toEnchant.add(s);
            }
        }
        for (ItemStack s : toEnchant) {
            // Each stack gets a fresh Random seeded from the player's random source, so different
            // stacks can get different curses.
            Enchantment curse = pickRandomCurse(new Random(player.m_217043_().m_188505_()));
            if (curse == null) continue;
            // The level is the curse's m_44702_() value, but at least 1.
            int lvl = Math.max(1, curse.m_44702_());
            s.m_41663_(curse, lvl);
        }
    }

    // =======================================================================
    //  周期性目标刷新 —— 附近生物仇恨持契玩家
    // ========================================================================
    @SubscribeEvent
    public static void onLivingTickHostility(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().m_5776_()) return;
        if (e instanceof Player) return;
        // The check is timed by the entity's own tick count, so different mobs run it on different
        // ticks.
        if (e.f_19797_ % WorldDevourerConfig.HOSTILITY_CHECK_INTERVAL != 0) return;

        Player targetPlayer = null;
        List<? extends Player> players = e.m_9236_().m_6907_();
        for (Player p : players) {
            if (findContract(p).m_41619_()) continue;
            if (p.m_5833_()) continue;
            if (p.m_20270_(e) > WorldDevourerConfig.HOSTILITY_RANGE) continue;
            // The first contracted player within HOSTILITY_RANGE in the level's list order becomes
            // the target, not the closest one.
            targetPlayer = p;
            break;
        }
        if (targetPlayer == null) return;

        // 宠物不攻击所属玩家
        if (e instanceof TamableAnimal ta && ta.m_21824_()) {
            UUID ownerId = ta.m_21805_();
            // Only a tamed animal owned by the chosen player is spared; pets of other players
            // still target that player.
            if (ownerId != null && ownerId.equals(targetPlayer.m_20148_())) return;
        }

        if (e instanceof Mob mob) {
            // The target is set only when it differs, so an existing chase is not restarted;
            // non-Mob living entities are ignored.
            if (mob.m_5448_() != targetPlayer) {
                mob.m_6710_(targetPlayer);
            }
        }
    }

    // =======================================================================
    //  禁止睡眠
    // ========================================================================
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSleep(PlayerSleepInBedEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (findContract(player).m_41619_()) return;
        // Any contracted player is refused with OTHER_PROBLEM and shown the message, whatever the
        // time or place.
        event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
        player.m_213846_(Component.m_237113_(
                "§c[世界之喰煞] 世界尚未被吞噬……你怎能安然入睡？"));
    }

}
