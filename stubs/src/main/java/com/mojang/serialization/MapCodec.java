// Stand-in for the host: MapCodec, written from the mod's calls.
package com.mojang.serialization;

public class MapCodec<T> {
}
