// Part of the stand-in for the game server and its API (see README.md).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    /** A copy of the item's meta; air has none. */
    public ItemMeta getItemMeta() {
        if (type.isAir()) return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        // Always true here; Bukkit returns false when the meta does not apply to the item's
        // material.
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    public Map<String, Object> serialize() {
        // The amount is always written and the meta becomes a plain map here; Bukkit omits an
        // amount of 1 and stores an ItemMeta object.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        out.put("amount", amount);
        if (meta != null) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (meta.hasDisplayName()) m.put("display-name", meta.getDisplayName());
            if (meta.hasLore()) m.put("lore", meta.getLore());
            Map<String, Object> enchants = new LinkedHashMap<>();
            meta.getEnchants().forEach((e, level) -> enchants.put(e.getKey().toString(), level));
            if (!enchants.isEmpty()) m.put("enchants", enchants);
            if (!m.isEmpty()) out.put("meta", m);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> data) {
        ItemStack item = new ItemStack(Material.matchMaterial(String.valueOf(data.get("type"))),
                data.get("amount") instanceof Number n ? n.intValue() : 1);
        if (data.get("meta") instanceof Map<?, ?> m) {
            ItemMeta meta = new ItemMeta();
            if (m.get("display-name") != null) meta.setDisplayName(String.valueOf(m.get("display-name")));
            if (m.get("lore") instanceof List<?> lore) {
                List<String> lines = new ArrayList<>();
                lore.forEach(l -> lines.add(String.valueOf(l)));
                meta.setLore(lines);
            }
            if (m.get("enchants") instanceof Map<?, ?> enchants) {
                enchants.forEach((k, level) -> {
                    Enchantment e = Enchantment.getByKey(NamespacedKey.minecraft(String.valueOf(k).replace("minecraft:", "")));
                    if (e != null) meta.addEnchant(e, ((Number) level).intValue(), true);
                });
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public String toString() {
        // Bukkit's form is ItemStack{TYPE x amount, meta}; this one reads like DIRT x2 "Name".
        StringBuilder sb = new StringBuilder(type.name());
        if (amount != 1) sb.append(" x").append(amount);
        if (meta != null && meta.hasDisplayName()) sb.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta != null && meta.hasLore()) sb.append(" [").append(String.join(" | ", meta.getLore())).append(']');
        if (meta != null) meta.getEnchants().forEach((e, level) -> sb.append(" +").append(e.getKey().key()).append(' ').append(level));
        return sb.toString();
    }
}
