/*
 * Builds the remote-work guide chapter. chapter() assembles a Chapter from a title, an icon and an
 * ordered list of pages: one multiblock pattern page, then six text pages made through page(). The
 * list order is the reading order. Some text is filled in when the chapter is built: the Drone
 * Centre's minimum power tier, and the default values of the Matter Manipulator's maximum size and
 * EU cost per block. Nothing is cached, so each call builds new page objects.
 */
package com.belvatix.client.guide;

import com.belvatix.drone.DroneBlocks;
import com.belvatix.drone.DroneCentreBlockEntity;
import com.belvatix.matter.MatterItems;
import com.belvatix.matter.MatterSettings;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The remote-work chapter: the Drone Centre, its panel and drones, and the Matter Manipulator. */
public final class RemoteWorkChapter {
    /**
     * Chapter heading, also used as the Chapter's title in chapter().
     */
    public static final String TITLE = "Drones & Remote Work";

    /**
     * DRONE_CENTRE_PATTERN.get() and the three formatted values are read during each call. Icons
     * given as lambdas read their registry entries only when the supplier is called.
     */
    public static GuideContent.Chapter chapter() {
        // The text gives MIN_TIER by its enum constant name, spelled exactly as declared. The
        // Manipulator's size and per-block cost come through defaultValue().
        return new GuideContent.Chapter(TITLE, DroneBlocks.DRONE_CENTRE_ITEM, List.of(
                new GuideContent.MultiblockPage("Drone Centre", DroneBlocks.DRONE_CENTRE_PATTERN.get(),
                        "A hollow 3 x 3 x 3 hangar with an open roof. %s power or better."
                                .formatted(DroneCentreBlockEntity.MIN_TIER.name())),
                page("Linking machines",
                        "Sneak-right-click a multiblock's controller with a Monitor Link Card, then right-click the Drone Centre with the card: the machine is linked. It must be near (64 blocks unless the server says otherwise) and you must be allowed to use it.\n\nWhoever places the Drone Centre owns it; only they, their team and operators can link, switch or unlink.",
                        DroneBlocks.DRONE_CENTRE_ITEM, () -> PowerRegistry.MONITOR_LINK_CARD.get()),
                page("The remote panel",
                        "Right-click the Drone Centre for its panel: every linked machine's status, first readout lines and open maintenance problems, kept fresh while it is open.\n\nSwitch off stops a machine as a Soft Mallet would; Switch on starts it again. Unlink forgets it.",
                        DroneBlocks.DRONE_CENTRE_ITEM),
                page("Maintenance drones",
                        "Every few seconds each Maintenance Drone in the Input Buses flies to one linked machine with problems. It fixes each with the right tool from the buses (Wrench, Screwdriver, Soft Mallet, Hammer, Wire Cutter, Crowbar), which wears one use as by hand, or with a roll of Duct Tape for all at once.\n\nEvery repair costs the Drone Centre EU from its Energy Hatches.",
                        () -> DroneBlocks.MAINTENANCE_DRONE.get(), () -> PowerRegistry.DUCT_TAPE.get()),
                page("Matter Manipulator",
                        "An IV handheld builder. Sneak-use it in the air to change its mode: Copy, Paste or Machine Settings. Aim at a block for an outline of what it would copy or build.\n\nCopy: use it on one corner of a region, then on the opposite corner (up to %d blocks a side). It copies the blocks' shapes and facings only: never a chest's contents, never water or lava."
                                .formatted(MatterSettings.MAX_SIZE.defaultValue()),
                        () -> MatterItems.MATTER_MANIPULATOR.get()),
                page("Building a copy",
                        "Paste: use it on a block and the copy goes up against that face, turned the way you face. Every block comes out of your inventory and %d EU out of the charge; blocks you lack are skipped, and so is every spot you could not build on by hand or that is already taken.\n\nLarge copies go up over several ticks. Keep the Manipulator in your hand until it is done."
                                .formatted(MatterSettings.EU_PER_BLOCK.defaultValue()),
                        () -> MatterItems.MATTER_MANIPULATOR.get()),
                page("Settings in bulk",
                        "Machine Settings: sneak-use a machine to copy its settings (what a Data Stick copies), then use the Manipulator on two corners. Every machine of the same kind between them gets those settings, turned to the way each faces.",
                        () -> MatterItems.MATTER_MANIPULATOR.get())));
    }

    @SafeVarargs
    static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private constructor: the class only holds static members and is never instantiated.
     */
    private RemoteWorkChapter() {}
}
