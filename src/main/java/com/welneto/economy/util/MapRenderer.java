/*
 * Turns a bundled or supplied picture into a locked filled-map item and gives it to a player.
 * renderResourceImageToMap matches a loose name against KNOWN_IMAGES and loads the file from the
 * mod's assets. It then passes the decoded image to renderBufferedImage, which scales it to
 * 128×128 and strengthens its colors. That method then matches every pixel to the 256-entry map
 * palette with error diffusion and stores the indices in new overworld map data. The palette is a
 * static table, built on the first render and reused after that. Failures return false, and
 * exceptions are printed rather than thrown.
 */
package com.welneto.economy.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapRenderer {

    /**
     * resolveImageName searches these file names in this order, so an earlier entry wins when
     * several match.
     */
    public static final List<String> KNOWN_IMAGES = List.of(
            "Pluvcoin.jpg",
            "ManPushingPluv.jpg",
            "pluvphonekiller.png",
            "gibuspluv.jpg",
            "iwilleatyoupluv.png",
            "jasonpluvhockeymask.png",
            "kiwamipluv.png",
            "peopleprayingaroundholypluv-0000.jpg",
            "Pluv.png",
            "pluvpatcheye.png",
            "pluvscaredofhispfpimage.png",
            "pluvsmoker.png",
            "pluvwalterwhite.jpg",
            "pluvwanteddeadoralive.png"
    );

    // Brightness factors of the four map color shades (180/255, 220/255, 255/255, 135/255)
    private static final double[] SHADE_MULTIPLIERS = {
            0.7058823529411765, 0.8627450980392157, 1.0, 0.5294117647058824
    };

    /**
     * Maps a map color index to RGB, with index = colorId * 4 + shade, so 64 color ids times 4
     * shades fill all 256 slots; buildPalette fills it before first use.
     */
    private static final int[][] PALETTE = new int[256][3];
    /**
     * Set once the table is complete, so later renders skip rebuilding it.
     */
    private static boolean paletteBuilt = false;

    /**
     * Fills PALETTE from the game's map colors: each base channel is multiplied by the four shade
     * factors and truncated, e.g. a red channel of 200 at shade 0 gives (int)(200 * 0.7059) = 141.
     */
    private static void buildPalette() {
        if (paletteBuilt) return;

        for (int colorId = 0; colorId < 64; colorId++) {
            MapColor mc = MapColor.byId(colorId);
            // Ids with no color, or the empty color, leave their four slots at 0,0,0, which the
            // matcher later passes over.
            if (mc == null || mc == MapColor.NONE) {
                for (int shade = 0; shade < 4; shade++) {
                    int idx = colorId * 4 + shade;
                    PALETTE[idx][0] = 0;
                    PALETTE[idx][1] = 0;
                    PALETTE[idx][2] = 0;
                }
                continue;
            }

            // col packs the color as 0xRRGGBB.
            int baseR = (mc.col >> 16) & 0xFF;
            int baseG = (mc.col >> 8) & 0xFF;
            int baseB = mc.col & 0xFF;

            for (int shade = 0; shade < 4; shade++) {
                int idx = colorId * 4 + shade;
                PALETTE[idx][0] = (int)(baseR * SHADE_MULTIPLIERS[shade]);
                PALETTE[idx][1] = (int)(baseG * SHADE_MULTIPLIERS[shade]);
                PALETTE[idx][2] = (int)(baseB * SHADE_MULTIPLIERS[shade]);
            }
        }
        paletteBuilt = true;
    }

    /**
     * Maps a partial name to a known file. The first pass accepts an exact or prefix match and the
     * second any substring, both in lower case after the query is trimmed. For "pluv" the first
     * pass already returns Pluvcoin.jpg, because it comes before Pluv.png in the list. With no
     * match the input is returned unchanged, untrimmed and in its original case, and used as a
     * literal file name.
     */
    public static String resolveImageName(String input) {
        String query = input.toLowerCase().trim();

        for (String filename : KNOWN_IMAGES) {
            String lower = filename.toLowerCase();

            if (lower.equalsIgnoreCase(query) || lower.startsWith(query)) {
                return filename;
            }
        }

        for (String filename : KNOWN_IMAGES) {
            String lower = filename.toLowerCase();

            if (lower.contains(query)) {
                return filename;
            }
        }

        return input;
    }

    /**
     * Loads the named picture from the jar and renders it. Returns false when nothing is found
     * (the player is told), when the data can't be decoded, or on any exception.
     */
    public static boolean renderResourceImageToMap(MinecraftServer server, ServerPlayer player, String rawName) {
        try {
            String imageName = resolveImageName(rawName);

            InputStream is = MapRenderer.class.getResourceAsStream("/assets/pluveconomy/images/" + imageName);

            // Falls back from images/ to textures/item/ with the same name.
            if (is == null) {
                is = MapRenderer.class.getResourceAsStream("/assets/pluveconomy/textures/item/" + imageName);
            }

            // Only names without a .png or .jpg ending get those endings tried, png first and both
            // under images/.
            if (is == null && !imageName.endsWith(".png") && !imageName.endsWith(".jpg")) {
                is = MapRenderer.class.getResourceAsStream("/assets/pluveconomy/images/" + imageName + ".png");

                if (is == null) {
                    is = MapRenderer.class.getResourceAsStream("/assets/pluveconomy/images/" + imageName + ".jpg");
                }
            }

            if (is == null) {
                player.sendSystemMessage(Component.literal("§c✘ Картинка '" + rawName + "' не найдена!"));

                return false;
            }

            // ImageIO.read gives null when no installed reader recognises the data; that case
            // returns false without a chat message.
            BufferedImage original = ImageIO.read(is);

            is.close();

            if (original == null) {
                return false;
            }

            return renderBufferedImage(server, player, original, imageName);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Builds the map from an already decoded image; name is used only for the item's display name
     * and the chat message. The map data goes into the overworld, and a full inventory makes the
     * item drop at the player's position.
     */
    public static boolean renderBufferedImage(MinecraftServer server, ServerPlayer player, BufferedImage original, String name) {
        try {
            buildPalette();

            // Both sides are fixed at 128, so the picture is stretched to the map's square grid
            // whatever its aspect ratio; the ARGB type keeps the alpha needed by the transparency
            // test below.
            BufferedImage scaled = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g = scaled.createGraphics();

            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g.drawImage(original.getScaledInstance(128, 128, java.awt.Image.SCALE_SMOOTH), 0, 0, null);

            g.dispose();

            // Saturation and contrast are raised in place before matching, so palette choices are
            // made on the boosted colors.
            boostColors(scaled);

            ServerLevel level = server.overworld();

            // Takes the next unused map id from the overworld's saved data; setMapData below
            // stores the filled colors under it.
            MapId mapId = level.getFreeMapId();

            // Centre 0,0, scale 0 and both tracking flags off. The colors are filled in below
            // rather than taken from terrain, and the map is locked so terrain never draws over them.
            MapItemSavedData mapData = MapItemSavedData.createFresh(
                    0.0, 0.0,
                    (byte) 0,
                    false,
                    false,
                    level.dimension()
            ).locked();

            // Accumulated quantization error for Floyd-Steinberg dithering
            int[][] errR = new int[129][129];
            int[][] errG = new int[129][129];
            int[][] errB = new int[129][129];

            // Pixels are visited left to right, top to bottom, because error only flows to the
            // right neighbour and the row below, which haven't been matched yet.
            for (int y = 0; y < 128; y++) {
                for (int x = 0; x < 128; x++) {
                    int rgb = scaled.getRGB(x, y);
                    int alpha = (rgb >> 24) & 0xFF;

                    // Mostly transparent pixels get index 0 and neither take nor pass on error.
                    if (alpha < 128) {
                        mapData.colors[x + y * 128] = (byte) 0;
                        continue;
                    }

                    // The carried error is added before matching and the sum is clamped to 0..255,
                    // so accumulated error never pushes a channel out of range.
                    int red = clamp(((rgb >> 16) & 0xFF) + errR[x][y]);
                    int greenVal = clamp(((rgb >> 8) & 0xFF) + errG[x][y]);
                    int blue = clamp((rgb & 0xFF) + errB[x][y]);

                    // The search starts at 4, skipping color id 0's four slots; 4 is also the
                    // result if every slot is skipped.
                    byte bestIdx = 4;

                    double bestDist = Double.MAX_VALUE;

                    for (int i = 4; i < 256; i++) {
                        int pr = PALETTE[i][0];
                        int pg = PALETTE[i][1];
                        int pb = PALETTE[i][2];

                        // Slots with RGB 0,0,0 are passed over, which excludes those that
                        // buildPalette zeroed.
                        if (pr == 0 && pg == 0 && pb == 0 && i >= 4) {
                            continue;
                        }

                        double dr = red - pr;
                        double dg = greenVal - pg;
                        double db = blue - pb;

                        // Weighted distance, green counts most
                        double dist = 2.0 * dr * dr + 4.0 * dg * dg + 3.0 * db * db;

                        // Strict < keeps the lowest index among equally near slots.
                        if (dist < bestDist) {
                            bestDist = dist;
                            bestIdx = (byte) i;
                        }
                    }

                    // Slots above 127 wrap to negative bytes when cast, and the & 0xFF below
                    // restores 0..255 for the lookup; e.g. slot 200 is stored as -56.
                    mapData.colors[x + y * 128] = bestIdx;

                    int finalR = PALETTE[bestIdx & 0xFF][0];
                    int finalG = PALETTE[bestIdx & 0xFF][1];
                    int finalB = PALETTE[bestIdx & 0xFF][2];

                    // The error is the adjusted, clamped color minus the chosen palette color, and
                    // may be negative.
                    int eR = red - finalR;
                    int eG = greenVal - finalG;
                    int eB = blue - finalB;

                    // Shares of 7, 3, 5 and 1 sixteenths go right, down-left, down and down-right,
                    // and the bounds checks drop shares that would fall off the image. Integer
                    // division truncates toward zero, so an error of 20 sends 140/16 = 8 right and
                    // -20 sends -8, losing a little each step.
                    if (x + 1 < 128) {
                        errR[x + 1][y] += eR * 7 / 16;
                        errG[x + 1][y] += eG * 7 / 16;
                        errB[x + 1][y] += eB * 7 / 16;
                    }

                    if (y + 1 < 128) {
                        if (x > 0) {
                            errR[x - 1][y + 1] += eR * 3 / 16;
                            errG[x - 1][y + 1] += eG * 3 / 16;
                            errB[x - 1][y + 1] += eB * 3 / 16;
                        }

                        errR[x][y + 1] += eR * 5 / 16;
                        errG[x][y + 1] += eG * 5 / 16;
                        errB[x][y + 1] += eB * 5 / 16;

                        if (x + 1 < 128) {
                            errR[x + 1][y + 1] += eR * 1 / 16;
                            errG[x + 1][y + 1] += eG * 1 / 16;
                            errB[x + 1][y + 1] += eB * 1 / 16;
                        }
                    }
                }
            }

            // Stores the data under the id that the item below points to.
            level.setMapData(mapId, mapData);

            ItemStack mapItem = new ItemStack(Items.FILLED_MAP);

            mapItem.set(DataComponents.MAP_ID, mapId);

            mapItem.set(DataComponents.CUSTOM_NAME, Component.literal("§6🖼 " + name));

            // add returns false when the stack can't be fully placed, and the item is then
            // dropped.
            if (!player.getInventory().add(mapItem)) {
                player.drop(mapItem, false);
            }

            player.sendSystemMessage(Component.literal("§a✔ Вам выдана карта-картина: §f" + name));

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * Adjusts each pixel in place: saturation ×1.4 and brightness ×1.05, each capped at 1, then
     * contrast ×1.2 about the midpoint 128, with alpha kept as it was.
     */
    private static void boostColors(BufferedImage img) {
        float saturationBoost = 1.4f;

        float contrastBoost = 1.2f;

        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);

                int alpha = (rgb >> 24) & 0xFF;

                float red = ((rgb >> 16) & 0xFF) / 255.0f;

                float green = ((rgb >> 8) & 0xFF) / 255.0f;

                float blue = (rgb & 0xFF) / 255.0f;

                float[] hsb = Color.RGBtoHSB((int)(red * 255), (int)(green * 255), (int)(blue * 255), null);

                hsb[1] = Math.min(1.0f, hsb[1] * saturationBoost);

                hsb[2] = Math.min(1.0f, hsb[2] * 1.05f);

                int boostedRgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);

                // E.g. a channel of 200 becomes (200 - 128) * 1.2 + 128 = 214.4 → 214 and 50
                // becomes 34; results beyond 0..255 are clamped.
                int newRed = clamp((int)((((boostedRgb >> 16) & 0xFF) - 128) * contrastBoost + 128));

                int newGreen = clamp((int)((((boostedRgb >> 8) & 0xFF) - 128) * contrastBoost + 128));

                int newBlue = clamp((int)(((boostedRgb & 0xFF) - 128) * contrastBoost + 128));

                img.setRGB(x, y, (alpha << 24) | (newRed << 16) | (newGreen << 8) | newBlue);
            }
        }
    }

    /**
     * Limits a channel value to 0..255.
     */
    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
