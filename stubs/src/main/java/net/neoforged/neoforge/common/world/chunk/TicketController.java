// Stand-in for the host: TicketController, written from the mod's calls.
package net.neoforged.neoforge.common.world.chunk;

public class TicketController {
}
