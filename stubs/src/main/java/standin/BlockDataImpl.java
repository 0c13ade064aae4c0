// Part of the stand-in for the game server and its API (see README.md).
package standin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Chest;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.Lantern;
import org.bukkit.block.data.type.Stairs;

/**
 * A block's material and its properties (facing, half, hanging, chest type). The kind of data
 * follows the material, as the server's block states do.
 */
public class BlockDataImpl implements BlockData {

    private final Material material;
    private final Map<String, Object> properties = new HashMap<>();

    BlockDataImpl(Material material) {
        this.material = material;
    }

    public static BlockData create(Material material) {
        // Only doors, stairs, furnaces, lanterns and chests get typed data; others, such as
        // ladders, are plain here but Directional on the server.
        String name = material.name();
        if (name.endsWith("_DOOR")) return new DoorData(material);
        if (name.endsWith("_STAIRS")) return new StairsData(material);
        if (material == Material.FURNACE) return new DirectionalData(material);
        if (material == Material.LANTERN) return new LanternData(material);
        if (material == Material.CHEST) return new ChestData(material);
        return new BlockDataImpl(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /**
     * Any face is kept here; Bukkit's setFacing rejects one outside getFaces().
     */
    public void setFacing(BlockFace facing) { properties.put("facing", facing); }
    public void setHalf(Door.Half half) { properties.put("half", half); }
    public void setHanging(boolean hanging) { properties.put("hanging", hanging); }
    public void setType(Chest.Type type) { properties.put("type", type); }

    @Override
    public BlockData clone() {
        BlockDataImpl copy = (BlockDataImpl) create(material);
        copy.properties.putAll(properties);
        return copy;
    }

    static class DoorData extends BlockDataImpl implements Door {
        DoorData(Material m) { super(m); }
    }

    static class StairsData extends BlockDataImpl implements Stairs {
        StairsData(Material m) { super(m); }
    }

    static class DirectionalData extends BlockDataImpl implements Directional {
        DirectionalData(Material m) { super(m); }
    }

    static class LanternData extends BlockDataImpl implements Lantern {
        LanternData(Material m) { super(m); }
    }

    static class ChestData extends BlockDataImpl implements Chest {
        ChestData(Material m) { super(m); }
    }
}
