/*
 * Keeps chunk-loader tickets and an in-memory record of which positions each owner is running.
 * When tickets are validated on level load, TICKETS drops those whose block is no longer a chunk
 * loader. set adds or removes a position and forces or releases the 3 by 3 chunks around it.
 * mayRun and running read the record for the per-player cap and the info count. The record is
 * cleared when the server stops, and loaders fill it again as they load; all three methods lock on
 * the class.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.registry.PowerRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** The chunk loader ticket controller and the per-owner record of running loaders. */
public final class ChunkLoaders {
   public static final TicketController TICKETS = new TicketController(
      Identifier.fromNamespaceAndPath("belvatix", "chunk_loader"),
      (level, helper) -> helper.getBlockTickets()
         .keySet()
         .forEach(
            pos -> {
               if (!level.getBlockState(pos).is(PowerRegistry.CHUNK_LOADER.get())) {
                  helper.removeAllTickets(pos);
               }
            }
         )
   );
   /** Running locations per owner, for the info count and the cap. */
   private static final Map<UUID, Set<GlobalPos>> RUNNING = new HashMap<>();

   /**
    * Must be called with the ticket-controller registration event so that TICKETS can force
    * chunks.
    */
   public static void register(RegisterTicketControllersEvent event) {
      event.register(TICKETS);
      NeoForge.EVENT_BUS
         .addListener((ServerStoppedEvent e) -> RUNNING.clear());
   }

   /**
    * A cap of 0 or less means no limit. A position that is already running is always allowed, so
    * reloading at the cap does not turn it off. For example, with cap 2 and {A, B} running, A
    * gives true and C gives false.
    */
   public static synchronized boolean mayRun(UUID owner, GlobalPos at) {
      int cap = TechyConfig.chunkLoadersPerPlayer();
      Set<GlobalPos> running = RUNNING.getOrDefault(owner, Set.of());
      return cap <= 0 || running.contains(at) || running.size() < cap;
   }

   public static synchronized void set(ServerLevel level, BlockPos pos, UUID owner, boolean running) {
      GlobalPos at = GlobalPos.of(level.dimension(), pos);
      if (running) {
         RUNNING.computeIfAbsent(owner, k -> new HashSet<>()).add(at);
      } else {
         Set<GlobalPos> set = RUNNING.get(owner);
         if (set != null && set.remove(at)) {
            // Removes an owner with no running positions, so running reports 0 and the map drops
            // owners that run nothing.
            if (set.isEmpty()) {
               RUNNING.remove(owner);
            }
         }
      }

      ChunkPos centre = ChunkPos.containing(pos);
      int r = 1;

      for (int dx = -r; dx <= r; dx++) {
         for (int dz = -r; dz <= r; dz++) {
            // Each of the nine chunks is forced or released with the block position as the ticket
            // owner and the ticking flag off.
            TICKETS.forceChunk(level, pos, centre.x() + dx, centre.z() + dz, running, false);
         }
      }
   }

   public static synchronized int running(UUID owner) {
      return RUNNING.getOrDefault(owner, Set.of()).size();
   }

   private ChunkLoaders() {
   }
}
