package com.belvatix.multiblock;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** Why a controller isn't making progress. Each reason has the translation key
 * {@code idle.belvatix.<lowercase name>}. */
public enum IdleReason {
    WORKING,
    UNKNOWN,
    NOT_FORMED,
    PAUSED,
    DISABLED,
    MAINTENANCE,
    LOW_TIER,
    NO_RECIPE,
    NO_POWER,
    OUTPUT_FULL,
    NEEDS_HEAT,
    NEEDS_CLEANROOM,
    NEEDS_STERILE,
    MISSING_FLUID,
    NO_FUEL,
    NEEDS_PART,
    BLOCKED;

    public String translationKey() {
        // NO_POWER gives "idle.belvatix.no_power", so renaming a constant changes its key. ROOT
        // locale keeps the key the same under any default locale.
        return "idle.belvatix." + name().toLowerCase(Locale.ROOT);
    }

    public Component describe() {
        return Component.translatable(translationKey());
    }
}
