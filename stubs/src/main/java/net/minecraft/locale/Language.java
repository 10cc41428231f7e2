// Stand-in for the host: Language, written from the mod's calls.
package net.minecraft.locale;

public class Language {
}
