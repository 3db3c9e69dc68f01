// Stand-in of DanmakuFlameMaster's danmaku source parser (the danmaku library is served by no registry).
package master.flame.danmaku.danmaku.parser;

/**
 * Parses a danmaku source for a view; live danmaku come one by one instead.
 */
public abstract class BaseDanmakuParser {
}
