// Stand-in for the host: a condition on a loot context; the stand-in reads every condition as always true.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition {
    Codec<Holder<LootItemCondition>> CODEC = MapCodec.unit(Holder.<LootItemCondition>direct(context -> true)).codec();

    boolean test(LootContext context);
}
