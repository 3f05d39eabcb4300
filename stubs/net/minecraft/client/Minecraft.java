// Stand-in for Minecraft's client singleton (net.minecraft.client.Minecraft): the host sets its player and level.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player f_91074_; // player (host-settable; may be the integrated server's own player)
    public Level f_91073_; // level (host-settable)
    public final Font f_91062_ = new Font(); // font
    public final Options f_91066_ = new Options(); // options
    private final Window window = new Window(480, 270);
    private final LanguageManager languageManager = new LanguageManager("en_us");

    public static Minecraft m_91087_() { // getInstance
        return INSTANCE;
    }

    public LanguageManager m_91102_() { // getLanguageManager
        return languageManager;
    }

    /** Host: draws the HUD once: for each vanilla layer in order, RenderGuiOverlayEvent.Pre and, unless canceled,
     *  RenderGuiOverlayEvent.Post; returns the graphics that recorded what was drawn. */
    public GuiGraphics renderGui(float partialTick) {
        GuiGraphics graphics = new GuiGraphics();
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay))) continue;
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
        }
        return graphics;
    }
}
