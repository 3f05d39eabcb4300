// Stand-in for Forge's FMLEnvironment (net.minecraftforge.fml.loading.FMLEnvironment): a single-player client with its integrated server.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
