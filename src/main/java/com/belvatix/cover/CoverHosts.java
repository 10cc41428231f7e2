package com.belvatix.cover;

import com.belvatix.BelvaTix;
import com.belvatix.block.MachineBlock;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

/**
 * The cover hosts, discovered rather than listed: every {@code belvatix}
 * block entity whose block extends {@link MachineBlock} is a host.
 */
public final class CoverHosts {

    /** The model an item's "none" case selects, and a model's "front"
        texture. */
    private static final Pattern NONE_MODEL = Pattern.compile(
            "\"when\"\\s*:\\s*\"none\"\\s*,\\s*\"model\"\\s*:\\s*\\{[^}]*\"model\"\\s*:\\s*\"belvatix:([^\"]+)\"");
    private static final Pattern FRONT = Pattern.compile(
            "\"front\"\\s*:\\s*\"belvatix:([^\"]+)\"");

    /** Checks every cover's "none" plate resolves to a model with a "front"
        sprite that exists as a texture. Empty list is the pass. */
    public static List<String> plateProblems() {
        // Each type adds at most one problem: the first failing step ends its checks.
        List<String> problems = new ArrayList<>();
        for (CoverType type : CoverType.values()) {
            String item = read("items/" + type.id + ".json");
            if (item == null) { problems.add(type.id + ": no items/" + type.id + ".json"); continue; }
            Matcher none = NONE_MODEL.matcher(item);
            // Only the first "none" case counts. The inner object must reach its "model" key
            // before any '}'.
            if (!none.find()) { problems.add(type.id + ": its item has no \"none\" plate model"); continue; }
            String model = read("models/" + none.group(1) + ".json");
            if (model == null) { problems.add(type.id + ": its plate model " + none.group(1) + " is missing"); continue; }
            Matcher front = FRONT.matcher(model);
            if (!front.find()) { problems.add(type.id + ": its plate " + none.group(1) + " names no front texture"); continue; }
            // The texture path is taken from the front id's path, under the belvatix textures
            // folder.
            if (BelvaTix.class.getResource("/assets/belvatix/textures/" + front.group(1) + ".png") == null)
                problems.add(type.id + ": its plate's texture " + front.group(1) + " is missing");
        }
        return problems;
    }

    private static @Nullable String read(String path) {
        try (InputStream in = BelvaTix.class.getResourceAsStream("/assets/belvatix/" + path)) {
            // A missing file and a failed read both give null, and both are reported as missing.
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static List<BlockEntityType<?>> hostTypes() {
        List<BlockEntityType<?>> types = new ArrayList<>();
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
            if (id == null || !id.getNamespace().equals("belvatix")) continue;
            // A type is a host if any of its valid blocks is a MachineBlock.
            if (type.getValidBlocks().stream().anyMatch(b -> b instanceof MachineBlock)) types.add(type);
        }
        return types;
    }

    /**
     * Static helpers only; never instantiated.
     */
    private CoverHosts() {}
}
