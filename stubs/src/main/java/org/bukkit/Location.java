// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit;

/** A place in the world; the stand-in's world has no geometry, so a location holds nothing. */
public class Location {
}
