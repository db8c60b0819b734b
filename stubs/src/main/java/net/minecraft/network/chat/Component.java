// Stand-in for Minecraft's Component (not the real game).
package net.minecraft.network.chat;

public interface Component {
    /** The text of this component and its siblings, § codes kept as written. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
