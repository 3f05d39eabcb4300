// Stand-in for icylib's ShieldSystem (com.icylib.shield.ShieldSystem): a damage-absorbing shield per player,
// capped by a per-player max. Server-side values are kept here; playerShields/playerMaxShields are the client's
// copies (filled by sync packets) and are what a client-side player reads.
package com.icylib.shield;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;

public final class ShieldSystem {
    public static final ShieldSystem INSTANCE = new ShieldSystem();
    public static final Map<UUID, Float> playerShields = new ConcurrentHashMap<>();
    public static final Map<UUID, Float> playerMaxShields = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> SHIELDS = new ConcurrentHashMap<>();
    private static final Map<UUID, Float> MAX_SHIELDS = new ConcurrentHashMap<>();

    private ShieldSystem() {
    }

    private static boolean clientSide(Player player) {
        return player.m_9236_() != null && player.m_9236_().m_5776_();
    }

    public static float getShield(Player player) {
        return (clientSide(player) ? playerShields : SHIELDS).getOrDefault(player.m_20148_(), 0.0F);
    }

    public static float getMaxShield(Player player) {
        return (clientSide(player) ? playerMaxShields : MAX_SHIELDS).getOrDefault(player.m_20148_(), 0.0F);
    }

    /** Sets the cap; a shield above the new cap is cut down to it. */
    public static void setMaxShield(Player player, float max) {
        float m = Math.max(0.0F, max);
        MAX_SHIELDS.put(player.m_20148_(), m);
        if (getShieldServer(player) > m) SHIELDS.put(player.m_20148_(), m);
    }

    /** Sets the shield, kept within 0..max. */
    public static void setShield(Player player, float value) {
        float max = MAX_SHIELDS.getOrDefault(player.m_20148_(), 0.0F);
        SHIELDS.put(player.m_20148_(), Math.max(0.0F, Math.min(value, max)));
    }

    /** Adds to the shield, up to the max. */
    public static void addShield(Player player, float amount) {
        setShield(player, getShieldServer(player) + amount);
    }

    /** Removes the player's shield and its cap. */
    public static void clearShield(Player player) {
        SHIELDS.remove(player.m_20148_());
        MAX_SHIELDS.remove(player.m_20148_());
    }

    /** The shield soaks up as much of the damage as it holds; returns the damage left over. */
    public float applyDamage(Player player, float amount) {
        if (amount <= 0.0F) return amount;
        float shield = getShieldServer(player);
        float absorbed = Math.min(shield, amount);
        SHIELDS.put(player.m_20148_(), shield - absorbed);
        return amount - absorbed;
    }

    private static float getShieldServer(Player player) {
        return SHIELDS.getOrDefault(player.m_20148_(), 0.0F);
    }
}
