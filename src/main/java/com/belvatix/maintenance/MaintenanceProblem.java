package com.belvatix.maintenance;

import com.belvatix.registry.ModItems;
import com.belvatix.tool.ToolKind;
import com.belvatix.tool.ToolTags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The problems a machine can suffer, one bit of the port's mask each,
 * each fixed by its own tool.
 */
public enum MaintenanceProblem {
    /**
     * bit() is derived from ordinal, so reordering constants moves each problem to a different
     * mask bit.
     */
    LOOSE_PIPES("loose_pipes", "Loose pipe fittings", "Wrench"),
    LOOSE_SCREWS("loose_screws", "Loose screws", "Screwdriver"),
    MISALIGNED_PARTS("misaligned_parts", "Misaligned parts", "Soft Mallet"),
    DENTED_PANELS("dented_panels", "Dented panels", "Hammer"),
    FRAYED_WIRING("frayed_wiring", "Frayed wiring", "Wire Cutter"),
    JAMMED_MECHANISM("jammed_mechanism", "Jammed mechanism", "Crowbar");

    /** Tag of hammer tools. */
    private static final TagKey<Item> HAMMERS = TagKey.create(Registries.ITEM,
            Identifier.parse(ToolKind.HAMMER.tag()));

    public final String id;
    /** English name of the problem. */
    public final String displayName;
    /** English name of the fixing tool. */
    public final String toolName;

    MaintenanceProblem(String id, String displayName, String toolName) {
        this.id = id;
        this.displayName = displayName;
        this.toolName = toolName;
    }

    /** Translation key of the problem's name. */
    public String nameKey() {
        return "maintenance.belvatix." + id;
    }

    /** Translation key of the fixing tool's name. */
    public String toolKey() {
        // For example, "maintenance.belvatix.loose_pipes.tool".
        return "maintenance.belvatix." + id + ".tool";
    }

    /** The problem's bit in the port's mask. */
    public int bit() {
        // LOOSE_PIPES is 1 and JAMMED_MECHANISM is 32.
        return 1 << ordinal();
    }

    /** Whether a held stack fixes this problem. */
    public boolean fixedBy(ItemStack tool) {
        // The enum switch has no default, so a new constant without a case here fails to compile.
        return switch (this) {
            case LOOSE_PIPES -> tool.is(ToolTags.WRENCHES);
            case LOOSE_SCREWS -> tool.is(ToolTags.SCREWDRIVERS);
            case MISALIGNED_PARTS -> tool.is(ToolTags.SOFT_MALLETS);
            case DENTED_PANELS -> tool.is(HAMMERS);
            // These two match a single item, not a tag.
            case FRAYED_WIRING -> tool.is(ModItems.WIRE_CUTTER.get());
            case JAMMED_MECHANISM -> tool.is(ModItems.CROWBAR.get());
        };
    }
}
