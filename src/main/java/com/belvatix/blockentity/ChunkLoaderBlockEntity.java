/*
 * Runs a chunk loader that is powered with EU packets and keeps a 3 by 3 square of chunks loaded
 * through ChunkLoaders. Each server tick it works out why it cannot run, in a fixed order (config,
 * owner, energy, per-owner cap), and spends the energy cost only when nothing stops it. setRunning
 * reports each change to ChunkLoaders. Removing the block and loading it again keep that shared
 * record in step with the saved running flag. A packet above the HV voltage, with explosions
 * enabled, sets a flag, and the next tick acts on it.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the surrounding chunks loaded through the NeoForge ticket API while
 * it has an owner, is enabled in the config and has energy to spend.
 * Overvoltage blows it up when explosions are enabled.
 */
public class ChunkLoaderBlockEntity extends MachineBlockEntity implements EnergySink {
   private static final int[] NO_SLOTS = new int[0];
   private static final VoltageTier TIER = VoltageTier.HV;
   private int energy;
   private boolean running;
   /**
    * Set by acceptPackets on overvoltage and cleared by whichever of explodeIfPending or
    * serverTick acts on it first; it is not saved.
    */
   private boolean pendingExplosion;
   private @Nullable UUID owner;

   @Override
   protected boolean explodeIfPending(ServerLevel level) {
      if (!this.pendingExplosion) {
         return false;
      } else {
         this.pendingExplosion = false;
         TechyEvents.blowUp(level, this.worldPosition, 2.0F);
         return true;
      }
   }

   public ChunkLoaderBlockEntity(BlockPos pos, BlockState state) {
      super(PowerRegistry.CHUNK_LOADER_ENTITY.get(), pos, state, 0);
   }

   public void setOwner(UUID owner) {
      this.owner = owner;
      this.setChanged();
   }

   public boolean running() {
      return this.running;
   }

   private int capacity() {
      return 2560;
   }

   @Override
   public void serverTick(ServerLevel level) {
      if (this.pendingExplosion) {
         this.pendingExplosion = false;
         TechyEvents.blowUp(level, this.worldPosition, 2.0F);
      } else {
         // The energy cost comes from the config based on 64 and is paid every tick the loader
         // runs.
         int cost = TechyConfig.energyCost(64);
         
         // Only the first failing reason is recorded. For example, a loader with no owner and no
         // energy reports no_owner.
         String why = !TechyConfig.chunkLoaders()
            ? "message.belvatix.chunk_loader_disabled"
            : (
               this.owner == null
                  ? "message.belvatix.chunk_loader_no_owner"
                  : (
                     this.energy < cost
                        ? "message.belvatix.chunk_loader_no_power"
                        : (!ChunkLoaders.mayRun(this.owner, GlobalPos.of(level.dimension(), this.worldPosition)) ? "message.belvatix.chunk_loader_cap" : null)
                  )
            );
         if (why == null) {
            this.energy -= cost;
         }

         this.setRunning(level, why == null);
         // Stored for addInfo only; it is not saved, so after a reload addInfo shows no_power
         // until the next tick.
         this.stopped = why;
         this.setLit(this.running);
      }
   }

   /**
    * Does nothing unless the state changes, so the chunks are forced or released only once per
    * switch. Without an owner only the flag changes.
    */
   private void setRunning(ServerLevel level, boolean now) {
      if (now != this.running) {
         this.running = now;
         if (this.owner != null) {
            ChunkLoaders.set(level, this.worldPosition, this.owner, now);
         }

         this.setChanged();
      }
   }

   @Override
   public void preRemoveSideEffects(BlockPos pos, BlockState state) {
      if (this.level instanceof ServerLevel server && this.running) {
         this.setRunning(server, false);
      }

      super.preRemoveSideEffects(pos, state);
   }

   @Override
   public void onLoad() {
      super.onLoad();
      if (this.running && this.owner != null && this.level instanceof ServerLevel server) {
         boolean allowed = ChunkLoaders.mayRun(this.owner, GlobalPos.of(server.dimension(), this.worldPosition));
         ChunkLoaders.set(server, this.worldPosition, this.owner, allowed);
         if (!allowed) {
            this.running = false;
            this.stopped = "message.belvatix.chunk_loader_cap";
            this.setChanged();
         }
      }
   }

   @Override
   public int maxInputVoltage() {
      return TIER.voltage;
   }

   @Override
   public int acceptPackets(int voltage, int packets, int euPerPacket) {
      if (voltage > TIER.voltage) {
         if (!TechyConfig.explosions()) {
            return 0;
         } else {
            this.pendingExplosion = true;
            return packets;
         }
      } else {
         int accepted = Math.min(packets, (this.capacity() - this.energy) / euPerPacket);
         if (accepted <= 0) {
            return 0;
         } else {
            this.energy = this.energy + accepted * euPerPacket;
            this.setChanged();
            return accepted;
         }
      }
   }

   private @Nullable String stopped;

   @Override
   public void addInfo(List<Component> lines) {
      // Both arguments of the running message get 3, the side length of the chunk square that
      // ChunkLoaders.set forces.
      int r = 3;
      lines.add(
         this.running
            ? Component.translatable("message.belvatix.chunk_loader_running", new Object[]{r, r})
            : Component.translatable(this.stopped != null ? this.stopped : "message.belvatix.chunk_loader_no_power")
      );
      if (this.owner != null) {
         lines.add(Component.translatable("message.belvatix.chunk_loader_count", new Object[]{ChunkLoaders.running(this.owner), TechyConfig.chunkLoadersPerPlayer()}));
      }

   }

   @Override
   public int[] getSlotsForFace(Direction side) {
      return NO_SLOTS;
   }

   public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
      return false;
   }

   public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
      return false;
   }

   protected Component getDefaultName() {
      return this.getBlockState().getBlock().getName();
   }

   protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
      return null;
   }

   @Override
   protected void loadAdditional(ValueInput input) {
      super.loadAdditional(input);
      this.energy = input.getIntOr("energy", 0);
      this.running = input.getBooleanOr("running", false);
      // An owner string that is not a valid UUID loads as no owner.
      this.owner = input.getString("owner").map(s -> {
         try {
            return UUID.fromString(s);
         } catch (IllegalArgumentException e) {
            return null;
         }
      }).orElse(null);
   }

   @Override
   protected void saveAdditional(ValueOutput output) {
      super.saveAdditional(output);
      output.putInt("energy", this.energy);
      output.putBoolean("running", this.running);
      if (this.owner != null) {
         output.putString("owner", this.owner.toString());
      }

   }
}
