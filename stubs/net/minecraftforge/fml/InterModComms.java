// Stand-in for Forge's InterModComms (net.minecraftforge.fml.InterModComms): messages between mods during loading.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class InterModComms {
    public record IMCMessage(String senderModId, String modId, String method, Supplier<?> messageSupplier) {
        @SuppressWarnings("unchecked")

        public String getModId() { return modId; }

    }

    private static final Map<String, ConcurrentLinkedQueue<IMCMessage>> QUEUES = new ConcurrentHashMap<>();

    /** Queues a message for {@code modId}; false (and dropped) when that mod is not loaded. */
    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        String sender = ModLoader.activeModId();
        QUEUES.computeIfAbsent(modId, k -> new ConcurrentLinkedQueue<>())
                .add(new IMCMessage(sender == null ? "minecraft" : sender, modId, method, thing));
        return true;
    }

    /** Takes (removes) every message queued for {@code modId}. */
    public static Stream<IMCMessage> getMessages(String modId) {
        return getMessages(modId, method -> true);
    }

    /** Takes (removes) the messages for {@code modId} whose method matches. */
    public static Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        ConcurrentLinkedQueue<IMCMessage> queue = QUEUES.get(modId);
        if (queue == null) return Stream.empty();
        List<IMCMessage> taken = new ArrayList<>();
        queue.removeIf(m -> methodMatcher.test(m.method()) && taken.add(m));
        return taken.stream();
    }
}
