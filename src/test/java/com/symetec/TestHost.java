package com.symetec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;

import top.theillusivec4.curios.api.CuriosApi;

/** Loads the mod once per test JVM through the stand-in loader, with a fresh game dir. */
public final class TestHost {
    /**
     * A fresh temporary dir for each test JVM. config() resolves under it, so no real game dir is
     * touched.
     */
    public static final Path GAME_DIR;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("icy-game");
        } catch (IOException e) {
            // A failure here fails class initialisation, so every test that touches TestHost
            // errors out.
            throw new UncheckedIOException(e);
        }
        // Must be set before ModLoader.load(), which runs only once, in this static block.
        System.setProperty("icy.gameDir", GAME_DIR.toString());
        ModLoader.load();
    }

    private TestHost() {}

    public static Path config(String name) { return GAME_DIR.resolve("config/icy/" + name); }

    /** A new integrated server with one joined player. */
    public static ServerPlayer join() {
        MinecraftServer server = ModLoader.startServer();
        return server.joinPlayer("Tester");
    }

    /** Spawns an entity of the type in the level of `near`, offset from it by dx, dz. */
    public static <T extends Entity> T spawn(EntityType<T> type, Entity near, double dx, double dz) {
        T entity = type.create(near.m_9236_());
        entity.setPos(near.m_20185_() + dx, near.m_20186_(), near.m_20189_() + dz);
        near.m_9236_().addFreshEntity(entity);
        return entity;
    }

    /** Puts the stack in the entity's psionic_contract slot, as Curios would (onEquip/onUnequip run). */
    public static void equip(LivingEntity entity, ItemStack stack) {
        // Writes slot 0 directly, replacing whatever is worn and skipping the creative-only
        // removal rule. Replacing a stack runs the old one's onUnequip. Throws if the entity has
        // no curios handler or no psionic_contract slot.
        CuriosApi.getCuriosHelper().getCuriosHandler(entity).resolve().get()
                .getCurios().get("psionic_contract").getStacks().setStackInSlot(0, stack);
    }

    /** Right-click with the main hand's item, held until any eating is done. */
    public static InteractionResult use(ServerPlayer player) {
        // Returns only after the use ends, so callers see the final stack count.
        InteractionResult result = player.useItem(InteractionHand.MAIN_HAND);
        while (player.isUsingItem()) player.m_20194_().tickServer();
        return result;
    }

    /** A test body that may throw. */
    public interface Body { void run() throws Exception; }

    /** Runs the body with config/icy/name edited and reloaded, then restores the file and reloads it. */
    public static void withConfig(String name, Runnable reload, UnaryOperator<String> edit, Body body) {
        Path file = config(name);
        try {
            String original = Files.readString(file);
            try {
                Files.writeString(file, edit.apply(original));
                reload.run();
                body.run();
            } finally {
                // Restored and reloaded even when the body fails, so one failing test leaves the
                // file as it found it.
                Files.writeString(file, original);
                reload.run();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String lastMessage(ServerPlayer player) {
        // Throws IndexOutOfBoundsException if the player has received no messages.
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }
}
