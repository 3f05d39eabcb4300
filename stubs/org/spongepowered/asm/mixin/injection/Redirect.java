// Stand-in for SpongePowered Mixin's @Redirect (org.spongepowered.asm.mixin.injection.Redirect): replaces a call inside a target method.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Redirect {
    String[] method() default {};

    At at();
}
