// Stand-in for the host: CriterionTrigger, written from the mod's calls.
package net.minecraft.advancements.triggers;

public class CriterionTrigger<T> {
}
