/*
 * Supplies the guide's story text: a fixed title, a prologue page and one short opening passage
 * per chapter, kept in constants and an immutable map. GuideKeys.all reads TITLE, PROLOGUE and
 * fragment(title) for every chapter and files each under its own i18n key, so this English is both
 * the text the translation assets start from and what GuideKeys.localized falls back to when a key
 * is untranslated. The map is keyed by the chapter's raw English title, not by the slug GuideKeys
 * builds from it. Any title with no entry gets the shared torn-page line, so every chapter still
 * has some lore. The prologue is a text block whose closing quotes sit on its last line, so the
 * string has no trailing newline, and its common indentation is stripped by the language.
 */
package com.belvatix.client.guide;

import java.util.Map;

/**
 * Flavour prose, kept apart from the factual chapters so the instructions stay
 * readable and the story can be read or skipped independently.
 *
 * <p>The in-world authors are {@code the Ferrant}.
 */
public final class GuideLore {

    /**
     * Holds only constants and one static lookup, so no instance is ever needed; the private
     * constructor keeps it from being created.
     */
    private GuideLore() {
    }

    /** Shown in the index above the chapter list. */
    public static final String TITLE = "The Ferrant Codex";

    /** The opening page of the whole guide. */
    public static final String PROLOGUE =
            """
                    To whoever opens this after us:

                    We were the Ferrant. We built our first boiler out of bronze and our last machine out of starlight, and between the two we learned everything written here. The work is true. Every measure in these pages was paid for by someone's hands.

                    We did not write down why we stopped. Perhaps you will work it out. We left the doors open, so that you could.

                    Choose a chapter on the left. Our numbers still hold; the world has not changed its rules since we left.

                    If you have a recipe viewer (JEI), press R on an item to see how it is made, or U to see what it is for.""";

    /**
     * The opening line(s) of each chapter, keyed by chapter title. A chapter
     * without an entry gets {@link #MISSING}.
     */
    private static final Map<String, String> FRAGMENTS = Map.ofEntries(
            Map.entry("Getting Started",
                    "Every Ferrant child was given a hammer before a name. \"Strike true,\" "
                            + "the old smiths said, \"and the metal will remember you.\""),
            Map.entry("Early Game",
                    "Before the engines, there was the kiln. We baked the first bricks from the "
                            + "riverbank and burned the forests down to coke. We thought the trees "
                            + "would always grow back."),
            Map.entry("Steam Age",
                    "The first boiler was a miracle of bronze and fear. It sang when it worked "
                            + "and screamed when it didn't, and more than one of us learned the "
                            + "difference too late."),
            Map.entry("Fluids & Pipes",
                    "Water was our first servant. We taught it to climb, to turn wheels, to "
                            + "carry heat through a hundred halls. It never once forgave a "
                            + "leaking joint."),
            Map.entry("Automation",
                    "The elders feared the pipes would make us idle. Instead they freed our "
                            + "hands for harder work, and the harder work never ended."),
            Map.entry("Covers",
                    "A machine's face is a promise. We fitted each one with little doors and "
                            + "shutters so it would keep only the promises we asked of it."),
            Map.entry("Electricity",
                    "We called it the tamed lightning. It was never truly tame. Respect the "
                            + "voltage written on the wire, or it will write its own ending."),
            Map.entry("Machines",
                    "Every machine is a question asked of the world: what are you made of? "
                            + "Crush the ore, and the world answers in dust."),
            Map.entry("Ore Processing",
                    "Our miners said a vein gives everything twice to those with patience: once "
                            + "to the pick, and again to the wash, the sieve and the fire."),
            Map.entry("Chemistry",
                    "The alchemists were the first to wear masks. They mixed air and salt and "
                            + "stone into things that had no names, and then they named them."),
            Map.entry("Hatches",
                    "A great machine is a city. It needs gates for what comes in and gates for "
                            + "what goes out, and a watchman who knows the difference."),
            Map.entry("Blast Furnace",
                    "The blast furnace was the first thing we built that was hotter than our "
                            + "fear of it. Its heat opened the hard metals, and the hard metals "
                            + "opened everything else."),
            Map.entry("Large Multiblocks",
                    "We stopped building machines and started building halls that were machines. "
                            + "A turbine the size of a house hums a note you can feel in your "
                            + "teeth."),
            Map.entry("Oil",
                    "The black blood of the deep earth. It burned brighter than coal and "
                            + "poisoned slower, and so we told ourselves it did not poison at all."),
            Map.entry("Rubber & Plastics",
                    "The weeping trees gave us sap, and the sap gave us gloves, seals and "
                            + "insulation. Many a Ferrant owes their life to a strip of rubber on "
                            + "a wire."),
            Map.entry("Assembly Line",
                    "When a single part needed a hundred steps, we laid the hundred steps end "
                            + "to end and let the line remember them for us."),
            Map.entry("Cleanroom & Assembly Line",
                    "The finest circuits could not bear a speck of dust. We built rooms cleaner "
                            + "than any temple, and prayed in them far more often."),
            Map.entry("IV and Fusion",
                    "We lit a small sun inside a ring of steel and called it progress. The "
                            + "elders called it the Last Light. We did not listen to the elders."),
            Map.entry("LuV, ZPM and UV",
                    "Beyond the Last Light the numbers grew so large that we stopped writing "
                            + "them in words. This part of the Codex is written in a hurried hand."),
            Map.entry("Pollution",
                    "The sky over the old foundries turned the colour of a bruise. The leaves "
                            + "fell in summer. We measured it carefully, and we kept on building."),
            Map.entry("Tools & Upgrades",
                    "A tool is a promise between the maker and the hand. Keep them sharp: a "
                            + "file gives the edge back, but every stroke takes a little of the "
                            + "tool with it, and one day there is nothing left to sharpen. Never "
                            + "lend a wrench you are not ready to lose."),
            Map.entry("Electric Gear",
                    "In the late years we wore our machines. Suits that drank lightning and "
                            + "turned blows aside. They did not turn aside what came at the end."),
            Map.entry("Factory Multiblocks",
                    "One machine, then ten, then a hundred sharing one heart. We called the "
                            + "great arrays foundry-choirs, for they worked in unison."),
            Map.entry("Storage & Logistics",
                    "We stored so much and moved so fast that no Ferrant could hold the whole "
                            + "of it in their mind. The vaults are still full. Nobody came back "
                            + "for them."),
            Map.entry("Power Generation",
                    "Sun, wind, fire and water: we took from all of them, and none of them "
                            + "ever sent a bill. Only the fuel ran out."),
            Map.entry("Settings & Shortcuts",
                    "Every great work kept a ledger of its own rules. Some of them could be "
                            + "bent by the overseers. Not all. At the back of every Codex we "
                            + "kept another ledger, of firsts: the first boiler lit, the first "
                            + "coil wound, the first boots on the grey plain, each ticked off "
                            + "in a different hand."),
            Map.entry("Crafting Parts",
                    "The smallest parts are the proudest. A single circuit carried the work of a "
                            + "hundred clerks, and it never once asked for bread."),
            Map.entry("Safety Checklist",
                    "Read this page twice. Every rule on it was written after a funeral."),
            Map.entry("Industrial Machines",
                    "In the age of great industry we built machines that did in an hour what a "
                            + "guild did in a season. The guilds did not survive the season."),
            Map.entry("Machines II",
                    "Every generation added machines to the Codex, and few ever took one out: a "
                            + "ring that threw the lightest gas at lithium until it gave up fuel "
                            + "for the small sun, a hall that sang a whole ore apart in one charge "
                            + "of acid. The book grew heavier; so did we."),
            Map.entry("Power & Logistics",
                    "Power is a river. Dam it badly and it floods; channel it well and it "
                            + "carries a nation."),
            Map.entry("Big Power",
                    "At the end we built generators that could light a continent. Rings of "
                            + "mirrors on the hills boiled salt with the noon sun, and towers of "
                            + "coils threw power through the air to any machine that stood near "
                            + "them, no wire at all. We never asked what would happen if they "
                            + "all stopped at once."),
            Map.entry("Conduits & Field Machines",
                    "Our engineers bundled a dozen lines into one channel, each minding its own "
                            + "business. It was the most orderly thing we ever made."),
            Map.entry("Heavy Industry",
                    "The heavy works ran day and night for three generations. The ground still "
                            + "shakes faintly where they stood, as if it has not noticed they are "
                            + "gone."),
            Map.entry("Hazards",
                    "The green sickness came first to the miners of the bright stone, then to "
                            + "the smelters of the hot metal. After that, no Ferrant touched "
                            + "either without the yellow suit."),
            Map.entry("Cells & More Covers",
                    "A cell of tin and glass holds a bucket's worth and weighs almost nothing. "
                            + "Our couriers carried rivers in their satchels."),
            Map.entry("Ultra High Voltage",
                    "The last tier we reached, and we reached it on the last world. Our finest "
                            + "smiths forged the violet metal from its heavy stone inside a star's "
                            + "breath, and sent it home down the long road, and our wires stopped "
                            + "losing anything at all. We should have stopped there too."),
            Map.entry("Sterile Cleanroom & Neural Circuits",
                    "In the end our machines could not think fast enough, so we taught living "
                            + "flesh to think for them. The tissue grew in sealed rooms under "
                            + "violet lamps. Some of the scribes swore it dreamed."),
            Map.entry("Rockets",
                    "We built them to leave. Most of what we sent up came back down; what did "
                            + "not, we stopped counting. The Moon kept our footprints better than "
                            + "we kept our promises."),
            Map.entry("Precision Assembly",
                    "At the last our fitters worked to tolerances no eye could see. They built "
                            + "a room that built what they could not, and it was never wrong. They "
                            + "trusted it more than one another, which in the end was fair."),
            Map.entry("Crop Breeding",
                    "Our gardeners crossed wheat with potato until the roots came up heavy with "
                            + "iron. The old farmers called it witchcraft; the smelters called it "
                            + "Tuesday. Nobody asked the wheat."),
            Map.entry("Computation & Research",
                    "When the designs grew too deep for any one mind, we built halls of "
                            + "thinking stone and fed them light instead of words. The scribes "
                            + "no longer copied the Codex; they asked the halls, and the halls "
                            + "answered. We kept the cards as a courtesy to the old ways."),
            Map.entry("Nuclear Fission",
                    "Before the small sun, we split the heavy stone. It gave heat without fire "
                            + "and asked only water in return, and for a while that seemed a fair "
                            + "bargain. Our founders called it the lamp that lights the road; they "
                            + "meant the road to the Last Light. One valley still keeps no birds."),
            Map.entry("Accelerators & Helpers",
                    "Our clockmakers learned to hurry time inside a small room. The wheat "
                            + "grew in a week, the furnaces ran hot as noon at midnight. Then "
                            + "they tried it on a clock, and it never agreed with any other "
                            + "clock again."),
            Map.entry("Techy Index",
                    "The archivists kept a card for every thing a Ferrant hand had ever made, and "
                            + "on its back, every thing that could be made from it. The drawers "
                            + "filled a hall. Nobody could find anything until someone thought to sort "
                            + "them."),
            Map.entry("Machine Parts",
                    "A machine is only as honest as its smallest piston. Our apprentices spent "
                            + "their first year making nothing but pumps, and their second year "
                            + "making nothing but better pumps."),
            Map.entry("World & Ores",
                    "Our surveyors mapped every rock body and vein beneath the land. Their "
                            + "maps are gone, but the stone remembers where it was broken open, "
                            + "and the loose stones on the surface still tell what lies under "
                            + "them. Crack one and it gives you a piece of the vein below."),
            Map.entry("Ruins & Deep Veins",
                    "Where we dug deepest, the stone gave back more than we took. We left drills "
                            + "standing over those places and outposts along the roads to them. If "
                            + "you find our doors open, that was not haste. On the old roads an open "
                            + "door meant: someone means to come back, and until then, whoever needs "
                            + "this place may use it."),
            Map.entry("Building Blocks",
                    "Our roads were black and smooth, and our halls were lit in every colour the "
                            + "dyers knew. The engine rooms we walled in stone laced with steel; "
                            + "when an engine died, it died alone."),
            Map.entry("Chemical Hazards",
                    "The yellow suit kept out the green sickness, but not the fumes. The "
                            + "alchemists of the acid vats wore masks of rubber and charcoal, and "
                            + "the ones who would not are remembered by the others, briefly."),
            Map.entry("Rare Elements and Polymers",
                    "Nothing was waste to the refiners. They boiled the slimes and leached the "
                            + "tailings until the dregs gave up metals with no ore of their own, "
                            + "and from the black oil they spun cloth that turned a blade. We "
                            + "grew rich on what others threw away."),
            Map.entry("Advanced Reactors",
                    "After the valley without birds, our reactor-wrights swore a new oath: no "
                            + "core would ever again be hotter than it chose to be. They sealed "
                            + "the fuel in stone pebbles and dissolved it in burning salt, and "
                            + "taught both to slow themselves when they ran hot. The oath held. "
                            + "It was the only one that did."),
            Map.entry("Orbit & Beyond",
                    "At the height of it we hung a house in the sky and ran a cable up to it, "
                            + "and the far worlds came down that cable by the cartload. Nobody at "
                            + "home had to go any more. That was the trouble: nobody at home went."),
            Map.entry("Purity and Yield",
                    "Our last chip-makers were never happy with water. They filtered it, burned "
                            + "it with lightning and light, and scrubbed it until nothing was left "
                            + "in it but itself. The ore-men were the same with stone, beating it "
                            + "to flour and floating the metal off on oil. Near the end we even "
                            + "learned to bend the neutrons, and made one metal of another; at the "
                            + "very end, a tower that made any element from its pattern and a pool "
                            + "of formless matter. Enough was never a word we used."),
            Map.entry("Drones & Remote Work",
                    "Late in our days the fitters stopped walking the halls. Little brass wasps "
                            + "flew the rounds for them, tightening what had loosened and taping "
                            + "what had split, and a fitter could shut down a furnace from three "
                            + "valleys away. We called it freedom. The furnaces called it "
                            + "neglect, in their way, and were not wrong."),
            Map.entry("Bio Vats",
                    "The oldest workers we ever hired were too small to see. They brewed our "
                            + "spirits and our marsh gas and fed our fields, and asked for "
                            + "nothing but warm broth and a little sugar. The green scum of the "
                            + "tanks outlived every machine that housed it; some of it may be "
                            + "growing still."),
            Map.entry("Carbon, Light and Actinides",
                    "Our last chemists worked at the scale of single atoms. They laid carbon "
                            + "down one atom thick and rolled it into threads stronger than any "
                            + "steel, drew circuits with light too short for any eye, and sifted "
                            + "the ash of the reactors for metals that had never existed before "
                            + "we burned the heavy stone. They said nothing was ever finished, "
                            + "only paused."),
            Map.entry("Megastructures",
                    "In the last years we stopped building machines and started building "
                            + "weather. We hung mirrors round the sun until it cast our shadow, "
                            + "as the keepers of the sun's doorstep had once dreamed, and kept "
                            + "the opposite of matter in bottles of nothing. One of those bottles "
                            + "is still sealed. We drew a press that would crush stone until it "
                            + "forgot it was stone, but we never had the power to run it. We "
                            + "were careful to the end; it was the only thing we never lost."),
            Map.entry("The Frontier",
                    "Some of us went anyway. The worlds the old charts skipped gave us the metal "
                            + "for each ship to the next, and the last of them lay far past Pluto. "
                            + "What we learned out there, we wrote down out there, and nowhere "
                            + "else. Go and read it."),
            Map.entry("Handy Kit",
                    "Every Ferrant workshop kept a drawer of small things: a lens for the ore, a "
                            + "gauge for the boiler, a board for the foreman's notes, a rack of "
                            + "hides drying by the door. The great engines were remembered. The "
                            + "drawer was used every day."),
            Map.entry("Hearth and Field",
                    "Before the first boiler every Ferrant camp kept a fire, and a child to work "
                            + "its bellows. We tapped the weeping trees into cups, kept bees in "
                            + "baskets of straw, sank traps in the river and set pans of sea "
                            + "water in the sun. None of it was clever. All of it was still "
                            + "being done, the old ones said, the day the last engine went quiet."),
            Map.entry("Signals from Afar",
                    "The last foremen carried their works in a pocket. A slate of little lamps "
                            + "told them which furnace idled and which had run dry, and a word "
                            + "sent through the air could stop a line two valleys off. Private "
                            + "words, mostly: the guilds had long since learned to listen in."),
            Map.entry("Finishing Works",
                    "The great works made the metal; the small shops made it fit to use. They "
                            + "roasted the stinking ores until the sulfur fled, dried the hides "
                            + "and the clay, dressed the quarry stone into bricks and soaked the "
                            + "timbers black against the rot. One of the last of them caught "
                            + "lightning in a jar and fed the fields on the air itself."),
            Map.entry("Lanthanide Separation",
                    "The dull brown ore of the deep seams held fifteen metals that were one "
                            + "metal to every eye and every test. Our separators cooked it in "
                            + "acid, drowned it, shook it with oil a thousand times over and let "
                            + "it settle, and at the end of a season held out a thimble of pale "
                            + "dust and gave it a name. The best magnets we ever wound, and the "
                            + "lamps of our last screens, began in that thimble."),
            Map.entry("The Toolkit",
                    "A Ferrant fitter was known by the roll of tools at their hip, and a good "
                            + "one could name every blade in it blindfold. Late on, the rolls "
                            + "grew batteries and the blades grew light, and the fitters stopped "
                            + "carrying chargers because the harness on their backs fed "
                            + "everything they held. They still kept one small folding knife each, "
                            + "and would not say why."),
            Map.entry("Biotech",
                    "Late in the age of engines the Ferrant stopped building some of their machines "
                            + "and began to grow them. The growers worked in white rooms under blue "
                            + "lamps, streaking dishes of seaweed jelly with a pinch of forest floor "
                            + "and waiting to see what lived. They taught yeast to dream of nerves, "
                            + "and it obliged, for a while, before it forgot and was only yeast "
                            + "again. The growers said that was the most honest thing any of their "
                            + "creations ever did."),
            Map.entry("Finer Covers",
                    "An old fitter could read a machine by the plates bolted to its sides. "
                            + "One counted the ingots in the bin and rang a bell at a gross; one "
                            + "bled the waste steam off above the red line and not a breath below "
                            + "it; one drank the sun on the roof and asked nothing of the mains. "
                            + "Small iron, the fitters said, and it did the thinking the foremen "
                            + "had no time for."));

    /**
     * The fallback fragment() returns for any title FRAGMENTS lacks. Because of it a new chapter
     * added to GuideContent without a matching entry still yields a lore string, and GuideKeys.all
     * still writes a lore key for it, instead of a null value. The text is identical for every
     * such chapter, so spotting it in the guide is the sign that a title here and a chapter title
     * differ.
     */
    private static final String MISSING =
            "The top of this page is torn away. Only a few words remain: "
                    + "\"...and so we...\"";

    /** The chapter's opening line(s) from the codex, or a terse torn-page line where it has none. */
    public static String fragment(String chapterTitle) {
        // An exact, case-sensitive match on the title string. For example, fragment("Hearth and
        // Field") returns the passage about the camp fire and bellows, while fragment("hearth and
        // field") or a title with an extra space returns MISSING. Renaming a chapter therefore
        // needs the same rename in FRAGMENTS. Map.ofEntries also rejects duplicate keys when the
        // class loads, so two entries with the same title would fail at startup rather than one
        // silently winning.
        return FRAGMENTS.getOrDefault(chapterTitle, MISSING);
    }
}
