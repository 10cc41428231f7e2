// Stand-in for the host: collects problems met while saving or loading; DISCARDING forgets them.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {};
}
