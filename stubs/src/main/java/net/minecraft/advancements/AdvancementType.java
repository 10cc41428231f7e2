// Stand-in for the host: an advancement's frame, as data names it (task, goal or challenge).
package net.minecraft.advancements;

public enum AdvancementType {
    TASK, GOAL, CHALLENGE
}
