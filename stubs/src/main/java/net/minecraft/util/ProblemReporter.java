// Stand-in for the host: ProblemReporter, written from the mod's calls.
package net.minecraft.util;

public class ProblemReporter {
}
