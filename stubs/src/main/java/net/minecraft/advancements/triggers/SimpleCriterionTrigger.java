// Stand-in for the host: SimpleCriterionTrigger, written from the mod's calls.
package net.minecraft.advancements.triggers;

public interface SimpleCriterionTrigger<T> {
}
