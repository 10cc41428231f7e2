package com.belvatix.index;

import java.util.ArrayList;
import java.util.List;

/** The pure layout math for the bookmark page's grouped list: the page lays
 *  itself out as display rows — each group's heading row, then its pins
 *  {@code columns} abreast, unless the group is collapsed. Lay once per layout
 *  and query; a flat index-to-cell map tells what sits at each grid cell. */
public final class BookmarkRows {
    /** One display row: a group heading ({@code first} = -1) or up to
     *  {@code count} pins of one group starting at position {@code first}. */
    public record Row(int group, int first, int count) {
        public boolean heading() {
            return first < 0;
        }
    }

    private final List<Row> rows;
    private final int columns;

    private BookmarkRows(List<Row> rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    /** Lay a book out: {@code sizes[g]} pins and {@code collapsed[g]} per group,
     *  {@code columns} pins per display row (at least one). */
    public static BookmarkRows lay(int[] sizes, boolean[] collapsed, int columns) {
        // A column count below 1 is treated as 1, so at() never divides by zero.
        int per = Math.max(1, columns);
        List<Row> rows = new ArrayList<>();
        for (int g = 0; g < sizes.length; g++) {
            // Every group gets a heading row, even when it is empty or collapsed.
            rows.add(new Row(g, -1, 0));
            if (collapsed[g]) continue;
            // For example, 7 pins in 3 columns give rows starting at 0, 3 and 6, holding 3, 3 and
            // 1.
            for (int first = 0; first < sizes[g]; first += per)
                rows.add(new Row(g, first, Math.min(per, sizes[g] - first)));
        }
        // The row list is copied into an immutable list, so rows() can hand it out directly.
        return new BookmarkRows(List.copyOf(rows), per);
    }

    /** As above, from the groups themselves. */
    public static BookmarkRows lay(BookmarkGroups book, int columns) {
        int[] sizes = new int[book.size()];
        boolean[] collapsed = new boolean[book.size()];
        for (int g = 0; g < book.size(); g++) {
            sizes[g] = book.group(g).keys().size();
            collapsed[g] = book.group(g).collapsed();
        }
        return lay(sizes, collapsed, columns);
    }

    public List<Row> rows() {
        return rows;
    }

    public int columns() {
        return columns;
    }

    /** Cells on the grid: {@code columns} per row. */
    public int cells() {
        return rows.size() * columns;
    }

    /** What sits at cell {@code index} (row-major): a heading cell, a bookmark
     *  cell, or nothing — the short tail of a group's last row, or any cell
     *  outside the rows. */
    public Cell at(int index) {
        if (index < 0) return Cell.NOTHING;
        // Row-major: with 3 columns, index 7 is row 2, column 1.
        int r = index / columns;
        int column = index % columns;
        if (r >= rows.size()) return Cell.NOTHING;
        Row row = rows.get(r);
        // A heading fills its whole row, so every column of it maps to the heading cell.
        if (row.heading()) return new Cell(row.group(), -1);
        // Past the row's real pins there is nothing.
        return column < row.count() ? new Cell(row.group(), row.first() + column) : Cell.NOTHING;
    }

    /** The first cell index of a group's heading row, or -1 when the group has
     *  no row. */
    public int headingCell(int group) {
        for (int r = 0; r < rows.size(); r++)
            if (rows.get(r).group() == group && rows.get(r).heading()) return r * columns;
        // Every group has a heading row, so -1 means the index is outside the groups laid.
        return -1;
    }

    /** What a cell holds: a group heading, a bookmark (position {@code entry} in
     *  that group), or nothing. */
    public record Cell(int group, int entry) {
        /**
         * With group -1, NOTHING is neither a heading nor a bookmark.
         */
        public static final Cell NOTHING = new Cell(-1, -1);

        public boolean heading() {
            return group >= 0 && entry < 0;
        }

        public boolean bookmark() {
            return group >= 0 && entry >= 0;
        }
    }
}
