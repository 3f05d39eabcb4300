// Stand-in for Forge's FMLPaths (net.minecraftforge.fml.loading.FMLPaths): game folders; game dir = system property icy.gameDir (default ".").
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR("config");

    public static final String GAME_DIR_PROPERTY = "icy.gameDir";

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path game = Paths.get(System.getProperty(GAME_DIR_PROPERTY, ".")).toAbsolutePath().normalize();
        return relative.isEmpty() ? game : game.resolve(relative);
    }
}
