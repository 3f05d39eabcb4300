// Stand-in for the game launcher: loads the mods, starts an integrated server with player "Dev" and runs stdin lines as its commands.
package net.minecraftforge.fml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        if (System.getProperty(FMLPaths.GAME_DIR_PROPERTY) == null) System.setProperty(FMLPaths.GAME_DIR_PROPERTY, "run");
        ModLoader.load();
        MinecraftServer server = ModLoader.startServer();
        ServerPlayer player = server.joinPlayer("Dev");
        for (int i = 0; i < 5; i++) server.tickServer();
        int seen = printNew(player, 0);
        System.out.println("Ready. Type commands as player Dev (e.g. icy_contracts ...); end of input quits.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player), line.trim());
            server.tickServer();
            seen = printNew(player, seen);
        }
    }

    private static int printNew(ServerPlayer player, int from) {
        int size = player.receivedMessages.size();
        for (int i = from; i < size; i++) System.out.println(player.receivedMessages.get(i).getString());
        return size;
    }
}
