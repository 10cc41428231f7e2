package com.belvatix.ruins;

import net.minecraft.nbt.CompoundTag;

/**
 * Enum fields on structure pieces, saved by both ordinal and name.
 * Reading prefers the name and falls back to the ordinal.
 */
final class RuinEnums {
	/**
	 * Written both ways so a reordered constant still loads by name.
	 */
	static <E extends Enum<E>> void put(CompoundTag tag, String key, E value) {
		tag.putInt(key, value.ordinal());
		tag.putString(key + "Name", value.name());
	}

	static <E extends Enum<E>> E get(CompoundTag tag, String key, Class<E> type) {
		E[] values = type.getEnumConstants();
		String name = tag.getStringOr(key + "Name", "");
		for (E value : values) {
			if (value.name().equals(name)) {
				return value;
			}
		}
		// With no matching name, the saved ordinal is wrapped into range by floorMod. An absent
		// ordinal gives the first constant.
		return values[Math.floorMod(tag.getIntOr(key, 0), values.length)];
	}

	private RuinEnums() {}
}
