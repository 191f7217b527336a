/*
 * Builds a demo dialog with one sample widget for every style that the VisUI skin registers under
 * each of thirteen widget style classes. Each section adds a heading row and then passes its
 * widgets to addUiExample, which places them three to a row in one shared table and returns the
 * running column count. The table sits in a fixed-size, vertically scrolling pane inside an
 * AppDialog that is shown through GU.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;

public class ShowUIExampleCallback implements Callback {

    @Override
    public void call() throws Exception {
        // The anonymous subclass overrides createUI so that the dialog's content table receives
        // the sample grid.
        AppDialog appDialog = new AppDialog("UI Example", true) {

            @Override
            protected void createUI(Table table) {
                Table wrapper = new Table();
                // Every cell added to wrapper, whether a heading or a sample, gets 8 units of
                // spacing by default.
                wrapper.defaults().space(8);
                // Holds the column index within the current row, from 0 to 2. Each section resets
                // it to 0 because the previous section always ends its row.
                int count;

                // Skin.getAll returns null when the skin has no entry for a style class, so a
                // whole section is skipped instead of showing a heading with nothing under it.
                ObjectMap<String, ?> skinClass = VisUI.getSkin().getAll(SelectBox.SelectBoxStyle.class);
                if (skinClass != null) {
                    count = 0;
                    // The heading gets a row of its own, drawn with the skin's validation label
                    // style.
                    wrapper.add(new VisLabel("SelectBox", "validation")).colspan(4).grow().row();
                    // Entries come in the ObjectMap's hash order, not sorted by style name, so
                    // samples within a section appear in that order.
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        count = addUiExample(wrapper, new SelectBox<>((SelectBox.SelectBoxStyle) entry.value), count);
                    }
                    // Closes a partly filled last row. For example, 5 styles leave count at 2 with
                    // an open row, and this ends it so the next heading starts on a fresh line.
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(VisTextField.VisTextFieldStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("VisTextField", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        // The style name is used as the field's initial text, so each sample
                        // labels itself. The check boxes and text buttons below work the same way.
                        count = addUiExample(wrapper, new VisTextField(entry.key, (VisTextField.VisTextFieldStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(TextField.TextFieldStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("TextField", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        count = addUiExample(wrapper, new TextField(entry.key, (TextField.TextFieldStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(CheckBox.CheckBoxStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("CheckBox", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        count = addUiExample(wrapper, new CheckBox(entry.key, (CheckBox.CheckBoxStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(VisCheckBox.VisCheckBoxStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("VisCheckBox", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        count = addUiExample(wrapper, new VisCheckBox(entry.key, (VisCheckBox.VisCheckBoxStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(VisTextButton.VisTextButtonStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("VisTextButton", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        count = addUiExample(wrapper, new VisTextButton(entry.key, (VisTextButton.VisTextButtonStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(TextButton.TextButtonStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("TextButton", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        count = addUiExample(wrapper, new TextButton(entry.key, (TextButton.TextButtonStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(Button.ButtonStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("Button", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        // A plain Button has no text of its own, so a label with the style name is
                        // placed inside it as its content.
                        Button button = new Button((Button.ButtonStyle) entry.value);
                        button.add(new VisLabel(entry.key));
                        count = addUiExample(wrapper, button, count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(Slider.SliderStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("Slider", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        // The slider runs from 0 to 100 in steps of 1. The true argument makes it
                        // vertical.
                        VisSlider slider = new VisSlider(0, 100, 1, true, (Slider.SliderStyle) entry.value);
                        count = addUiExample(wrapper, slider, count);
                        // The cell can only be looked up after addUiExample has created it. A
                        // height of 160 gives the vertical slider room for its track, since the
                        // cell itself is only set to 280 wide.
                        wrapper.getCell(slider).height(160);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(VisImageButton.VisImageButtonStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("VisImageButton", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        // Image buttons and separators below carry no text, so only their styles'
                        // drawables tell the samples apart.
                        count = addUiExample(wrapper, new VisImageButton((VisImageButton.VisImageButtonStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(Separator.SeparatorStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("Separator", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        count = addUiExample(wrapper, new Separator((Separator.SeparatorStyle) entry.value), count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(LinkLabel.LinkLabelStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("LinkLabel", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        Label label = new LinkLabel(entry.key, (LinkLabel.LinkLabelStyle) entry.value);
                        // Centring keeps the style name in the middle of its 280-wide cell.
                        label.setAlignment(Align.center);
                        count = addUiExample(wrapper, label, count);
                    }
                    wrapper.row();
                }

                skinClass = VisUI.getSkin().getAll(Label.LabelStyle.class);
                if (skinClass != null) {
                    count = 0;
                    wrapper.add(new VisLabel("Label", "validation")).colspan(4).grow().row();
                    for (ObjectMap.Entry<String, ?> entry : skinClass.entries()) {
                        Label label = new Label(entry.key, (Label.LabelStyle) entry.value);
                        label.setAlignment(Align.center);
                        // Turns on debug drawing for the label, so its bounds are outlined inside
                        // the cell.
                        label.debug();
                        count = addUiExample(wrapper, label, count);
                    }
                    wrapper.row();
                }

                VisScrollPane scrollPane = new VisScrollPane(wrapper);
                // Horizontal scrolling is off and vertical is on. Three 280-wide columns plus two
                // 8-unit spaces come to 856, which fits the 880 width, so only the height needs to
                // scroll.
                scrollPane.setScrollingDisabled(true, false);

                // The visible area is fixed at 880 by 480 with 8 units of padding, however many
                // styles the skin holds.
                table.pad(8).add(scrollPane).size(880, 480);
                // Removes the padding around the dialog's button row.
                getButtonsTable().pad(0);
            }
        };
        GU.showDialog(appDialog);
    }

    // Adds the actor to the current row and wraps after three columns; returns the new column index
    private int addUiExample(Table wrapper, Actor actor, int count) {
        // Every sample cell is 280 wide.
        Cell<Actor> cell = wrapper.add(actor).width(280);
        // With fill off, the actor keeps its preferred size instead of stretching to the cell.
        cell.fill(false);
        // The pre-increment counts the actor just added. Starting from 0, successive calls return
        // 1, then 2, then 0 once the third actor closes the row.
        if (++count >= 3) {
            wrapper.row();
            count = 0;
        }
        return count;
    }
}
