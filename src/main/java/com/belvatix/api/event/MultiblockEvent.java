/*
 * Carries the server level, controller position and structure name for two multiblock lifecycle
 * events. Formed and Broken add no fields of their own, so listeners tell them apart by subclass.
 * Neither implements ICancellableEvent, so handlers can only observe the change.
 */
package com.belvatix.api.event;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.Event;

/**
 * Base of the multiblock lifecycle events.
 */
public abstract class MultiblockEvent extends Event {
    /**
     * All three fields are final with no setters, so every listener sees the same level,
     * controller and structure.
     */
    private final ServerLevel level;
    private final BlockPos controller;
    private final String structure;

    protected MultiblockEvent(ServerLevel level, BlockPos controller, String structure) {
        this.level = level;
        this.controller = controller;
        this.structure = structure;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getController() {
        return controller;
    }

    public String getStructure() {
        return structure;
    }

    /** Fired when a multiblock forms. */
    public static final class Formed extends MultiblockEvent {
        public Formed(ServerLevel level, BlockPos controller, String structure) {
            super(level, controller, structure);
        }
    }

    /** Fired when a multiblock breaks. */
    public static final class Broken extends MultiblockEvent {
        public Broken(ServerLevel level, BlockPos controller, String structure) {
            super(level, controller, structure);
        }
    }
}
