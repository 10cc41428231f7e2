// Stand-in for the host: SharedSuggestionProvider, written from the mod's calls.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
