// Stand-in for icylib's MultiplyMigrationProtection (com.icylib.api.MultiplyMigrationProtection): modifier UUIDs
// that icylib must leave alone, and attributes under protection while a per-attribute condition holds for a player.
package com.icylib.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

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
}
