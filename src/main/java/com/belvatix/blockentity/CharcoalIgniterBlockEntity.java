/*
 * Times the burn of a sealed pile of logs next to an igniter and turns the pile into charcoal or
 * coke when the burn ends. ignite finds the pile with findPile and sets a burn length from its
 * size and any coking bonus. Every 40 game ticks serverTick checks for air and uses checkPile to
 * re-check the pile; if either check fails, the fire goes out and nothing is converted. When the
 * countdown reaches zero, the pile is searched again and each block is replaced.
 */
package com.belvatix.blockentity;

import com.belvatix.hearth.CokingPile;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModBlocks;
import com.belvatix.space.Combustion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Times the burn of a sealed log pile; on burnout the connected pile turns
 * into brittle charcoal, or coke where the pile holds coking blocks.
 */
public class CharcoalIgniterBlockEntity extends BlockEntity {
   /**
    * findPile stops searching and returns null once it has collected more blocks than this.
    */
   public static final int MAX_LOGS = 512;
   public static final int BASE_TICKS = 600;
   public static final int TICKS_PER_LOG = 20;
   /**
    * Ticks left in the current burn; 0 or less means the igniter is not burning.
    */
   private int burning;
   private int logCount;
   /**
    * Coking bonus ticks already counted in burning, so checkPile adds only any increase on top of
    * it.
    */
   private int cokeTicks;

   public CharcoalIgniterBlockEntity(BlockPos pos, BlockState state) {
      super(ModBlockEntities.CHARCOAL_IGNITER.get(), pos, state);
   }

   public boolean isBurning() {
      return this.burning > 0;
   }

   /**
    * Walks outward from the six neighbours of the igniter, one breadth-first step at a time,
    * across blocks that burn. Every neighbour of a pile block must itself burn, seal, or be the
    * igniter. It returns null when the pile is open to air, when it grows past MAX_LOGS, or when
    * no burnable block touches the igniter.
    */
   public List<BlockPos> findPile(ServerLevel level) {
      List<BlockPos> logs = new ArrayList<>();
      Set<BlockPos> seen = new HashSet<>();
      ArrayDeque<BlockPos> queue = new ArrayDeque<>();

      for (Direction direction : Direction.values()) {
         BlockPos next = this.worldPosition.relative(direction);
         // seen keeps a block from being queued twice, so each pile block is visited once even
         // where paths meet.
         if (burns(level.getBlockState(next)) && seen.add(next)) {
            queue.add(next);
         }
      }

      while (!queue.isEmpty()) {
         BlockPos log = queue.poll();
         logs.add(log);
         // The check comes after the add, so the 513th block is what makes the search fail.
         if (logs.size() > MAX_LOGS) {
            return null;
         }

         for (Direction direction : Direction.values()) {
            BlockPos next = log.relative(direction);
            BlockState state = level.getBlockState(next);
            if (burns(state)) {
               if (seen.add(next)) {
                  queue.add(next);
               }
            } else if (!seals(state) && !next.equals(this.worldPosition)) {
               // An unsealed neighbour lets air in, so there is no valid pile
               return null;
            }
         }
      }

      return logs.isEmpty() ? null : logs;
   }

   private static boolean burns(BlockState state) {
      return state.is(LOGS_THAT_BURN) || CokingPile.cokes(state);
   }

   private static final TagKey<Block> LOGS_THAT_BURN = TagKey.create(Registries.BLOCK,
         Identifier.withDefaultNamespace("logs_that_burn"));

   private static boolean seals(BlockState state) {
      // Brittle charcoal and igniter blocks count as seals, so blocks that have already been
      // converted and a second igniter do not open a pile.
      return state.is(BlockTags.DIRT)
         || state.is(Blocks.GRASS_BLOCK)
         || state.is(Blocks.DIRT_PATH)
         || state.is(Blocks.FARMLAND)
         || state.is(ModBlocks.BRITTLE_CHARCOAL.get())
         || state.is(ModBlocks.CHARCOAL_PILE_IGNITER.get())
         || CokingPile.seals(state);
   }

   private final Combustion.Breath breath = new Combustion.Breath(false, this::setChanged);

   public boolean hasAir(ServerLevel level) {
      return Combustion.mayBurnHere(level, this.worldPosition, this.breath);
   }

   /**
    * Calling this on a burning igniter returns the current count without searching again. For
    * example, 10 logs with no coking bonus give 600 + 10 * 20 = 800 ticks. A return of 0 means no
    * valid pile.
    */
   public int ignite(ServerLevel level) {
      if (this.burning > 0) {
         return this.logCount;
      } else {
         List<BlockPos> pile = this.findPile(level);
         if (pile == null) {
            return 0;
         } else {
            this.logCount = pile.size();
            this.cokeTicks = CokingPile.extraTicks(level, pile);
            this.burning = BASE_TICKS + this.logCount * TICKS_PER_LOG + this.cokeTicks;
            this.setChanged();
            return this.logCount;
         }
      }
   }

   public int burningTicks() {
      return this.burning;
   }

   /**
    * Adding blocks to a burning pile adds time, but a smaller pile never takes time away. For
    * example, growing from 10 to 12 logs adds 2 * 20 = 40 ticks, plus any rise in the coking bonus
    * over its earlier highest value.
    */
   public boolean checkPile(ServerLevel level) {
      List<BlockPos> pile = this.findPile(level);
      if (pile == null) {
         return false;
      } else {
         if (pile.size() > this.logCount) {
            int coke = CokingPile.extraTicks(level, pile);
            this.burning += (pile.size() - this.logCount) * TICKS_PER_LOG + Math.max(0, coke - this.cokeTicks);
            this.logCount = pile.size();
            this.cokeTicks = Math.max(this.cokeTicks, coke);
            this.setChanged();
         }

         return true;
      }
   }

   public void serverTick(ServerLevel level) {
      if (this.burning <= 0) {
         return;
      }

      // Sends one smoke particle on about one tick in four.
      if (level.getRandom().nextInt(4) == 0) {
         level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 1.2, this.worldPosition.getZ() + 0.5, 1, 0.6, 0.1, 0.6, 0.01);
      }

      // A failed air or pile check sets the count to 0 without converting anything. When both
      // checks pass, control falls through to the decrement below.
      if (level.getGameTime() % 40L == 0L && !this.hasAir(level)) {
         this.burning = 0;
         this.setChanged();
      } else if (level.getGameTime() % 40L == 0L && !this.checkPile(level)) {
         this.burning = 0;
         this.setChanged();
      } else if (--this.burning == 0) {
         // The pile is searched again at burnout; if it is no longer valid, no block is converted.
         List<BlockPos> pile = this.findPile(level);
         if (pile != null) {
            for (BlockPos log : pile) {
               level.setBlock(log, CokingPile.cokes(level.getBlockState(log)) ? CokingPile.result() : ModBlocks.BRITTLE_CHARCOAL.get().defaultBlockState(), 3);
            }
         }

         this.setChanged();
      } else {
         // Between events only the chunk is marked as needing a save, which avoids the extra
         // neighbour work that setChanged also does.
         level.blockEntityChanged(this.worldPosition);
      }
   }

   @Override
   protected void loadAdditional(ValueInput input) {
      super.loadAdditional(input);
      this.burning = input.getIntOr("burning", 0);
      this.logCount = input.getIntOr("logs", 0);
      this.cokeTicks = input.getIntOr("coke_ticks", 0);
   }

   @Override
   protected void saveAdditional(ValueOutput output) {
      super.saveAdditional(output);
      output.putInt("burning", this.burning);
      output.putInt("logs", this.logCount);
      // Written only when positive; loading uses 0 when the key is missing, so the result is the
      // same.
      if (this.cokeTicks > 0) {
         output.putInt("coke_ticks", this.cokeTicks);
      }
   }
}
