// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Chat text. Styles only colour it on a client, so the stand-in keeps the text alone. */
public final class Component {

    private final StringBuilder text;

    private Component(String text) {
        this.text = new StringBuilder(text);
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting format) {
        return this;
    }

    public Component append(Component sibling) {
        text.append(sibling.getString());
        return this;
    }

    public String getString() {
        return text.toString();
    }
}
