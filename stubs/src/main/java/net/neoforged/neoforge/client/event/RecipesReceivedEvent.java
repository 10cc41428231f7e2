// Stand-in for the host: RecipesReceivedEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RecipesReceivedEvent {
}
