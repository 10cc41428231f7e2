package com.belvatix.toolkit;

import com.belvatix.item.BatteryItem;
import com.belvatix.lib.integration.Wearables;
import com.belvatix.lib.settings.Scope;
import com.belvatix.lib.settings.Setting;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsFile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The Gear HUD settings: a tiny corner readout of what's running dry — the held tool's charge, or its
 * durability once below the low mark, and each worn battery piece's charge.
 */
public final class GearHudSettings {
    /**
     * Client scope: the file belongs to this computer, not the world or server.
     */
    private static final SettingsFile.Builder BUILDER = SettingsFile.builder("belvatix", "gear", Scope.CLIENT)
            .fileName("belvatix-gear.toml")
            .header("Techy Techy's gear readout, for this computer.")
            .section("hud", "The gear readout: charge of the powered tool in hand and of powered gear worn, in a corner of the screen.");

    public static final Setting<Boolean> SHOW = BUILDER.comment("Show the readout at all.")
            .bool("show", true);

    public enum Corner {BOTTOM_RIGHT, BOTTOM_LEFT, TOP_LEFT, TOP_RIGHT}

    public static final Setting<Corner> CORNER = BUILDER.comment("Which corner of the screen (bottom-left is where chat shows).")
            .choice("corner", Corner.BOTTOM_RIGHT);

    public static final int LOW_AT_DEFAULT = 20;

    /** Below this share (percent) a line turns red; a hand tool's wear shows only below it. */
    public static final Setting<Integer> LOW_AT = BUILDER.comment("Below this share (percent) a line turns red; a hand tool's wear shows only below it.")
            .integer("lowAt", LOW_AT_DEFAULT, 1, 100);

    /**
     * Builds the file from everything declared on BUILDER so far. Settings declared after this
     * line would not be in it.
     */
    public static final SettingsFile SETTINGS = BUILDER.endSection().build();

    /** Registers the settings file, unless it is already registered. */
    public static void register() {
        // Makes repeated calls harmless.
        if (Settings.file(SETTINGS.id()) == null) {
            Settings.register(SETTINGS);
        }
    }

    /** One readout line: an item and its 0..1 fill, and whether it's charge (else wear). */
    public record Line(ItemStack stack, float fill, boolean charge) {
        /** True when the readout should call attention to this line. */
        public boolean low(int lowAtPercent) {
            // Strictly below. A fill exactly at the mark is not low.
            return fill * 100f < lowAtPercent;
        }
    }

    /** The lines to draw for a player: the main-hand tool first, then worn batteries. */
    public static List<Line> lines(Player player, int lowAtPercent) {
        List<Line> out = new ArrayList<>();
        ItemStack held = player.getMainHandItem();
        if (held.getItem() instanceof BatteryItem battery) {
            out.add(new Line(held, (float) battery.energy(held) / battery.capacity, true));
        } else if (held.isDamageableItem() && held.getMaxDamage() > 0) {
            // For example, max 250 and damage 200 leave 0.2.
            float left = 1f - (float) held.getDamageValue() / held.getMaxDamage();
            // Wear is listed only when low, while charge is always listed.
            if (left * 100f < lowAtPercent) out.add(new Line(held, left, false));
        }
        for (ItemStack worn : Wearables.worn(player)) {
            // Every worn battery is listed whatever its charge.
            if (worn.getItem() instanceof BatteryItem battery) {
                out.add(new Line(worn, (float) battery.energy(worn) / battery.capacity, true));
            }
        }
        return out;
    }

    private GearHudSettings() {
    }
}
