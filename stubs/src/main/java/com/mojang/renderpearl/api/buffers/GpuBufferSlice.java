// Stand-in for the host: GpuBufferSlice, written from the mod's calls.
package com.mojang.renderpearl.api.buffers;

public class GpuBufferSlice {
}
