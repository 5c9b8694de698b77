package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Stand-in for net.minecraft.client.gui.components.CycleButton: only what quabetia calls. */
public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final Function<T, Tooltip> tooltipSupplier;
    private final OnValueChange<T> onValueChange;
    private final boolean displayOnlyValue;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, Builder<T> builder, int index,
                OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = builder.values;
        this.valueStringifier = builder.valueStringifier;
        this.tooltipSupplier = builder.tooltipSupplier;
        this.displayOnlyValue = builder.displayOnlyValue;
        this.onValueChange = onValueChange;
        this.index = index;
        show(values.get(index));
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public static Builder<Boolean> m_168916_(boolean initialValue) {
        return new Builder<Boolean>(b -> b ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF)
                .m_168961_(Boolean.TRUE, Boolean.FALSE).m_168948_(initialValue);
    }

    @Override
    public void onPress() {
        index = Math.floorMod(index + (Screen.hasShiftDown() ? -1 : 1), values.size());
        show(values.get(index));
        onValueChange.onValueChange(this, value);
    }

    private void show(T next) {
        value = next;
        Component text = valueStringifier.apply(next);
        // The label is joined here as the literal "name: value", unlike Minecraft, which builds it
        // from the options.generic_value translation.
        setMessage(displayOnlyValue ? text : Component.empty().append(name).append(": ").append(text));
        if (tooltipSupplier != null) setTooltip(tooltipSupplier.apply(next));
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;
        private Function<T, Tooltip> tooltipSupplier;
        private boolean displayOnlyValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public Builder<T> m_232498_(Function<T, Tooltip> tooltipSupplier) {
            this.tooltipSupplier = tooltipSupplier;
            return this;
        }

        public Builder<T> m_168929_() {
            displayOnlyValue = true;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name,
                                        OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            int index = initialValue == null ? 0 : Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, this, index, onValueChange);
        }
    }
}
