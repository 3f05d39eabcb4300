// Stand-in for Curios' SlotTypeMessage (top.theillusivec4.curios.api.SlotTypeMessage): an IMC slot-type request.
package top.theillusivec4.curios.api;

import net.minecraft.resources.ResourceLocation;

public final class SlotTypeMessage {
    private final String identifier;
    private final int size;
    /**
     * The icon is kept but nothing here reads it back, unlike Curios' message, which offers
     * getIcon.
     */
    private final ResourceLocation icon;

    private SlotTypeMessage(String identifier, int size, ResourceLocation icon) {
        this.identifier = identifier;
        this.size = size;
        this.icon = icon;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getSize() {
        return size;
    }

    public static final class Builder {
        private final String identifier;
        private int size = 1;
        private ResourceLocation icon;

        public Builder(String identifier) {
            this.identifier = identifier;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder icon(ResourceLocation icon) {
            this.icon = icon;
            return this;
        }

        public SlotTypeMessage build() {
            return new SlotTypeMessage(identifier, size, icon);
        }
    }
}
