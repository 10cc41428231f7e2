// Stand-in for the host: a range of a GPU buffer.
package com.mojang.blaze3d.buffers;

public class GpuBufferSlice {
}
