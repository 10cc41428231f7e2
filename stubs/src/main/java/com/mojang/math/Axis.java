// Stand-in for the host: Axis, written from the mod's calls.
package com.mojang.math;

public class Axis {
}
