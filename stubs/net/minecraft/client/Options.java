// Stand-in for Minecraft's client Options (net.minecraft.client.Options): only the hide-GUI flag.
package net.minecraft.client;

public class Options {
    public boolean f_92062_; // hideGui (F1)
}
