/*
 * Reads and writes the depot tag on one block face as four integer settings rows: channel,
 * priority, fill-mark index and an all-but switch held as 0 or 1. find reports the tag's values in
 * row order, apply writes values back by the same positions, and valueKey labels the two choice
 * rows. The fill mark travels as an index into DepotTags.FILL_MARKS, so find converts it with
 * markIndex and apply clamps the index before looking the mark up.
 */
package com.belvatix.depot;

import com.belvatix.cover.CoverSettings;
import com.belvatix.cover.CoverType;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Cover-settings source for the depot tag on a block face: channel, priority, fill mark and the
 * all-but switch.
 */
public final class DepotSettings implements CoverSettings.Source {
    public static final DepotSettings SOURCE = new DepotSettings();

    static final String CHANNEL = "gui.belvatix.depot.row.channel";
    static final String PRIORITY = "gui.belvatix.depot.row.priority";
    static final String FILL_MARK = "gui.belvatix.depot.row.fill_mark";
    static final String ALL_BUT = "gui.belvatix.cover_settings.all_but";

    /**
     * find and apply both read and write values by position in this list, so reordering rows must
     * be matched in both.
     */
    static final List<CoverSettings.Row> ROWS = List.of(
            CoverSettings.customNumber(CHANNEL, 0, 999),
            CoverSettings.customNumber(PRIORITY, -100, 100),
            CoverSettings.customChoice(FILL_MARK, DepotTags.FILL_MARKS.length),
            CoverSettings.customChoice(ALL_BUT, 2));

    private DepotSettings() {
    }

    @Override
    public CoverSettings.@Nullable Found find(ServerLevel level, BlockPos pos, Direction face) {
        // A face in an unloaded position reports no settings instead of reading its tag.
        if (!level.isLoaded(pos)) return null;
        DepotTag tag = DepotTags.at(level, pos, face);
        if (tag == null) return null;
        return new CoverSettings.Found(tag.type().name(), ROWS, List.of(
                tag.channel(), tag.priority(), markIndex(tag.fillMark()), tag.blacklist() ? 1 : 0));
    }

    @Override
    public boolean mayChange(ServerPlayer player, ServerLevel level, BlockPos pos, Direction face) {
        DepotTag tag = level.isLoaded(pos) ? DepotTags.at(level, pos, face) : null;
        return tag != null && DepotTags.mayChange(player, level, pos, tag);
    }

    @Override
    public void apply(ServerPlayer player, ServerLevel level, BlockPos pos, Direction face, List<Integer> values) {
        DepotTag tag = DepotTags.at(level, pos, face);
        // A value list of the wrong length is dropped whole, so no partial update is ever written.
        if (tag == null || values.size() != ROWS.size()) return;
        tag = DepotTags.takenOver(level, player, tag);
        // The index is clamped, so -3 picks the first mark and any index past the end picks the
        // last; all-but is on only for exactly 1.
        DepotTag next = tag.withChannel(values.get(0))
                .withPriority(values.get(1))
                .withFillMark(DepotTags.FILL_MARKS[Math.clamp(values.get(2), 0, DepotTags.FILL_MARKS.length - 1)])
                .withBlacklist(values.get(3) == 1);
        // Comparing against the tag stored at the face skips the write when nothing would change.
        if (!next.equals(DepotTags.at(level, pos, face))) DepotTags.put(level, pos, face, next);
    }

    @Override
    public @Nullable String valueKey(String type, CoverSettings.Row row, int value) {
        // Only the fill mark and all-but rows of depot tags get value labels.
        if (!isTag(type)) return null;
        if (row.label().equals(FILL_MARK)) {
            // Marks of 100 or more read as full.
            int mark = DepotTags.FILL_MARKS[Math.clamp(value, 0, DepotTags.FILL_MARKS.length - 1)];
            // A mark m below 100 gives the key gui.belvatix.depot.fill.m.
            return mark >= 100 ? "gui.belvatix.depot.fill.full" : "gui.belvatix.depot.fill." + mark;
        }
        if (row.label().equals(ALL_BUT)) return ALL_BUT + (value == 1 ? ".on" : ".off");
        return null;
    }

    /** Where a mark sits in the option list — 0 when it is not one of them. */
    static int markIndex(int mark) {
        // An unknown mark maps to index 0, so saving it back through apply stores FILL_MARKS[0].
        for (int i = 0; i < DepotTags.FILL_MARKS.length; i++) if (DepotTags.FILL_MARKS[i] == mark) return i;
        return 0;
    }

    /** Whether the type name is a cover type that counts as a depot tag. */
    private static boolean isTag(String type) {
        try {
            // valueOf throws for names that are not CoverType constants, and those count as not a
            // tag.
            return DepotTier.isTag(com.belvatix.cover.CoverType.valueOf(type));
        } catch (IllegalArgumentException unknownType) {
            return false;
        }
    }
}
