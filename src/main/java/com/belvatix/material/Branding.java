package com.belvatix.material;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * Renames GregTech-derived vocabulary in display text to this mod's own terms
 * and re-letters the higher voltage tiers.
 *
 * <p>
 * Matching is whole-word and case-insensitive; an all-lowercase match gets a
 * lowercase replacement, plural matches of optional-plural keys get a plural
 * replacement, and neighbouring "a"/"an" articles are adjusted.
 */
public final class Branding {

    /**
     * Insertion order is match priority, so this must stay a LinkedHashMap. It is declared above
     * the static block because the block fills it during class initialization; declared below,
     * term() would find it null.
     */
    private static final Map<String, String> TERMS = new LinkedHashMap<>();

    /**
     * Putting a key again replaces its value but keeps the key's first position.
     */
    private static void term(String from, String to) {
        TERMS.put(from, to);
    }

    /*
     * Keys are regexes. In the combined pattern and in replacementFor the first
     * listed key that matches wins, so the order of the entries matters.
     */
    static {
        // energy storage
        term("Lapotronic Energy Storage", "Lattice Capacitor Bank");
        term("Lapotron Crystal", "Lattice Crystal");
        term("Lapotronic", "Lattice");
        term("Lapotron", "Lattice");

        // late-game materials
        term("Naquadria", "Hyperveltrium");
        term("Naquadah", "Veltrium");
        term("Neutronium", "Degenerate Matter");
        // Must precede the bare "UU". Both match at the same start, and with "UU" first "UU
        // Matter" would become "Base Matter Matter".
        term("UU[- ]Matter", "Base Matter");
        term("UU", "Base Matter");

        term("Mass Fabricator", "Matter Condenser");

        // The replacement is lowercase, so a capitalised "Nanosuit" also becomes "nano armour".
        term("Nanosuit", "nano armour");
        term("Red Alloy", "Redcopper");
        term("Redstone Alloy", "Redcopper");

        // Both must precede "Scrap" further down, or "Scrap Box" would match as "Scrap" and become
        // "Salvage Box".
        term("Scrap Boxes", "Salvage Crates");
        term("Scrap Box", "Salvage Crate");
        // Nano and Quantum armour pieces, singular and plural
        for (String piece : new String[]{"Helmet", "Chestplate", "Leggings", "Boots", "Armou?r", "Suits?",
                "Pieces?"}) {
            // Strips the regex from the piece: "Armou?r" gives "Armour", "Suits?" gives "Suit" and
            // "Pieces?" gives "Piece". A plural match such as "Nano Suits" is re-pluralised by
            // clean to "Carbonweave Suits".
            String plain = piece.replace("Armou?r", "Armour").replace("s?", "");
            term("Nano " + piece, "Carbonweave " + plain);
            term("Quantum " + piece, "Aegis " + plain);
        }
        term("Nano and Quantum", "Carbonweave and Aegis");
        term("Nano or Quantum", "Carbonweave or Aegis");

        term("Kanthal", "Ferrochrome");
        term("Tungstensteel", "Tungsten Steel");

        term("Energy Orb", "Dense Energy Cell");
        term("Energy Cluster", "Energy Cell Array");
        // circuits and processors
        term("Programmed Circuits?", "Configuration Chip");
        term("Data Sticks?", "Data Card");
        term("Data Orbs?", "Pattern Crystal");
        term("Ultimate Circuit", "Supreme Circuit");
        term("Superconductor Circuit", "Paragon Circuit");
        term("Infinite Circuit", "Apex Circuit");
        term("Integrated Processor", "Logic Processor");
        term("Nano Processor", "Nanoscale Processor");
        term("Nano CPU", "Nanoscale CPU");
        term("Quantum Processor", "Qubit Processor");
        term("QBit", "Qubit");
        term("Crystal Processor", "Crystalline Processor");
        term("Crystal CPU", "Crystalline CPU");

        // casing adjectives
        term("Robust", "Hardened");
        term("Stable Titanium", "Braced Titanium");
        term("Frost[- ]Proof", "Cryogenic");
        term("Heat[- ]Proof", "Refractory");
        term("Solid Steel", "Plated Steel");

        // multiblock machines
        term("Pyrolyse Oven", "Pyrolysis Kiln");
        term("Processing Array", "Machine Array");
        term("Multi Smelter", "Multi-Hearth Furnace");
        term("Active Transformer", "Power Switching Station");
        term("Void Miner", "Abyssal Drill");
        term("Electric Blast Furnace", "Electric Blast Smelter");
        term("Implosion Compressor", "Detonation Compressor");
        term("Implosion Compressing", "Detonation Compressing");
        term("Vacuum Freezer", "Vacuum Chiller");

        term("Rotor Holders?", "Rotor Mount");

        // storage
        term("Super Chest", "Bulk Storage Chest");
        term("Quantum Chest", "Deep Storage Chest");
        term("Super Tank", "Bulk Storage Tank");
        term("Quantum Tank", "Deep Storage Tank");
        term("Fluid Regulator", "Flow Regulator");
        term("Battery Buffer", "Battery Bank");
        term("Hi-Amp", "High-Current");

        // multiblock part names, plurals
        term("Dynamo Hatches", "Power Output Ports");
        term("Energy Hatches", "Power Input Ports");
        term("Muffler Hatches", "Exhaust Ports");
        term("Input Buses", "Item Input Ports");
        term("Output Buses", "Item Output Ports");
        // Needed even though "Input Hatches" is listed. Without it "Fluid Input Hatches" would
        // match only from "Input" and become "Fluid Fluid Input Ports".
        term("Fluid Input Hatches", "Fluid Input Ports");
        term("Fluid Output Hatches", "Fluid Output Ports");
        term("Fluid Input Hatch", "Fluid Input Port");
        term("Fluid Output Hatch", "Fluid Output Port");
        term("Input Hatches", "Fluid Input Ports");
        term("Output Hatches", "Fluid Output Ports");
        term("Battery Buffers", "Battery Banks");
        term("Fluid Regulators", "Flow Regulators");
        term("Energy Orbs", "Dense Energy Cells");
        term("Processing Arrays", "Machine Arrays");
        term("Multi Smelters", "Multi-Hearth Furnaces");
        term("Implosion Compressors", "Detonation Compressors");
        term("Vacuum Freezers", "Vacuum Chillers");
        term("Electric Blast Furnaces", "Electric Blast Smelters");
        term("Lapotron Crystals", "Lattice Crystals");
        // multiblock part names, singulars
        term("Dynamo Hatch", "Power Output Port");
        term("Energy Hatch", "Power Input Port");
        term("Muffler Hatch", "Exhaust Port");
        term("Input Bus", "Item Input Port");
        term("Output Bus", "Item Output Port");
        term("Input Hatch", "Fluid Input Port");
        term("Output Hatch", "Fluid Output Port");
        // the highest voltage tiers
        term("Ultra Excessive Voltage", "Stellar Voltage");
        term("Ultra Immense Voltage", "Nova Voltage");
        term("Ultra Extreme Voltage", "Quasar Voltage");
        term("Overpowered Voltage", "Cosmic Voltage");
        // These new abbreviations are also in TIER_ARTICLE, which sets "a" or "an" before them.
        term("UEV", "SV");
        term("UIV", "NV");
        term("UXV", "QV");
        term("OpV", "CV");

        // single-block and multiblock machines
        term("High Pressure Steam Macerators?", "High Pressure Steam Crushing Mill");
        term("Steam Macerators?", "Steam Crushing Mill");
        // An optional-"s" key gives a singular replacement that clean pluralises, so "Macerators"
        // becomes "Crushing Mills".
        term("Macerators?", "Crushing Mill");
        // Each inflection needs its own key, because "Macerate" can't match inside "Macerates"
        // across the word boundary.
        term("Macerating", "Crushing");
        term("Macerated", "Crushed");
        term("Macerates", "Crushes");
        term("Macerate", "Crush");
        term("Thermal Centrifuges?", "Roasting Centrifuge");
        term("Monster Repellators?", "Monster Ward");
        term("World Accelerators?", "Time Dilator");
        term("Super Buffers?", "Bulk Buffer");
        term("Tesla Towers?", "Broadcast Pylon");
        term("Primitive Blast Furnaces?", "Firebrick Bloomery");
        term("Primitive Blasting", "Bloomery Smelting");
        term("Primitive Water Pumps?", "Brick Well Pump");
        term("Alloy Blast Smelters?", "Alloy Foundry");
        term("Alloy Blast Smelting", "Alloy Founding");
        // Whole-word only, so "Megawatt" is left alone.
        term("Mega", "Grand");
        term("Component Assembly Lines?", "Parts Fabrication Line");
        term("Component Casing", "Fabrication Line Casing");
        term("Circuit Assembly Lines?", "Circuit Printing Line");
        term("Industrial Fishing Ponds?", "Fish Hatchery");
        term("Industrial Cutting Factory", "Cutting Works");
        term("Industrial Wire Factory", "Wire-Drawing Works");
        term("Industrial Washing Plants?", "Flotation Washery");
        term("Industrial Coke Ovens?", "Coke Battery");

        // generators
        term("Extreme Combustion Engines?", "Turbocharged Combustion Engine");
        term("Semi-Fluid Burners?", "Heavy-Oil Burner");
        term("Thermal Boilers?", "Magma Boiler");
        term("Lava Filters?", "Lava Strainer");
        term("Drone Centres?", "Drone Hangar");
        term("Plasma Forges?", "Stellar Crucible");
        // Must precede "Spacetime", which would otherwise match first and turn "Spacetime Ingot"
        // into "Fold Ingot".
        term("Spacetime Ingots?", "Foldsteel Ingot");
        term("Spacetime", "Fold");
        term("Matter Manipulators?", "Matter Shaper");

        term("Energy Infusers?", "Induction Charger");

        // farming
        term("Crop Sticks", "Crop Stakes");
        term("Seed Analy[sz]ers?", "Seed Assayer");
        // rockets by tier number: "Tier 3 Rocket" becomes "Rocket Mk III"
        String[] marks = {"I", "II", "III", "IV", "V", "VI"};
        for (int i = 1; i <= 6; i++) {
            // Raising the bound needs more entries in marks, or marks[i - 1] runs out of range.
            term("Tier " + i + " Rockets?", "Rocket Mk " + marks[i - 1]);
        }

        // environment tools
        term("Oxygen Distributors?", "Air Bubble Projector");
        term("Gravity Chestplates?", "Gravitic Harness");

        term("Mining Lasers?", "Mining Beam");
        term("Sticky Resin", "Raw Latex");
        // Covers "Treetap" and "Tree tap", and their plurals.
        term("Tree ?taps?", "Sap Spile");
        term("Battery Alloy", "Antimonial Lead");

        // circuit grades
        term("Good Circuits?", "Sound Circuit");
        term("Elite Circuits?", "Superior Circuit");
        term("Master Circuits?", "Premier Circuit");
        // gem grades
        term("Chipped", "Rough");
        term("Flawless", "Clear");
        term("Flawed", "Cloudy");
        term("Exquisite", "Brilliant");
        term("Nonuple", "Nine-Core");
        term("Quadruple", "Four-Core");
        term("Highly Advanced System-on-Chip", "Stacked System-on-Chip");
        term("Highly Advanced SoC", "Stacked SoC");
        term("Engraved Crystal Chips?", "Etched Crystal Die");
        term("Raw Crystal Chips?", "Uncut Crystal Die");
        term("Crystal Chips?", "Crystal Die");
        // laser hatches, before the generic hatch names
        term("Laser Source Hatch(?:es)?", "Beam Emitter Port");
        term("Laser Target Hatch(?:es)?", "Beam Receiver Port");
        // any hatch not matched above
        term("Hatches", "Ports");
        // A match that starts earlier in the text wins, so "Dynamo Hatch" never becomes "Dynamo
        // Port". This key catches any other hatch, e.g. "Steam Hatch" becomes "Steam Port".
        term("Hatch", "Port");

        // machinery
        term("Scrap", "Salvage");
        term("Replicators?", "Matter Printer");
        term("Extruder Shapes?", "Extrusion Die");
        // a bare cutter, but not a Wire Cutter or Beam Cutter
        term("(?<!Wire |Beam )Cutters?", "Cutting Machine");
        term("Centrifuged", "Refined");

        // Impure/Pure only when followed by a "... Dust" name
        term("Impure(?= [A-Za-z-]+(?: [A-Za-z-]+)* Dust)", "Unwashed");
        // The word boundary keeps "Pure" from matching inside "Impure".
        term("Pure(?= [A-Za-z-]+(?: [A-Za-z-]+)* Dust)", "Washed");

        // tiers and energy units
        term("LuV", "AV");
        term("ZPM", "FV");
        // "EU" can't match inside "kEU", because there is no word boundary between "k" and "E".
        // Without these two keys the prefixed units would stay unchanged.
        term("kEU", "kFU");
        term("MEU", "MFU");

        // For example, "512 EU/t" becomes "512 FU/t", since "/" gives a word boundary.
        term("EU", "FU");

        // one whole-word, case-insensitive alternation of every key, in order
        StringBuilder regex = new StringBuilder();
        for (String key : TERMS.keySet()) {
            if (!regex.isEmpty()) {
                regex.append('|');
            }
            // Each key gets its own group, so any alternation or lookaround inside it stays with
            // that key.
            regex.append("(?:").append(key).append(')');
        }
        // At each position the alternatives are tried left to right, so the earliest listed key
        // matching there wins. A match starting earlier in the text still beats any later start.
        // CASE_INSENSITIVE lets lowercase text match as well.
        ALL = Pattern.compile("\\b(?:" + regex + ")\\b", Pattern.CASE_INSENSITIVE);
    }

    private static final Pattern ALL;

    /**
     * Holds the lowercased replacements in TERMS order, built on first use. formerNames pairs them
     * with entries by index, which holds because TERMS is never changed after the static block.
     */
    private static String @Nullable [] termsLower;

    /**
     * Group 1 keeps the article's capital, and the lookahead leaves the abbreviation in place.
     * Only a lowercase "n" is matched.
     */
    private static final Pattern TIER_ARTICLE = Pattern
            .compile("\\b([Aa])n? (?=(?:ULV|LV|MV|HV|EV|IV|AV|FV|UV|UHV|SV|NV|QV|CV|FU)\\b)");

    /**
     * The word with "an " in front if it starts with a vowel letter, otherwise
     * with "a ".
     */
    public static String withArticle(String word) {
        // Goes by letter, not by sound: "ingot" gives "an ingot". An empty word gives "a ".
        return (word.isEmpty() || "aeiouAEIOU".indexOf(word.charAt(0)) < 0 ? "a " : "an ") + word;
    }

    /**
     * The old names, lowercase and each preceded by a space, of every term whose
     * replacement appears word-bounded in the shown name (a trailing "s" is
     * allowed). Old names that aren't plain words are left out.
     */
    public static String formerNames(String shown) {
        String lower = shown.toLowerCase(Locale.ROOT);
        var out = new StringBuilder();
        if (termsLower == null) {
            termsLower = TERMS.values().stream().map(s -> s.toLowerCase(Locale.ROOT)).toArray(String[]::new);
        }
        int t = 0;
        for (var entry : TERMS.entrySet()) {
            String now = termsLower[t++];
            // An empty replacement is skipped, because indexOf would find it at 0 in every name.
            // Only the first occurrence is tested.
            int at = now.isEmpty() ? -1 : lower.indexOf(now);
            // must start at a word boundary and end at one or before an "s"
            if (at < 0 || at > 0 && Character.isLetterOrDigit(lower.charAt(at - 1))
                    || at + now.length() < lower.length()
                            && Character.isLetterOrDigit(lower.charAt(at + now.length()))
                            && lower.charAt(at + now.length()) != 's') {
                continue;
            }
            // Each regex is reduced to one spelling: "Seed Analy[sz]ers?" gives "Seed Analyzer",
            // "Tree ?taps?" gives "Tree tap" and "Laser Source Hatch(?:es)?" gives "Laser Source
            // Hatch".
            String old = bare(entry.getKey()).replace("(?:es)?", "").replace("s?", "").replace("[sz]", "z")
                    .replace(" ?", " ");
            // only keys that reduce to plain words
            if (old.matches("[A-Za-z0-9 '-]+")) {
                // Several keys sharing one replacement each add their old name, e.g. " red alloy
                // redstone alloy".
                out.append(' ').append(old.toLowerCase(Locale.ROOT));
            }
        }
        return out.toString();
    }

    /**
     * Rewrite a name's GregTech vocabulary. Null and empty text are returned
     * unchanged.
     */
    public static String clean(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        Matcher m = ALL.matcher(text);
        var out = new StringBuilder();
        while (m.find()) {
            String found = m.group();
            String replacement = replacementFor(found);
            // a plural match of an optional-plural key gets a plural replacement
            boolean suffixed = found.length() > 1 && found.endsWith("s")
                    && (!replacement.endsWith("s") || replacement.endsWith("ss"))
                    && !TERMS.containsKey(found) && pluralPattern(found);
            if (suffixed) {
                replacement = pluralOf(replacement);
            }
            // Only an all-lowercase match is lowercased, e.g. "macerator" to "crushing mill". Any
            // other casing keeps the replacement as written.
            if (found.equals(found.toLowerCase(Locale.ROOT))) {
                replacement = replacement.toLowerCase(Locale.ROOT);
            }
            // The empty replacement copies just the text before the match, so "$" or "\" in a
            // replacement is never read as a group reference. fixArticle needs that text in out
            // before the replacement is appended.
            m.appendReplacement(out, "");
            fixArticle(out, replacement);
            out.append(replacement);
        }
        m.appendTail(out);
        // Runs over the finished text, so an article before an unchanged tier is set too, e.g. "a
        // MV" becomes "an MV".
        return tierArticles(out.toString());
    }

    /** English plural: "-ss" takes "es", consonant-then-"y" takes "ies", else "s". */
    private static String pluralOf(String name) {
        if (name.endsWith("ss")) {
            return name + "es";
        }
        // "Fish Hatchery" gives "Fish Hatcheries". A vowel before the "y" keeps a plain "s". Only
        // lowercase vowels are checked.
        if (name.endsWith("y") && name.length() > 1 && "aeiou".indexOf(name.charAt(name.length() - 2)) < 0) {
            return name.substring(0, name.length() - 1) + "ies";
        }
        return name + "s";
    }

    /**
     * Fix "a"/"an" before a tier abbreviation or "FU" by how its first letter
     * is spoken: "an MV", "an FU", "a UV".
     */
    private static String tierArticles(String text) {
        Matcher m = TIER_ARTICLE.matcher(text);
        var out = new StringBuilder();
        while (m.find()) {
            // m.end() is the abbreviation's first letter, which the lookahead guarantees is there.
            // The listed letters are those whose spoken names start with a vowel sound.
            boolean an = "AEFHILMNORSX".indexOf(text.charAt(m.end())) >= 0;
            m.appendReplacement(out, m.group(1) + (an ? "n " : " "));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Make an "a" or "an" at the end of the output agree with the word about to
     * follow it.
     */
    private static void fixArticle(StringBuilder out, String next) {
        if (next.isEmpty()) {
            return;
        }
        // an all-caps word is read letter by letter
        String firstWord = next.split(" ", 2)[0];
        // For example, "Abyssal Drill" turns a preceding "a" into "an". The all-caps "FV" counts
        // as spelled, so "a ZPM" becomes "an FV".
        boolean spelled = firstWord.length() > 1 && firstWord.equals(firstWord.toUpperCase(Locale.ROOT));
        boolean vowel = spelled ? "AEFHILMNORSX".indexOf(firstWord.charAt(0)) >= 0
                : "aeiouAEIOU".indexOf(next.charAt(0)) >= 0;
        // n is taken before any edit. In "an " the "n" is at n - 2 and the space at n - 1.
        int n = out.length();
        if (!vowel && endsWithWord(out, "an ")) {
            out.deleteCharAt(n - 2); // drop the n
        } else if (vowel && endsWithWord(out, "a ")) {
            out.insert(n - 1, 'n'); // -> "an "
        }
    }

    private static boolean endsWithWord(StringBuilder out, String word) {
        int start = out.length() - word.length();
        if (start < 0 || !out.substring(start).equalsIgnoreCase(word)) {
            return false;
        }
        // The article must be a whole word: the "a " ending "extra " doesn't count, because "r"
        // precedes it. The comparison ignores case, so "A " and "An " count and keep their
        // capital.
        return start == 0 || !Character.isLetterOrDigit(out.charAt(start - 1));
    }

    private static String replacementFor(String found) {
        for (var entry : TERMS.entrySet()) {
            Pattern p = Pattern.compile(bare(entry.getKey()), Pattern.CASE_INSENSITIVE);
            if (p.matcher(found).matches()) {
                return entry.getValue();
            }
        }
        return found;
    }

    /** The key without a trailing lookahead, so it can match the found text alone. */
    private static String bare(String key) {
        // For example, "Impure(?= ... Dust)" gives "Impure". Keys without a trailing lookahead,
        // including the lookbehind key, come back unchanged.
        return key.replaceAll("[(][?]=.*[)]$", "");
    }

    /** Whether the text matches a key written with an optional plural "s". */
    private static boolean pluralPattern(String found) {
        for (String key : TERMS.keySet()) {
            // Only keys ending literally in "s?" or "(?:es)?" count. Written-out plurals don't.
            if ((key.endsWith("s?") || key.endsWith("(?:es)?"))
                    && Pattern.compile(bare(key), Pattern.CASE_INSENSITIVE).matcher(found).matches()) {
                return true;
            }
        }
        return false;
    }

    private Branding() {
    }
}
