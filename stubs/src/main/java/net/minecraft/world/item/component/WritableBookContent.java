// Stand-in for the host: the pages of a book and quill.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.server.network.Filterable;

public record WritableBookContent(List<Filterable<String>> pages) {
    public static final WritableBookContent EMPTY = new WritableBookContent(List.of());
    /**
     * Keeps only raw text, without the game's length limits.
     */
    public static final Codec<WritableBookContent> CODEC = Codec.STRING.listOf().xmap(
            pages -> new WritableBookContent(pages.stream().map(Filterable::passThrough).toList()),
            book -> book.pages().stream().map(Filterable::raw).toList());
}
