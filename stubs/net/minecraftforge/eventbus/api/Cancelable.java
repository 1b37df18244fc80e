// Stand-in for Forge's net.minecraftforge.eventbus.api.Cancelable (inherited: a cancelable event's subclasses are cancelable too).
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cancelable { }
