// Stand-in for icylib's MultiplyMigrationProtection (com.icylib.api.MultiplyMigrationProtection): modifier UUIDs
// that icylib must leave alone, and attributes under protection while a per-attribute condition holds for a player.
// While it holds, icylib moves the attribute's other MULTIPLY_TOTAL (independent) modifiers to MULTIPLY_BASE each player tick.
package com.icylib.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;

public final class MultiplyMigrationProtection {
    private static final Set<UUID> PROTECTED_UUIDS = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<Predicate<Player>>> TARGETS = new ConcurrentHashMap<>();

    private MultiplyMigrationProtection() {
    }

    public static void registerProtectedUuid(UUID id) {
        PROTECTED_UUIDS.add(id);
    }

    public static void registerTargetAttribute(String attributeId, Predicate<Player> condition) {
        TARGETS.computeIfAbsent(attributeId, k -> new CopyOnWriteArrayList<>()).add(condition);
    }

    public static boolean isProtected(UUID id) {
        return PROTECTED_UUIDS.contains(id);
    }

    /** Whether the attribute (e.g. "minecraft:generic.max_health") is protected for this player right now. */
    public static boolean isTargetFor(String attributeId, Player player) {
        for (Predicate<Player> p : TARGETS.getOrDefault(attributeId, List.of())) if (p.test(player)) return true;
        return false;
    }

    private static boolean initialized;

    /** Host: registers icylib's player-tick listener that does the migration (once per JVM). */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, e -> {
            if (e.phase == TickEvent.Phase.END) migrate(e.player);
        });
    }

    /** On each target attribute whose condition holds for the player, unprotected MULTIPLY_TOTAL modifiers become MULTIPLY_BASE. */
    public static void migrate(Player player) {
        for (String id : TARGETS.keySet()) {
            if (!isTargetFor(id, player)) continue;
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(id));
            AttributeInstance instance = attribute == null ? null : player.m_21051_(attribute);
            if (instance == null) continue;
            for (AttributeModifier m : instance.m_22122_()) {
                if (m.m_22217_() != AttributeModifier.Operation.MULTIPLY_TOTAL || isProtected(m.m_22209_())) continue;
                boolean permanent = instance.isPermanent(m.m_22209_());
                AttributeModifier moved = new AttributeModifier(m.m_22209_(), m.m_22214_(), m.m_22218_(),
                        AttributeModifier.Operation.MULTIPLY_BASE);
                instance.m_22120_(m.m_22209_());
                if (permanent) instance.addPermanentModifier(moved); else instance.m_22118_(moved);
            }
        }
    }
}
