// Stand-in for Forge's NetworkRegistry (net.minecraftforge.network.NetworkRegistry): named channels, all in this one process.
package net.minecraftforge.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    /** Client and server share this process, so both must accept the channel's own protocol version. */
    public static synchronized SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
                                                              Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("channel " + name + " refuses its own protocol version " + version);
        }
        if (CHANNELS.containsKey(name)) throw new IllegalStateException("channel " + name + " already exists");
        SimpleChannel channel = new SimpleChannel(name, version);
        CHANNELS.put(name, channel);
        return channel;
    }

    /** Host: every channel made so far. */
    public static synchronized Map<ResourceLocation, SimpleChannel> channels() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(CHANNELS));
    }
}
