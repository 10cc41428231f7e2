// Stand-in for the host: a block a bucket can take a fluid from.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public interface BucketPickup {
    ItemStack pickupBlock(@Nullable LivingEntity entity, Level level, BlockPos pos, BlockState state);

    Optional<SoundEvent> getPickupSound();
}
