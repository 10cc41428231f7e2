// Stand-in for the host: RegisterTicketControllersEvent, written from the mod's calls.
package net.neoforged.neoforge.common.world.chunk;

public class RegisterTicketControllersEvent {
}
