/*
 * Builds the guide chapter on helper machines and tools as a list of text pages. Their numbers
 * come partly from literals and partly from static methods and constants of the machines' block
 * entities and kinds. chapter() formats each page, using accelerator() for the per-tier
 * accelerator summary, seconds() to turn action intervals into whole seconds and helper() to look
 * up helper items. page() wraps a title, text and icon suppliers into a TextPage. Nothing is
 * cached: each chapter() call recomputes every number and returns a new Chapter.
 */
package com.belvatix.client.guide;

import com.belvatix.blockentity.MonsterRepellatorBlockEntity;
import com.belvatix.blockentity.WeatherControllerBlockEntity;
import com.belvatix.blockentity.WorldAcceleratorBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.HelperKind;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;
import com.belvatix.tool.ExtraToolKind;
import com.belvatix.tool.ToolHead;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * The chapter on accelerators and helper machines.
 */
public final class HelpersChapter {

    /**
     * The chapter title as a public constant, passed to the Chapter built at the end of chapter().
     */
    public static final String TITLE = "Accelerators & Helpers";

    /**
     * Every formatted call runs when this method runs, so each page shows whatever the block
     * entity and kind methods return at that moment. Divisions by 1000 are integer divisions, so
     * the "k" figures drop any remainder. For example, a weather cost of 15500 EU would read as
     * 15k, and an integer below 1000 as 0k.
     */
    public static GuideContent.Chapter chapter() {
        // Placeholders are filled in argument order, so each list must keep the order of its %d
        // and %s marks. On the accelerator cost page, 20 * extraTicks * euPerTick is multiplied
        // out before the single division by 1000, so truncation happens only once. For example, 7
        // extra ticks at 512 EU give 71680, shown as 71k. The Fisher's packet count is its
        // per-catch EU divided by the LV voltage, again truncated. Icons are lambdas so each item
        // lookup waits until the icon is asked for.
        List<GuideContent.Page> pages = List.of(
            page("World Accelerator",
                 ("Speeds up what is around it, at a price. It has two modes; sneak-right-click swaps them, "
                  + "right-click shows what it is doing.\n\n"
                  + "Machines: every machine within its reach gets extra ticks (up to %d machines at once).\n"
                  + "Crops & blocks: it hands out extra random ticks, so crops, saplings and cactus grow faster.")
                 .formatted(32),
                 () -> MachineMultiblocks.ACCELERATOR_ITEMS.get(VoltageTier.LV).get()),
            page("Reach, speed and cost",
                 ("LV: %d block round it, %dx speed, %d EU per machine per extra tick.\n"
                  + "MV: %s. HV: %s. EV: %s.\n\n"
                  + "It is hungry: an EV one speeding up 20 machines wants over %dk EU a tick, far more than one "
                  + "cable brings, so it only speeds up as many as its power allows.")
                 .formatted(WorldAcceleratorBlockEntity.radius(VoltageTier.LV),
                            WorldAcceleratorBlockEntity.extraTicks(VoltageTier.LV) + 1,
                            WorldAcceleratorBlockEntity.euPerTick(VoltageTier.LV),
                            accelerator(VoltageTier.MV), accelerator(VoltageTier.HV), accelerator(VoltageTier.EV),
                            20 * WorldAcceleratorBlockEntity.extraTicks(VoltageTier.EV)
                                * WorldAcceleratorBlockEntity.euPerTick(VoltageTier.EV) / 1000),
                 () -> MachineMultiblocks.ACCELERATOR_ITEMS.get(VoltageTier.MV).get(),
                 () -> MachineMultiblocks.ACCELERATOR_ITEMS.get(VoltageTier.EV).get()),
            page("What it leaves alone",
                 "Multiblock controllers, other accelerators and anything that makes EU (generators, solar "
                 + "panels, dynamos) are never sped up. Nor are spawners.\n\n"
                 + "Server owners can switch accelerators off (worldAccelerator) or add more to the list "
                 + "(worldAcceleratorBlacklist) in serverconfig/belvatix-server.toml.",
                 () -> MachineMultiblocks.ACCELERATOR_ITEMS.get(VoltageTier.HV).get()),
            page("Fisher",
                 ("Sits over a pond (at least %d water sources in the 3 x 3 under it) and fishes: fish, and "
                  + "now and then junk, into its %d slots.\n\n"
                  + "LV: a catch every %d seconds, MV every %d, HV every %d. Each costs %d packets of its voltage.")
                 .formatted(5, 9,
                            seconds(HelperKind.FISHER, VoltageTier.LV), seconds(HelperKind.FISHER, VoltageTier.MV),
                            seconds(HelperKind.FISHER, VoltageTier.HV),
                            HelperKind.FISHER.euPerAction(VoltageTier.LV) / VoltageTier.LV.voltage),
                 () -> helper(HelperKind.FISHER, VoltageTier.LV)),
            page("Item Collector",
                 ("Pulls dropped items around it into its %d slots: LV within %d blocks, MV %d, HV %d. "
                  + "A quarter packet per stack.\n\n"
                  + "Put one under a mob farm or beside a Block Breaker's drop zone.")
                 .formatted(9, HelperKind.collectorRadius(VoltageTier.LV),
                            HelperKind.collectorRadius(VoltageTier.MV), HelperKind.collectorRadius(VoltageTier.HV)),
                 () -> helper(HelperKind.ITEM_COLLECTOR, VoltageTier.LV)),
            page("Block Breaker",
                 "Mines the block in front of it as if with a pickaxe (iron at LV, diamond above) and keeps the "
                 + "drops: LV every 2 seconds, MV 1, HV twice a second, 2 packets a block.\n\n"
                 + "Pair it with a Rock Breaker or a cobblestone generator. It never breaks chests, machines or "
                 + "anything unbreakable.",
                 () -> helper(HelperKind.BLOCK_BREAKER, VoltageTier.LV)),
            page("More hand tools",
                 "Made in every tool metal, like the hammer and wrench:\n"
                 + "Knife: slices melons, pumpkins and rubber plates (into rings) in the crafting grid.\n"
                 + "Rolling Pin: rolls one ingot of tin, lead, gold, silver or copper into a plate.\n"
                 + "Butchery Knife: mobs it kills drop more, as with Looting II.\n"
                 + "Plunger: right-click a machine or tank to empty its tanks; the fluid is lost.",
                 () -> MachineMultiblocks.EXTRA_TOOLS.get(ExtraToolKind.KNIFE).get(ToolHead.STEEL).get(),
                 () -> MachineMultiblocks.EXTRA_TOOLS.get(ExtraToolKind.PLUNGER).get(ToolHead.STEEL).get()),
            page("Field tools",
                 "Scythe: right-click a crop to harvest every ripe crop in the 3 x 3 round it and replant them.\n"
                 + "Plow: right-click dirt or grass to till a 3 x 3 patch.\n"
                 + "Universal Spade: digs like a shovel and prises covers off machines like a crowbar.\n\n"
                 + "LV and HV Jackhammers: break rock fast, the LV Jackhammer in a 1 x 2 strip (the block and "
                 + "the one below), the HV Jackhammer 3 x 1 across your view. Sneak to break one block.",
                 () -> MachineMultiblocks.EXTRA_TOOLS.get(ExtraToolKind.SCYTHE).get(ToolHead.STEEL).get(),
                 () -> MachineMultiblocks.LV_JACKHAMMER.get()),
            page("Monster Repellator",
                 ("While it has power, no hostile mob spawns naturally near it: LV within %d blocks, MV %d, HV "
                  + "%d, EV %d. It costs an eighth of a packet of its voltage every tick. "
                  + "Animals, spawners and spawn eggs are left alone.")
                 .formatted(MonsterRepellatorBlockEntity.radius(VoltageTier.LV),
                            MonsterRepellatorBlockEntity.radius(VoltageTier.MV),
                            MonsterRepellatorBlockEntity.radius(VoltageTier.HV),
                            MonsterRepellatorBlockEntity.radius(VoltageTier.EV)),
                 () -> MachineMultiblocks.REPELLATOR_ITEMS.get(VoltageTier.LV).get()),
            page("Weather Controller",
                 ("Charge it (MV), then right-click it with what the weather should be for the next ten "
                  + "minutes: a Sunflower for clear skies (%dk EU), a Water Bucket for rain (%dk EU; you get "
                  + "the bucket back) or Gunpowder for a thunderstorm (%dk EU). A storm is what Lightning Rods "
                  + "wait for.")
                 .formatted(WeatherControllerBlockEntity.Weather.CLEAR.eu / 1000,
                            WeatherControllerBlockEntity.Weather.RAIN.eu / 1000,
                            WeatherControllerBlockEntity.Weather.THUNDER.eu / 1000),
                 () -> MachineMultiblocks.WEATHER_CONTROLLER_ITEM.get()),
            page("Teleporter",
                 ("Sneak-right-click a block with a Destination Card to mark the spot on top of it (the "
                  + "dimension too). Right-click the Teleporter (HV) with the card to put it in, then right-click "
                  + "it with an empty hand to go; sneak-right-click takes the card back.\n\n"
                  + "A jump costs %dk EU plus %d EU a block, or %dM EU to another dimension. It refuses the void "
                  + "and spots with no solid floor, no room to stand, or fire, lava or magma.")
                 .formatted(10, 100, 1),
                 () -> MachineMultiblocks.TELEPORTER_ITEM.get(), () -> MachineMultiblocks.DESTINATION_CARD.get()),
            page("Lightning Rod",
                 ("Stack Steel Frames on top of it as a mast, open to the sky: the HV rod needs 4, the EV "
                  + "rod 6, the IV rod 8. In a thunderstorm it draws lightning to the mast (the taller, the "
                  + "more often) and stores each strike: 2M EU on HV, 8M on EV, 32M on IV.\n\n"
                  + "It sends that into cables at its voltage, %d amps at a time, from every side but the top. "
                  + "The bolts are only flashes; they start no fires.")
                 .formatted(4),
                 () -> MachineMultiblocks.LIGHTNING_ROD_ITEMS.get(VoltageTier.HV).get(),
                 () -> ModItems.STEEL_FRAME.get()),
            page("Prospector",
                 "Right-click to survey the chunks round you: a small map in chat, one coloured letter per ore "
                 + "vein, and a line for each vein (its ores, where its middle is and how deep) and each fluid "
                 + "deposit.\n\n"
                 + "The Prospector (LV) reaches 1 chunk each way, 2000 EU a scan. The Advanced Prospector (HV) "
                 + "reaches 4 chunks, shows meltdown fallout too, 20000 EU a scan.\n\n"
                 + "Everything it finds also goes on the Codex map (the Codex Map key, M by default). When you "
                 + "have finished with a vein or deposit, right-click its mark there and choose Mark as worked "
                 + "out: the mark turns grey and its name says (worked out). A later survey keeps the note; "
                 + "Mark as not worked out takes it off.",
                 () -> MachineMultiblocks.PROSPECTOR.get(), () -> MachineMultiblocks.ADVANCED_PROSPECTOR.get()),
            page("Central Monitor",
                 ("A wall of Monitor Screens, all facing the same way, from 1 x 1 up to %d x %d, run by a "
                  + "Monitor Controller: put the controller behind one of the wall's bottom corners, or make it "
                  + "a bottom corner itself. Break or add screens and the wall re-forms. It needs a little LV "
                  + "power (%d EU/t plus %d per screen).\n\n"
                  + "Right-click the wall for its controller: up to %d Monitor Link Cards, each one machine's "
                  + "panel (its status lines and bars), in slot order. Rename the controller in an anvil to "
                  + "title the wall.")
                 .formatted(6, 4, 2, 1, 16),
                 () -> MachineMultiblocks.MONITOR_CONTROLLER_ITEM.get(), () -> MachineMultiblocks.MONITOR_SCREEN_ITEM.get()),
            page("Monitor alarms",
                 "Each panel is green while its machine works, grey while it idles, orange when it needs "
                 + "attention (no power, paused, maintenance problems, overheating) and red when it has broken "
                 + "down or lost its link.\n\n"
                 + "Switch Alarm out on in the controller's screen and the controller gives a full redstone "
                 + "signal while any panel is orange or red: wire it to a bell or a lamp.",
                 () -> MachineMultiblocks.MONITOR_CONTROLLER_ITEM.get()),
            page("Getting the items out",
                 ("All three push what they hold out of their back, like the other machines, and hoppers or "
                  + "item pipes can pull from any side. When all %d slots are full they wait.")
                 .formatted(9),
                 () -> helper(HelperKind.ITEM_COLLECTOR, VoltageTier.MV)));
        // The chapter icon is the HV accelerator, looked up inside a lambda so the map is read
        // only when the icon is requested.
        return new GuideContent.Chapter(TITLE, () -> MachineMultiblocks.ACCELERATOR_ITEMS.get(VoltageTier.HV).get(), pages);
    }

    /**
     * Produces the "radius blocks, speed x, cost EU" fragment that fills one %s per tier on the
     * cost page. The tiers above LV show this short form, while LV gets its longer sentence in
     * chapter() from the same three calls.
     */
    private static String accelerator(VoltageTier tier) {
        // Speed is extraTicks + 1 because the extra ticks come on top of the ordinary one. For
        // example, 3 extra ticks read as 4x, and 0 extra ticks as 1x.
        return "%d blocks, %dx, %d EU".formatted(WorldAcceleratorBlockEntity.radius(tier),
                WorldAcceleratorBlockEntity.extraTicks(tier) + 1, WorldAcceleratorBlockEntity.euPerTick(tier));
    }

    /**
     * Converts a helper's action interval into whole seconds for the Fisher page, one tier at a
     * time.
     */
    private static int seconds(HelperKind kind, VoltageTier tier) {
        // The interval is taken as game ticks, 20 to a second. Integer division drops the
        // remainder, so 50 ticks show as 2 seconds, and anything under 20 shows as 0.
        return kind.interval(tier) / 20;
    }

    /**
     * Returns the item itself, not a supplier. Call sites wrap it in a lambda so the lookup still
     * waits until an icon is needed.
     */
    private static ItemLike helper(HelperKind kind, VoltageTier tier) {
        // Looks up the helper kind first, then the tier, then resolves that entry to the item.
        return MachineMultiblocks.HELPER_ITEMS.get(kind).get(tier).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              Supplier<? extends ItemLike>... icons) {
        // The arguments are reordered into TextPage's title, icons, text order. List.of keeps the
        // suppliers in call order and throws if one is null.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private constructor: only the static methods are meant to be used.
     */
    private HelpersChapter() {}
}
