// Stand-in for the host: a range of a GPU buffer.
package com.mojang.renderpearl.api.buffers;

public class GpuBufferSlice {
}
