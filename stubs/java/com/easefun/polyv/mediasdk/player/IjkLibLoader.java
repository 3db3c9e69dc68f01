// Stand-in of the vendor's player library (no registry serves it).
package com.easefun.polyv.mediasdk.player;

/**
 * Loads the player's native libraries by name. The stand-in player never calls it.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
