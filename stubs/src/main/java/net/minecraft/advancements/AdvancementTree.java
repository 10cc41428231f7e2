// Stand-in for the host: the loaded advancements arranged under their roots.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class AdvancementTree {
    private final Map<Identifier, AdvancementNode> nodes = new LinkedHashMap<>();

    public void addAll(Collection<AdvancementHolder> holders) {
        List<AdvancementHolder> left = new ArrayList<>(holders);
        boolean progress = true;
        // Holders whose parent never loads are dropped without a word once a pass removes nothing,
        // whereas the game logs them as an error.
        while (!left.isEmpty() && progress) {
            progress = left.removeIf(holder -> {
                Identifier parentId = holder.value().parent().orElse(null);
                AdvancementNode parent = parentId == null ? null : nodes.get(parentId);
                if (parentId != null && parent == null) return false;
                nodes.put(holder.id(), new AdvancementNode(holder, parent));
                return true;
            });
        }
    }

    public Collection<AdvancementNode> roots() {
        return nodes.values().stream().filter(node -> node.parent() == null).toList();
    }

    public Collection<AdvancementNode> tasks() {
        return nodes.values().stream().filter(node -> node.parent() != null).toList();
    }

    public @Nullable AdvancementNode get(AdvancementHolder holder) {
        return nodes.get(holder.id());
    }
}
