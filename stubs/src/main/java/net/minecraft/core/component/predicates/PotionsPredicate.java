// Stand-in for the host: a predicate on the potions an item holds.
package net.minecraft.core.component.predicates;

import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.alchemy.Potion;

public record PotionsPredicate(Optional<HolderSet<Potion>> potions) {
}
