/*
 * Compact picker that steps through a fixed list of captioned values with minus and plus buttons,
 * showing a caption above the current value between them. Each button step wraps around the list,
 * updates the value label and fires a ChangeEvent from this table, so ChangeListeners added to it
 * see user changes. The programmatic setters do not fire.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.List;

public class ListSlider<T> extends VisTable {

    /**
     * Current selection, or null; setSelectedItem keeps the value label in step with it.
     */
    private SelectBoxItem<T> item;

    private final Table infoTable = new Table();
    private final Button minusButton;
    private final Button plusButton;
    private final Label captionLabel;
    private final Label valueLabel;
    private final List<SelectBoxItem<T>> items;

    public ListSlider(Button minusButton, Button plusButton, Label captionLabel, Label valueLabel, List<SelectBoxItem<T>> items, T curValue) {
        super();
        this.minusButton = minusButton;
        this.plusButton = plusButton;
        this.captionLabel = captionLabel;
        this.valueLabel = valueLabel;
        this.items = items;

        add(minusButton);
        infoTable.add(captionLabel).bottom().expand().row();
        infoTable.add(valueLabel).top().expand().row();
        add(infoTable).grow();
        add(plusButton);

        setSelectedValue(curValue);

        GU.addClickCallback(minusButton, () -> {
            // Stepping wraps: with three items, minus from 0 selects 2 and plus from 2 selects 0.
            // With no selection (-1), minus picks the last item and plus the first.
            int selIndex = getSelectedIndex();
            --selIndex;
            if (selIndex < 0)
                selIndex = items.size() - 1;
            setSelectedIndex(selIndex);
            fire(new ChangeListener.ChangeEvent());
        });

        GU.addClickCallback(plusButton, () -> {
            int selIndex = getSelectedIndex();
            ++selIndex;
            if (selIndex >= items.size())
                selIndex = 0;
            setSelectedIndex(selIndex);
            fire(new ChangeListener.ChangeEvent());
        });
    }

    public T getSelectedValue() {
        SelectBoxItem<T> selItem = getSelectedItem();
        if (selItem == null)
            return null;
        return selItem.getValue();
    }

    public int getSelectedIndex() {
        if (item == null)
            return -1;
        // indexOf returns the first equal item, so with duplicate entries the index points at the
        // first.
        return items.indexOf(item);
    }

    public void setSelectedIndex(int index) {
        // An out-of-range index, including any index on an empty list, clears the selection.
        setSelectedItem(index >= 0 && index < items.size() ? items.get(index) : null);
    }

    private void setSelectedValue(T value) {
        if (value != null) {
            for (SelectBoxItem<T> item : items) {
                // Matches by equals on the item values; no match or a null value leaves nothing
                // selected and an empty value label.
                if (item.getValue().equals(value)) {
                    setSelectedItem(item);
                    return;
                }
            }
        }
        setSelectedItem(null);
    }

    private void setSelectedItem(SelectBoxItem<T> item) {
        this.item = item;
        valueLabel.setText(item == null ? "" : item.getCaption());
    }

    public void setEnabled(boolean enabled) {
        // Only the two buttons are disabled; the labels and the setters are unaffected.
        plusButton.setDisabled(!enabled);
        minusButton.setDisabled(!enabled);
    }

    public Label getCaptionLabel() {
        return captionLabel;
    }

    public Table getInfoTable() {
        return infoTable;
    }

    public List<SelectBoxItem<T>> getItems() {
        return items;
    }

    public Button getMinusButton() {
        return minusButton;
    }

    public Button getPlusButton() {
        return plusButton;
    }

    public SelectBoxItem<T> getSelectedItem() {
        return item;
    }

    public Label getValueLabel() {
        return valueLabel;
    }
}
