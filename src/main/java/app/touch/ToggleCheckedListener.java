/*
 * A checked-change listener for compound buttons, built from a MyToggleButton. Its callback body
 * is empty, so a change of checked state triggers nothing here.
 */
package app.touch;

import android.widget.CompoundButton;

import com.obrivio.math.soroban.view.MyToggleButton;

public class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public ToggleCheckedListener(MyToggleButton link) {
    }
}
