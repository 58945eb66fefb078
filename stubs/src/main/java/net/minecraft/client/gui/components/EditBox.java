// Stand-in for net.minecraft.client.gui.components.EditBox of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field. It keeps its text (cut to the maximum length and checked by the filter),
 * the cursor, and tells the responder of each change; while focused it takes typed characters,
 * Backspace, Delete, Home, End and the arrow keys.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int textColor = 0xE0E0E0;
    @Nullable
    private Component hint;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    public void setFilter(Predicate<String> validator) {
        filter = validator;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setEditable(boolean enabled) {
        isEditable = enabled;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    private void onValueChange(String newText) {
        if (responder != null) responder.accept(newText);
    }

    /** Puts text in at the cursor, as far as the length allows and the filter accepts. */
    public void insertText(String text) {
        // Typed text goes in as given and nothing is selected to replace, unlike the game, which
        // drops characters not allowed in chat and overwrites any selection.
        String room = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        String next = value.substring(0, cursorPos) + room + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += room.length();
        onValueChange(value);
    }

    private void deleteChars(int count) {
        int from = Math.min(cursorPos, cursorPos + count), to = Math.max(cursorPos, cursorPos + count);
        from = Math.max(0, from);
        to = Math.min(value.length(), to);
        if (from >= to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = from;
        onValueChange(value);
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The modifiers are ignored here, so Ctrl+A, copy, cut, paste, Shift selection and Ctrl
        // word jumps do nothing, unlike the game's text box.
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> setCursorPosition(cursorPos + 1);
            case 263 -> setCursorPosition(cursorPos - 1);
            case 268 -> setCursorPosition(0);
            case 269 -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY) || button != 0) return false;
        setFocused(true);
        // Every character counts as Font.CHAR_WIDTH wide from the box's left edge, unlike the
        // game, which measures real glyph widths from the scrolled display position.
        int chars = (int) ((mouseX - getX() - (bordered ? 4 : 0)) / Font.CHAR_WIDTH);
        setCursorPosition(chars);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX() + (bordered ? 4 : 0);
        int y = getY() + (bordered ? (height - 8) / 2 : 0);
        // Only the text is drawn, in textColor even when not editable; the game also draws the
        // border, cursor, selection and scrolling, and greys uneditable text.
        if (value.isEmpty() && hint != null && !isFocused()) guiGraphics.drawString(font, hint, x, y, textColor);
        else guiGraphics.drawString(font, value, x, y, textColor);
    }
}
