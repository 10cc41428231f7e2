// Stand-in for the host: RegisterMenuScreensEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterMenuScreensEvent {
}
