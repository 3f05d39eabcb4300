/*
 * Sends a snapshot of six values from the server and copies it into the static HudState fields on
 * the client. The field order in encode and decode must match, and it must also match the
 * constructor's parameter order, because decode passes its reads straight to the constructor.
 * HudState keeps the last snapshot received until another arrives or clear resets it.
 */
package com.symetec.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class VoyageStarTargetSyncPacket {
    public final boolean valid;
    public final int entityId;
    public final int juBao;
    public final int ganShe;
    public final boolean offset;
    public final int offsetTicks;

    public VoyageStarTargetSyncPacket(boolean valid, int entityId, int juBao, int ganShe, boolean offset, int offsetTicks) {
        this.valid = valid;
        this.entityId = entityId;
        this.juBao = juBao;
        this.ganShe = ganShe;
        this.offset = offset;
        this.offsetTicks = offsetTicks;
    }

    /**
     * The write order is boolean, three ints, boolean, int, and decode must mirror it exactly; any
     * change to one side without the other misreads every later field.
     */
    public static void encode(VoyageStarTargetSyncPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.valid);
        buf.writeInt(pkt.entityId);
        buf.writeInt(pkt.juBao);
        buf.writeInt(pkt.ganShe);
        buf.writeBoolean(pkt.offset);
        buf.writeInt(pkt.offsetTicks);
    }

    public static VoyageStarTargetSyncPacket decode(FriendlyByteBuf buf) {
        return new VoyageStarTargetSyncPacket(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readInt());
    }

    public static void handle(VoyageStarTargetSyncPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        // All six fields are set inside one queued task, so code on that thread never sees a mix
        // of two snapshots.
        ctx.get().enqueueWork(() -> {
            HudState.valid = pkt.valid;
            HudState.entityId = pkt.entityId;
            HudState.juBao = pkt.juBao;
            HudState.ganShe = pkt.ganShe;
            HudState.offset = pkt.offset;
            HudState.offsetTicks = pkt.offsetTicks;
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The defaults here are the same values clear restores: valid false, entityId -1 and zeros
     * elsewhere.
     */
    public static class HudState {
        public static boolean valid = false;
        public static int entityId = -1;
        public static int juBao = 0;
        public static int ganShe = 0;
        public static boolean offset = false;
        public static int offsetTicks = 0;

        public static void clear() {
            valid = false;
            entityId = -1;
            juBao = 0;
            ganShe = 0;
            offset = false;
            offsetTicks = 0;
        }
    }
}
