// Stand-in for Minecraft's Scoreboard (not the real game): objectives, display slots and scores by holder name.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> displayed = new EnumMap<>(DisplaySlot.class);
    private final Map<String, Map<Objective, int[]>> scores = new LinkedHashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /**
     * The criteria, render type and auto-update flag are dropped; in the game the objective keeps
     * them with its name.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate,
                                  NumberFormat numberFormat) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        }
        Objective objective = new Objective(displayName, numberFormat);
        objectives.put(name, objective);
        return objective;
    }

    public void setDisplayObjective(DisplaySlot slot, Objective objective) {
        displayed.put(slot, objective);
    }

    public Objective getDisplayObjective(DisplaySlot slot) {
        return displayed.get(slot);
    }

    public Collection<ScoreHolder> getTrackedPlayers() {
        List<ScoreHolder> holders = new ArrayList<>();
        for (String name : scores.keySet()) {
            holders.add(ScoreHolder.forNameOnly(name));
        }
        return holders;
    }

    public void resetAllPlayerScores(ScoreHolder holder) {
        scores.remove(holder.getScoreboardName());
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        // Setting a score here notifies nobody; the game's scoreboard reports each change so the
        // sidebar updates.
        int[] score = scores.computeIfAbsent(holder.getScoreboardName(), k -> new LinkedHashMap<>())
                .computeIfAbsent(objective, k -> new int[1]);
        return new ScoreAccess() {
            @Override
            public int get() {
                return score[0];
            }

            @Override
            public void set(int value) {
                score[0] = value;
            }
        };
    }

    /** Holder names with a score in the objective, highest score first, as the sidebar lists them. */
    public List<String> listScores(Objective objective) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Map<Objective, int[]>> entry : scores.entrySet()) {
            if (entry.getValue().containsKey(objective)) {
                names.add(entry.getKey());
            }
        }
        names.sort((a, b) -> Integer.compare(scores.get(b).get(objective)[0], scores.get(a).get(objective)[0]));
        return names;
    }
}
