// Stand-in server (not Bukkit): a block position; two blocks are equal when their coordinates are.
package standin.server;

import org.bukkit.block.Block;

public record StandInBlock(int x, int y, int z) implements Block {
}
