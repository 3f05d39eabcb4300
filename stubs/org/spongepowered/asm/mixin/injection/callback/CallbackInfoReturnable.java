// Stand-in for SpongePowered Mixin's CallbackInfoReturnable (org.spongepowered.asm.mixin.injection.callback): setting a return value cancels the target method.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String id, boolean cancellable) {
        super(id, cancellable);
    }

    public CallbackInfoReturnable(String id, boolean cancellable, R returnValue) {
        super(id, cancellable);
        this.returnValue = returnValue;
    }

    public void setReturnValue(R returnValue) {
        cancel();
        this.returnValue = returnValue;
    }

    public R getReturnValue() { return returnValue; }
}
