// Stand-in for the host: an ordered list of NBT-like values.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public ListTag() {}

    @Override
    public Tag get(int index) { return items.get(index); }

    @Override
    public int size() { return items.size(); }

    @Override
    public Tag set(int index, Tag tag) { return items.set(index, tag); }

    @Override
    public void add(int index, Tag tag) { items.add(index, tag); }

    @Override
    public Tag remove(int index) { return items.remove(index); }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : items) out.add(t.copy());
        return out;
    }
}
