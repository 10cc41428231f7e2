// Stand-in for the host: the files of all enabled packs, by id.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Map<Identifier, List<Resource>> listResourceStacks(String directory, Predicate<Identifier> filter);
}
