// Stand-in for Forge's RenderGuiOverlayEvent (net.minecraftforge.client.event.RenderGuiOverlayEvent): around each HUD layer.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    private final Window window;
    private final GuiGraphics guiGraphics;
    /**
     * Stored but never exposed, whereas Forge's event offers getPartialTick.
     */
    private final float partialTick;
    private final NamedGuiOverlay overlay;

    protected RenderGuiOverlayEvent(Window window, GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
        this.window = window;
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
        this.overlay = overlay;
    }

    public Window getWindow() { return window; }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }

    public NamedGuiOverlay getOverlay() { return overlay; }

    /** Before the layer is drawn; canceling skips it. */
    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(Window window, GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
            super(window, guiGraphics, partialTick, overlay);
        }

        public Pre(Window window, GuiGraphics guiGraphics, float partialTick, VanillaGuiOverlay overlay) {
            this(window, guiGraphics, partialTick, overlay.type());
        }
    }

    /** After the layer is drawn. */
    public static class Post extends RenderGuiOverlayEvent {
        public Post(Window window, GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
            super(window, guiGraphics, partialTick, overlay);
        }

        public Post(Window window, GuiGraphics guiGraphics, float partialTick, VanillaGuiOverlay overlay) {
            this(window, guiGraphics, partialTick, overlay.type());
        }
    }
}
