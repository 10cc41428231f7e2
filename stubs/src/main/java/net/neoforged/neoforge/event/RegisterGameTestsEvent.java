// Stand-in for the host: RegisterGameTestsEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class RegisterGameTestsEvent {
}
