// Stand-in for the host: PotionsPredicate, written from the mod's calls.
package net.minecraft.core.component.predicates;

public class PotionsPredicate {
}
