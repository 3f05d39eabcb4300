// Stand-in for SpongePowered Mixin's launch (org.spongepowered.asm.launch): a java agent that applies every mixin config named by
// a `MixinConfigs` manifest attribute on the classpath.
package org.spongepowered.asm.launch;

import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Manifest;

import org.spongepowered.asm.mixin.transformer.MixinTransformer;

public final class MixinAgent {
    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinTransformer transformer = new MixinTransformer();
        Set<String> seen = new HashSet<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/MANIFEST.MF"))) {
            String configs;
            try (InputStream in = url.openStream()) {
                configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
            }
            if (configs == null) continue;
            for (String name : configs.split(",")) {
                if (!name.isBlank() && seen.add(name.trim())) transformer.addConfig(name.trim());
            }
        }
        inst.addTransformer(transformer);
    }
}
