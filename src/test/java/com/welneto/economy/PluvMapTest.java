/*
 * Checks the pluvmap purchase flow and the rendering of a picture onto a map, on the server shared
 * by this test class. The first test drives chat commands through the console and compares the
 * exact messages, the inventory and the balance. The second draws a two-colour picture and renders
 * it with MapRenderer onto a map in the player's first slot. It then decodes the map's colour
 * bytes back into RGB and compares each half with its source colour.
 */
package com.welneto.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.welneto.economy.util.MapRenderer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

class PluvMapTest extends ServerTest {
    @Test
    void pluvmapChargesGivesAMapAndRefundsUnknownNames() {
        // Giving 0.15 makes 15 ¢, so the 10 ¢ map leaves the 5 ¢ the next assertion expects.
        console.run("join Mira", "console /pluvecon give Mira 0.15", "as Mira");
        assertEquals("[Mira] ✔ Списано 10 ¢ за карту-картинку! Ваш баланс: 5 ¢\n"
                + "[Mira] ✔ Вам выдана карта-картина: pluvwalterwhite.jpg\n", console.run("/pluvmap WALTER"));
        assertEquals("inv 0: 1x 🖼 pluvwalterwhite.jpg\n", console.run("inv"));
        assertTrue(console.run("/pluvmap walter").contains("✘ Недостаточно средств! Нужно: 10 ¢, ваш баланс: 5 ¢"));
        console.run("console /pluvecon give Mira 0.05");
        assertTrue(console.run("/pluvmap nosuchpicture").contains("Картинка 'nosuchpicture' не найдена."));
        // The top-up brought the balance to 10 ¢, and it still reads 10 ¢ after the unknown name,
        // so that request cost nothing in the end.
        assertTrue(console.run("/balance").contains("10 ¢"));
    }

    @Test
    void halvesOfAPictureKeepTheirColoursOnTheMap() {
        int orange = 0xFF8000, azure = 0x0080FF;
        // Columns 0 to 63 are orange and 64 to 127 azure, one pixel per map pixel.
        BufferedImage picture = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                picture.setRGB(x, y, x < 64 ? orange : azure);
            }
        }
        console.run("join Nils");
        MinecraftServer server = console.server.getServer();
        ServerPlayer nils = server.getPlayerList().getPlayerByName("Nils");
        assertTrue(MapRenderer.renderBufferedImage(server, nils, picture, "halves"));

        MapItemSavedData data = server.overworld().getMapData(nils.getInventory().getItem(0).get(DataComponents.MAP_ID));
        assertTrue(data.locked);
        // Dithering mixes map colours; on average each half (away from the seam) is near its own colour.
        assertNear(orange, average(data, 0, 60));
        assertNear(azure, average(data, 68, 128));
    }

    /**
     * Decodes columns fromX to toX - 1 over all 128 rows and returns the mean red, green and blue.
     */
    private static int[] average(MapItemSavedData data, int fromX, int toX) {
        int[] shades = {180, 220, 255, 135};
        int[] sum = new int[3];
        for (int y = 0; y < 128; y++) {
            for (int x = fromX; x < toX; x++) {
                // Masking with 0xFF undoes Java's signed byte. The top six bits pick the base
                // MapColor and the low two pick a brightness from shades.
                int b = data.colors[x + y * 128] & 0xFF;
                int col = MapColor.byId(b >> 2).col;
                for (int c = 0; c < 3; c++) {
                    // Shifts of 16, 8 and 0 pick red, green and blue. For example, a channel of
                    // 200 with shade index 3 adds 200 * 135 / 255 = 105.
                    sum[c] += ((col >> (16 - 8 * c)) & 0xFF) * shades[b & 3] / 255;
                }
            }
        }
        // The left half, 60 columns wide, averages over 7680 pixels.
        int n = 128 * (toX - fromX);
        return new int[]{sum[0] / n, sum[1] / n, sum[2] / n};
    }

    private static void assertNear(int rgb, int[] average) {
        for (int c = 0; c < 3; c++) {
            // Each channel may be at most 24 off. For orange that means red 255, green 128 and
            // blue 0.
            int expected = (rgb >> (16 - 8 * c)) & 0xFF;
            assertTrue(Math.abs(expected - average[c]) <= 24, "channel " + c + ": " + average[c] + " vs " + expected);
        }
    }
}
