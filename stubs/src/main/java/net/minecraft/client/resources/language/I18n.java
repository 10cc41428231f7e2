// Stand-in for the host: I18n, written from the mod's calls.
package net.minecraft.client.resources.language;

public class I18n {
}
