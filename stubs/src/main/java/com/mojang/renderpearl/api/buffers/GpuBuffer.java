// Stand-in for the host: GpuBuffer, written from the mod's calls.
package com.mojang.renderpearl.api.buffers;

public class GpuBuffer {
}
