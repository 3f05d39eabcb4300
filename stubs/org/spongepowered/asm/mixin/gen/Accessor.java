// Stand-in for SpongePowered Mixin's @Accessor (org.spongepowered.asm.mixin.gen.Accessor): a getter/setter for a target field.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Accessor {
    String value() default ""; // field name (through the refmap); empty = from the method name
}
