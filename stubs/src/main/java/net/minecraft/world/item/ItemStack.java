// Stand-in for Minecraft's ItemStack (not the real game): an item, a count and its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>(item.asItem().getDefaultComponents()));
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    /**
     * Reads the item's fixed size, whereas Minecraft reads the stack's MAX_STACK_SIZE component,
     * so setting that component changes nothing here.
     */
    public int getMaxStackSize() {
        return item.getMaxStackSize();
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(components));
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** Stacks merge only when their items and data are the same. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** The custom name when one is set, else a name made from the item's id ("Diamond Sword"). */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) {
            return custom;
        }
        // Minecraft returns the item's translatable name; this stub builds an English name from
        // the registry id path.
        StringBuilder name = new StringBuilder();
        for (String word : BuiltInRegistries.ITEM.getKey(getItem()).getPath().split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    /** Saves the id, the count, a custom name and a container's contents. */
    public Tag save(RegistryAccess registries) {
        // Unlike Minecraft, which throws on an empty stack and encodes every component, this stub
        // saves empty stacks and drops all other components.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) {
            // Only the name's plain text is kept, so styling is lost when parsed back.
            tag.putString("custom_name", name.getString());
        }
        ItemContainerContents contents = get(DataComponents.CONTAINER);
        if (contents != null) {
            ListTag list = new ListTag();
            for (ItemStack inside : contents.items()) {
                list.add(inside.save(registries));
            }
            tag.put("container", list);
        }
        return tag;
    }

    /** Empty when the id is unknown or the tag holds no item. */
    public static Optional<ItemStack> parse(RegistryAccess registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || !compound.contains("id")) {
            return Optional.empty();
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(compound.getString("id")));
        if (item == Items.AIR) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(item, compound.getInt("count"));
        if (compound.contains("custom_name")) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(compound.getString("custom_name")));
        }
        if (compound.contains("container")) {
            List<ItemStack> inside = new ArrayList<>();
            ListTag list = compound.getList("container");
            for (int i = 0; i < list.size(); i++) {
                inside.add(parse(registries, list.get(i)).orElse(EMPTY));
            }
            stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(inside));
        }
        return Optional.of(stack);
    }

    @Override
    public String toString() {
        // Minecraft prints the count and the item, not the hover name with an x.
        return getCount() + "x " + getHoverName().getString();
    }
}
