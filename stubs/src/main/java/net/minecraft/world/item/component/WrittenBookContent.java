// Stand-in for the host: a written book's title, author, generation and pages.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.network.Filterable;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages,
                                 boolean resolved) {
    /**
     * Title and pages save only their raw text here, dropping any filtered text, and the title has
     * none of the game's 32-character limit.
     */
    public static final Codec<WrittenBookContent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("title").forGetter(b -> b.title().raw()),
            Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
            Codec.intRange(0, 3).optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            ComponentSerialization.CODEC.listOf().optionalFieldOf("pages", List.of())
                    .forGetter(b -> b.pages().stream().map(Filterable::raw).toList()),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)
    ).apply(i, (title, author, generation, pages, resolved) -> new WrittenBookContent(Filterable.passThrough(title), author,
            generation, pages.stream().map(Filterable::passThrough).toList(), resolved)));

    public WrittenBookContent craftCopy() {
        return new WrittenBookContent(title, author, generation + 1, pages, resolved);
    }
}
