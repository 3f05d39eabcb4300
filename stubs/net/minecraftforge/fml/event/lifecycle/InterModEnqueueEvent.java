// Stand-in for Forge's InterModEnqueueEvent (net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent): mods send IMC messages now.
package net.minecraftforge.fml.event.lifecycle;

public class InterModEnqueueEvent extends ParallelDispatchEvent {
}
