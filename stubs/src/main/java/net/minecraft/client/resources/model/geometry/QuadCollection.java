// Stand-in for the host: a model part's quads, unculled and culled by face.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Direction;

public final class QuadCollection {
    public static final QuadCollection EMPTY = new QuadCollection(List.of(), Map.of());

    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;

    private QuadCollection(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled) {
        this.unculled = unculled;
        this.culled = culled;
    }

    public List<BakedQuad> getQuads(Direction face) {
        return face == null ? unculled : culled.getOrDefault(face, List.of());
    }

    public static final class Builder {
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        public Builder addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
            return this;
        }

        public Builder addCulledFace(Direction face, BakedQuad quad) {
            culled.computeIfAbsent(face, f -> new ArrayList<>()).add(quad);
            return this;
        }

        public QuadCollection build() {
            Map<Direction, List<BakedQuad>> copy = new EnumMap<>(Direction.class);
            culled.forEach((face, quads) -> copy.put(face, List.copyOf(quads)));
            return new QuadCollection(List.copyOf(unculled), copy);
        }
    }
}
