// Stand-in for the host: FormattedCharSequence, written from the mod's calls.
package net.minecraft.util;

public class FormattedCharSequence {
}
