// Stand-in for the host: a kind of advancement criterion, decoded from data by its codec.
package net.minecraft.advancements.triggers;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T> {
    Codec<T> codec();
}
