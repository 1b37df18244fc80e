// Stand-in for Forge's net.minecraftforge.client.event.ScreenEvent.
package net.minecraftforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }
    public Screen getScreen() { return screen; }

    public static abstract class Init extends ScreenEvent {
        private final Consumer<AbstractWidget> add;

        protected Init(Screen screen, Consumer<AbstractWidget> add) { super(screen); this.add = add; }
        /**
         * Takes only widgets, where Forge's addListener accepts any GuiEventListener; there is no
         * removeListener either.
         */
        public void addListener(AbstractWidget listener) { add.accept(listener); }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<AbstractWidget> add) { super(screen, add); }
        }
    }

    public static abstract class KeyPressed extends ScreenEvent {
        private final int keyCode, scanCode;

        /**
         * No modifiers are kept; Forge's KeyPressed also reports them through getModifiers.
         */
        protected KeyPressed(Screen screen, int keyCode, int scanCode) { super(screen); this.keyCode = keyCode; this.scanCode = scanCode; }
        public int getKeyCode() { return keyCode; }
        public int getScanCode() { return scanCode; }

        @Cancelable
        public static class Pre extends KeyPressed {
            public Pre(Screen screen, int keyCode, int scanCode) { super(screen, keyCode, scanCode); }
        }
    }

    public static abstract class MouseScrolled extends ScreenEvent {
        private final double mouseX, mouseY, scrollDelta;

        protected MouseScrolled(Screen screen, double mouseX, double mouseY, double scrollDelta) { super(screen); this.mouseX = mouseX; this.mouseY = mouseY; this.scrollDelta = scrollDelta; }
        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
        public double getScrollDelta() { return scrollDelta; }

        @Cancelable
        public static class Pre extends MouseScrolled {
            public Pre(Screen screen, double mouseX, double mouseY, double scrollDelta) { super(screen, mouseX, mouseY, scrollDelta); }
        }
    }
}
