// Stand-in for Minecraft's RandomSource (net.minecraft.util.RandomSource): over java.util.Random.
package net.minecraft.util;

import java.util.Random;

/**
 * A class over java.util.Random here, whereas Minecraft's RandomSource is an interface with its
 * own implementations.
 */
public class RandomSource {
    private final Random random;

    protected RandomSource(Random random) { this.random = random; }

    public static RandomSource create() { return new RandomSource(new Random()); }
    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public void setSeed(long seed) { random.setSeed(seed); }

    public double m_188500_() { return random.nextDouble(); } // nextDouble
    public float m_188501_() { return random.nextFloat(); } // nextFloat
    public int m_188503_(int bound) { return random.nextInt(bound); } // nextInt(bound)
    public long m_188505_() { return random.nextLong(); } // nextLong
    public int nextInt() { return random.nextInt(); }
    public boolean nextBoolean() { return random.nextBoolean(); }
    public double nextGaussian() { return random.nextGaussian(); }
}
