/*
 * Carries one player's current and maximum shield values from server to client and stores them in
 * ShieldSystem's static maps keyed by UUID. encode and decode must keep the same field order.
 */
package com.symetec.network;

import com.icylib.shield.ShieldSystem;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ShieldSyncPacket {
    public final UUID playerUUID;
    public final float current;
    public final float max;

    public ShieldSyncPacket(UUID playerUUID, float current, float max) {
        this.playerUUID = playerUUID;
        this.current = current;
        this.max = max;
    }

    public static void encode(ShieldSyncPacket pkt, FriendlyByteBuf buf) {
        // The UUID goes first, then the two floats; decode reads them back in exactly this order.
        buf.m_130077_(pkt.playerUUID);
        buf.writeFloat(pkt.current);
        buf.writeFloat(pkt.max);
    }

    public static ShieldSyncPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first float read becomes current and the
        // second becomes max.
        return new ShieldSyncPacket(buf.m_130259_(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(ShieldSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // The map writes are queued onto the main thread instead of running on the network thread.
        ctx.get().enqueueWork(() -> {
            ShieldSystem.playerShields.put(pkt.playerUUID, pkt.current);
            ShieldSystem.playerMaxShields.put(pkt.playerUUID, pkt.max);
        });
        // The packet is marked handled at once; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
