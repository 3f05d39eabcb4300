// Stand-in for SpongePowered Mixin's @At (org.spongepowered.asm.mixin.injection.At): where an injector acts (HEAD, INVOKE).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface At {
    String value();

    String target() default "";
}
