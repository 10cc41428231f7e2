// Stand-in for the host: AddPackFindersEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class AddPackFindersEvent {
}
