// Stand-in for SpongePowered Mixin's CallbackInfo (org.spongepowered.asm.mixin.injection.callback.CallbackInfo): handed to @Inject handlers.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String id;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String id, boolean cancellable) {
        this.id = id;
        this.cancellable = cancellable;
    }

    public String getId() { return id; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() {
        if (!cancellable) {
            // This throws IllegalStateException here, where Mixin throws its own
            // CancellationException.
            throw new IllegalStateException("Mixin: callback " + id + " is not cancellable");
        }
        cancelled = true;
    }
}
