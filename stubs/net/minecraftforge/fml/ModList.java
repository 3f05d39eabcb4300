// Stand-in for Forge's ModList (net.minecraftforge.fml.ModList): which mod ids are loaded; filled by the stand-in ModLoader.
package net.minecraftforge.fml;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    void add(String modId) { loaded.add(modId); }
}
