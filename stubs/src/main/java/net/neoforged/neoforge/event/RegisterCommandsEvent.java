// Stand-in for the host: RegisterCommandsEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
