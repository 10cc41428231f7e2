// Stand-in for the host: Tags, written from the mod's calls.
package net.neoforged.neoforge.common;

public class Tags {
}
