// Stand-in for Forge's SimpleChannel (net.minecraftforge.network.simple.SimpleChannel): send = encode, decode and handle in this process.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Nothing here crosses a network connection: the encoding, decoding and handling all run in this
 * process on the caller's thread.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final String protocolVersion;
    private final Map<Integer, Message<?>> byIndex = new TreeMap<>();
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();
    private final List<Object> delivered = new ArrayList<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
    }

    /** A message registered with a direction is only taken when it travels that way. */
    public synchronized <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                                   Function<FriendlyByteBuf, MSG> decoder,
                                                   BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
                                                   Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("message index out of 0..255: " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException(name + ": index " + index + " already used");
        if (byType.containsKey(type)) throw new IllegalArgumentException(name + ": " + type.getName() + " already registered");
        Message<MSG> message = new Message<>(index, type, encoder, decoder, handler, direction);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    /** Sends to each target player's client: the message goes through bytes and is handled as the client would. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        for (ServerPlayer client : target.players()) {
            // Each target player triggers its own encode, decode and handle, one after another,
            // before send returns, whereas Forge writes the packet to the player's connection and
            // returns at once.
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Host: a message a player's client sent to the server (as a modified client could send any message). */
    public <MSG> void receiveFromClient(ServerPlayer sender, MSG message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        Message<?> out;
        synchronized (this) {
            out = byType.get(message.getClass());
        }
        if (out == null) throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        raw.writeByte(out.index());
        encode(out, message, buf);
        // the receiving side
        int index = raw.readUnsignedByte();
        Message<?> in;
        synchronized (this) {
            in = byIndex.get(index);
        }
        if (in == null) throw new IllegalStateException(name + ": unknown message index " + index);
        Object decoded = in.decoder().apply(buf);
        if (raw.isReadable()) {
            throw new IllegalStateException(name + ": " + raw.readableBytes() + " bytes left after decoding " + in.type().getName());
        }
        if (in.direction().isPresent() && in.direction().get() != direction) {
            LogUtils.getLogger().error("{}: dropped {} sent {}", name, in.type().getName(), direction);
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs at once on the calling thread, whereas Forge calls it on the receiving
        // network thread.
        handle(in, decoded, context);
        synchronized (this) {
            delivered.add(decoded);
        }
    }

    private static <M> void encode(Message<M> message, Object value, FriendlyByteBuf buf) {
        message.encoder().accept(message.type().cast(value), buf);
    }

    private static <M> void handle(Message<M> message, Object value, NetworkEvent.Context context) {
        message.handler().accept(message.type().cast(value), () -> context);
    }

    public ResourceLocation getName() { return name; }

    /** Host: registered message classes by index. */
    public synchronized Map<Integer, Class<?>> messageTypes() {
        Map<Integer, Class<?>> types = new TreeMap<>();
        byIndex.forEach((i, m) -> types.put(i, m.type()));
        return types;
    }

    /** Host: every message the receiving side decoded and handled, oldest first. */
    public synchronized List<Object> delivered() { return Collections.unmodifiableList(new ArrayList<>(delivered)); }
}
