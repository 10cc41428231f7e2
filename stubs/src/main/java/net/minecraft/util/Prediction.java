// Stand-in for the host: Prediction, written from the mod's calls.
package net.minecraft.util;

public class Prediction {
}
