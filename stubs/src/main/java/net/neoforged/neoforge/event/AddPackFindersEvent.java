// Stand-in for the host: posted so mods can add built-in packs from folders in their resources.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

public class AddPackFindersEvent extends Event {
    private final PackType packType;
    private final List<Finder> finders = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addPackFinders(Identifier packLocation, PackType packType, Component packName, PackSource packSource,
            boolean alwaysActive, Pack.Position packPosition) {
        // Like NeoForge, a request for another pack type is ignored; unlike NeoForge, which builds
        // the pack from mod resources and adds it as a repository source, the stub only records
        // it.
        if (packType == this.packType)
            finders.add(new Finder(packLocation, packName, packSource, alwaysActive, packPosition));
    }

    public List<Finder> getFinders() {
        return Collections.unmodifiableList(finders);
    }

    public record Finder(Identifier location, Component name, PackSource source, boolean alwaysActive, Pack.Position position) {
    }
}
