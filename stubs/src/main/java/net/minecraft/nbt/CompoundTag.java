// Stand-in for Minecraft's CompoundTag (not the real game).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9_.+-]+");

    private final Map<String, Tag> entries = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        entries.put(key, tag);
    }

    public Tag get(String key) {
        return entries.get(key);
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    /** The string under the key, or "" if absent or not a string. */
    public String getString(String key) {
        return entries.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    /** The int under the key, or 0 if absent or not an int. */
    public int getInt(String key) {
        return entries.get(key) instanceof IntTag i ? i.getAsInt() : 0;
    }

    /** The list under the key, or an empty list. */
    public ListTag getList(String key) {
        return entries.get(key) instanceof ListTag l ? l : new ListTag();
    }

    public boolean contains(String key) {
        return entries.containsKey(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : entries.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            String key = e.getKey();
            sb.append(PLAIN_KEY.matcher(key).matches() ? key : StringTag.valueOf(key).toString());
            sb.append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
