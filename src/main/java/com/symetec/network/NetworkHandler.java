/*
 * Creates the mod's Forge SimpleChannel and registers its two server-to-client messages, each with
 * its encode, decode and handle methods. register must run before any send so that each message
 * class has an id; sendTo then delivers one message to a single player.
 */
package com.symetec.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
    /**
     * The two accept predicates below take only this exact string, so both sides must carry the
     * same version.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("icy_contracts", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Ids come from registration order, so client and server must register in the same order;
        // reordering or inserting a message shifts every later id.
        int id = 0;
        CHANNEL.registerMessage(id++, VoyageStarTargetSyncPacket.class,
            VoyageStarTargetSyncPacket::encode,
            VoyageStarTargetSyncPacket::decode,
            VoyageStarTargetSyncPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ShieldSyncPacket.class,
            ShieldSyncPacket::encode,
            ShieldSyncPacket::decode,
            ShieldSyncPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendTo(ServerPlayer player, Object message) {
        // PacketDistributor.PLAYER targets only this one player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
