// Stand-in server (not the real Minecraft server or NeoForge): loads the mod as NeoForge would and
// plays the host's part from console lines; see stubs/console.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class StandInServer {
    /** The stand-in world has one block place: every break and place acts on it. */
    private static final BlockPos SPOT = new BlockPos(0, 64, 0);
    private final MinecraftServer server;
    private final Path folder;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private ServerPlayer current;
    private boolean stopped;

    public StandInServer(Path folder, PrintStream out) {
        this.folder = folder;
        this.server = new MinecraftServer(folder, out);
    }

    public static void main(String[] args) throws Exception {
        // Under exec:java, Maven's -q sets the same property to "error" for its own logger.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        StandInServer standIn = new StandInServer(Paths.get(args.length > 0 ? args[0] : "run"), System.out);
        standIn.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!standIn.stopped && (line = in.readLine()) != null) {
            standIn.handle(line);
        }
        standIn.stop();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Loads the mod, registers its commands and posts ServerStartingEvent. */
    public void start() throws Exception {
        Files.createDirectories(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT));
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        IEventBus modBus = BusBuilder.builder().build();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNames(toml)) {
                classes.add(Class.forName(name, false, loader));
            }
            for (Class<?> cls : classes) {
                if (cls.isAnnotationPresent(Mod.class)) {
                    // NeoForge also accepts mod constructors that take a ModContainer or Dist;
                    // only a single IEventBus parameter is looked up here, so any other signature
                    // throws NoSuchMethodException.
                    cls.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
            for (Class<?> cls : classes) {
                EventBusSubscriber subscriber = cls.getAnnotation(EventBusSubscriber.class);
                // NeoForge registers a subscriber only for its own mod id and matching side; here
                // modid is ignored and every annotated class goes to the bus it names.
                if (subscriber != null) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
                }
            }
        }
        // Posted once here; in the game the event fires again each time data packs are reloaded.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        server.print("[console] Server started in " + folder);
    }

    /** The classes under the root that holds the mods.toml, in class-name order. */
    private static List<String> classNames(URL toml) throws Exception {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            for (JarEntry entry : Collections.list(((JarURLConnection) toml.openConnection()).getJarFile().entries())) {
                if (entry.getName().endsWith(".class") && !entry.getName().contains("-")) {
                    names.add(entry.getName());
                }
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        }
        List<String> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
        }
        Collections.sort(classes);
        return classes;
    }

    /** Posts ServerStoppingEvent once. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            server.print("[console] Server stopped");
        }
    }

    /** Runs one console line; see stubs/console.md. */
    public void handle(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        try {
            if (line.startsWith("/")) {
                runCommand(line.substring(1), requirePlayer());
                return;
            }
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "as" -> {
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player == null) {
                        throw new IllegalArgumentException(words[1] + " is not online");
                    }
                    current = player;
                }
                case "console" -> runCommand(rest.startsWith("/") ? rest.substring(1) : rest, null);
                case "give" -> requirePlayer().getInventory().setItem(requirePlayer().getInventory().selected,
                        new ItemStack(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1));
                case "shulker" -> giveShulker(words);
                case "inv" -> listInventory();
                case "show" -> showMenu();
                case "click" -> click(Integer.parseInt(words[1]));
                case "close" -> requirePlayer().closeContainer();
                case "chat" -> chat(rest);
                // Only the event is posted; nothing is removed from the world or dropped, unlike a
                // real break.
                case "break" -> NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(SPOT,
                        blockState(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0), requirePlayer()));
                case "place" -> NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(SPOT, blockState(words[1], 0), requirePlayer()));
                case "kill" -> kill(words[1], words.length > 2 && words[2].equals("spawner"));
                case "fish" -> fish(words);
                case "craft" -> NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(requirePlayer(),
                        new ItemStack(item(words[1]), Integer.parseInt(words[2]))));
                case "smelt" -> NeoForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(requirePlayer(),
                        new ItemStack(item(words[1]), Integer.parseInt(words[2]))));
                case "advance" -> advance(words[1], words[2]);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "sidebar" -> showSidebar();
                case "wait" -> Thread.sleep(Long.parseLong(words[1]));
                case "leave" -> leave(words[1]);
                case "stop" -> stop();
                default -> throw new IllegalArgumentException("Unknown line: " + line);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            server.print("[console] Missing a value in: " + line);
        } catch (Exception e) {
            server.print("[console] " + e.getMessage());
        }
    }

    private ServerPlayer requirePlayer() {
        if (current == null || !server.getPlayerList().getPlayers().contains(current)) {
            throw new IllegalStateException("No current player: use join or as first");
        }
        return current;
    }

    /** Runs a command as Brigadier would; its errors go to whoever ran it. */
    private void runCommand(String command, ServerPlayer player) {
        CommandSourceStack source = new CommandSourceStack(server, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendSystemMessage(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendSystemMessage(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** Offline-mode UUID, the same for a name at every start. */
    private void join(String name, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name), op ? 4 : 0);
        server.getProfileCache().add(player.getGameProfile());
        server.getPlayerList().getPlayers().add(player);
        current = player;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
        server.getPlayerList().getPlayers().remove(player);
        if (current == player) {
            current = null;
        }
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) {
            throw new IllegalArgumentException("Unknown item: " + id);
        }
        return BuiltInRegistries.ITEM.get(key);
    }

    /** "shulker minecraft:diamond*10 minecraft:stone*64" */
    private void giveShulker(String[] words) {
        List<ItemStack> contents = new ArrayList<>();
        for (int i = 1; i < words.length; i++) {
            String[] parts = words[i].split("\\*");
            contents.add(new ItemStack(item(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
        }
        ItemStack box = new ItemStack(item("minecraft:shulker_box"));
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
        Inventory inventory = requirePlayer().getInventory();
        inventory.setItem(inventory.selected, box);
    }

    private void listInventory() {
        Inventory inventory = requirePlayer().getInventory();
        boolean any = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                server.print("inv " + slot + ": " + describe(inventory.getItem(slot)));
                any = true;
            }
        }
        if (!any) {
            server.print("inv empty");
        }
    }

    private void showMenu() {
        ServerPlayer player = requirePlayer();
        if (player.containerMenu == player.inventoryMenu) {
            server.print("no menu open");
            return;
        }
        server.print("menu " + strip(player.getMenuTitle()));
        Container container = player.containerMenu.getContainer();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty()) {
                StringBuilder text = new StringBuilder("slot " + slot + ": " + describe(stack));
                ItemLore lore = stack.get(DataComponents.LORE);
                if (lore != null) {
                    for (Component lineOfLore : lore.lines()) {
                        text.append(" | ").append(strip(lineOfLore));
                    }
                }
                server.print(text.toString());
            }
        }
    }

    private void click(int slot) {
        ServerPlayer player = requirePlayer();
        if (player.containerMenu == player.inventoryMenu) {
            throw new IllegalStateException("No menu open");
        }
        player.containerMenu.clicked(slot, 0, ClickType.PICKUP, player);
    }

    /** The chat line goes to every player unless a listener cancels it. */
    private void chat(String text) {
        ServerPlayer player = requirePlayer();
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text));
        if (!event.isCanceled()) {
            for (ServerPlayer listener : server.getPlayerList().getPlayers()) {
                // The game sends each player a signed chat message that a listener may have
                // replaced; here the raw text always goes out as a system line.
                listener.sendSystemMessage(Component.literal("<" + player.getScoreboardName() + "> " + text));
            }
        }
    }

    private static BlockState blockState(String id, int age) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(key)) {
            throw new IllegalArgumentException("Unknown block: " + id);
        }
        Block block = BuiltInRegistries.BLOCK.get(key);
        BlockState state = block.defaultBlockState();
        if (block instanceof CropBlock crop) {
            state = state.setValue(crop.getAgeProperty(), age);
        } else if (block instanceof CocoaBlock) {
            state = state.setValue(BlockStateProperties.AGE_2, age);
        } else if (block instanceof NetherWartBlock) {
            state = state.setValue(BlockStateProperties.AGE_3, age);
        }
        return state;
    }

    /** An online player's name kills that player; otherwise the id names a mob. */
    private void kill(String target, boolean fromSpawner) {
        ServerPlayer killer = requirePlayer();
        ServerPlayer victim = server.getPlayerList().getPlayerByName(target);
        if (victim != null) {
            // Only the death event is posted: the victim keeps its health and is not respawned,
            // and no loot or experience drops.
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer)));
            return;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(target));
        if (type == null) {
            throw new IllegalArgumentException("Unknown entity or player: " + target);
        }
        Mob mob = new Mob(type, server.overworld());
        NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, fromSpawner ? MobSpawnType.SPAWNER : MobSpawnType.NATURAL));
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(mob, new DamageSource(killer)));
    }

    /** The catch goes to the player's inventory after the event, as the fishing hook would hand it on. */
    private void fish(String[] words) {
        ServerPlayer player = requirePlayer();
        NonNullList<ItemStack> drops = NonNullList.create();
        for (int i = 1; i < words.length; i++) {
            drops.add(new ItemStack(item(words[i])));
        }
        // Listeners can still edit drops before they are handed out; unlike the game, the event
        // cannot be cancelled and the catch never flies to the player as an item entity.
        NeoForge.EVENT_BUS.post(new ItemFishedEvent(player, drops));
        for (ItemStack drop : drops) {
            if (!player.getInventory().add(drop)) {
                player.drop(drop, false);
            }
        }
    }

    private void advance(String id, String frame) {
        Optional<DisplayInfo> display = frame.equals("none") ? Optional.empty()
                : Optional.of(new DisplayInfo(AdvancementType.valueOf(frame.toUpperCase())));
        AdvancementHolder holder = new AdvancementHolder(ResourceLocation.parse(id), new Advancement(display));
        // Posted each time the line runs, even twice for one player; the game fires it only when
        // the advancement first becomes done.
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(requirePlayer(), holder));
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // NeoForge posts ServerTickEvent.Pre before each tick as well; only Post is posted
            // here.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    private void showSidebar() {
        Scoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            server.print("no sidebar");
            return;
        }
        server.print("sidebar " + strip(objective.getDisplayName()));
        for (String name : scoreboard.listScores(objective)) {
            String number = objective.numberFormat().format(scoreboard.getOrCreatePlayerScore(ScoreHolder.forNameOnly(name), objective).get());
            server.print("  " + net.minecraft.ChatFormatting.stripFormatting(name) + (number.isEmpty() ? "" : " " + number));
        }
    }

    private static String describe(ItemStack stack) {
        return stack.getCount() + "x " + net.minecraft.ChatFormatting.stripFormatting(stack.getHoverName().getString());
    }

    private static String strip(Component component) {
        return component == null ? "" : net.minecraft.ChatFormatting.stripFormatting(component.getString());
    }
}
