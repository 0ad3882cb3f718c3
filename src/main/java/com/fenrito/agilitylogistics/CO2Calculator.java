/*
 * Estimates the CO2 emitted in moving a cargo and shows the figure in kilograms. The mode radio
 * group records the chosen label in radiosel and reloads the movement-type spinner. The spinner
 * choice then decides which distance panel is shown and how its leg labels read, using radiosel at
 * that moment. The calculate button checks the inputs and costs each leg as distance plus an
 * uplift, times weight in tonnes, times a per tonne-km factor. Legs that start or end at a door
 * always use the road factors, while the main leg uses the checked mode's factors. The per-leg
 * results are held in the shared fields OCo2, PCo2 and DCo2.
 */
package com.fenrito.agilitylogistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * All listeners are attached in onCreate. The anonymous listeners share the fields below rather
 * than passing values, so each handler sees whatever the last mode or movement choice left there.
 * The three animation callbacks are empty, so implementing the listener adds no behaviour to the
 * calculation.
 */
public class CO2Calculator extends Activity implements
        Animation.AnimationListener {

    Button clear, home;
    Spinner spinner_moment;
    /**
     * Reassigned on each calculate click to the boxes of the panel in use. odtoop gets the leg
     * from the origin door, optodp the main leg and dptodd the leg to the destination door. They
     * stay null until a calculation first reaches them.
     */
    EditText weight, odtoop, optodp, dptodd;
    ScrollView sv;
    FloatingActionButton calculate;
    CardView card;
    RadioGroup radioGroup;
    RadioButton air, ocean, rail, road;

    /**
     * selectedItem is written only by the spinner listener, radiosel only by the mode listener and
     * getSelectText only by the calculate button. Before any mode is chosen, radiosel matches
     * neither "Road" nor "Rail", so the port wording and the non-road formula path apply.
     */
    String selectedItem = "", radiosel = "", getSelectText = "";

    TextView calculated_val;

    Animation animMoveToTop;

    /**
     * OCo2 holds the leg from the origin door, PCo2 the main leg and DCo2 the leg to the
     * destination door, all in kilograms. Each calculate path sets every field it adds up before
     * summing, so a shown total never includes a value left from an earlier click.
     */
    double OCo2 = 0, PCo2 = 0, DCo2 = 0;
    /**
     * Looked up again from the group's checked id at each main-leg calculation. Its label picks
     * both the uplift and the per tonne-km factor.
     */
    private RadioButton radiomodeButton;

    /**
     * Holds the activity itself, so the anonymous listeners can build adapters, intents and
     * dialogs without naming the outer class.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; the platform rejects the
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.co2calculator);

        mContext = this;

        // These lookups must follow setContentView, which creates the views they return.
        calculate = (FloatingActionButton) findViewById(R.id.btn_calculate);
        card = (CardView) findViewById(R.id.card_result);
        radioGroup = (RadioGroup) findViewById(R.id.group_mode);
        air = (RadioButton) findViewById(R.id.radio_air);
        ocean = (RadioButton) findViewById(R.id.radio_ocean);
        rail = (RadioButton) findViewById(R.id.radio_rail);
        road = (RadioButton) findViewById(R.id.radio_road);

        clear = (Button) findViewById(R.id.btn_Clear);

        sv = (ScrollView) findViewById(R.id.sw_layout); // id for ScrollView.

        // Getting the Animation and setting the Listener for it.
        animMoveToTop = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in);
        animMoveToTop.setAnimationListener(this);

        weight = (EditText) findViewById(R.id.val_weight);
        calculated_val = (TextView) findViewById(R.id.value);

        spinner_moment = (Spinner) findViewById(R.id.spinner_moment);
        // Choosing a movement type shows the matching distance panel and hides the others. Four
        // independent checks on the trimmed item text each either show their own panel or hide it.
        spinner_moment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                // Everything below compares this text with fixed English labels, so a panel
                // appears only when the array entry matches exactly after trimming.
                selectedItem = parent.getItemAtPosition(pos).toString();

                // Every view in a window shares its window token, so the weight box's token hides
                // the keyboard whichever field had focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        ((EditText) findViewById(R.id.val_weight))
                                .getWindowToken(), 0);

                // Road mode has one door-to-door distance box, while the other modes split the
                // trip into three legs.
                if (selectedItem.trim().equals("Door to Door")) {

                    // radiosel comes from the mode listener, so the mode must be chosen before the
                    // movement type for panel and labels to match. Changing the mode afterwards
                    // hides every panel anyway.
                    if (radiosel.contains("Road")) {

                        findViewById(R.id.door_to_door_road).setVisibility(
                                View.VISIBLE);
                        findViewById(R.id.door_to_door)
                                .setVisibility(View.GONE);
                        // Showing a fresh panel hides the old result and empties the panel's
                        // boxes, so an earlier total is never left beside inputs it was not
                        // computed from.
                        findViewById(R.id.card_result).setVisibility(View.GONE);

                        ((EditText) findViewById(R.id.val_door_to_door_road))
                                .setText("");

                    } else {

                        TextView dod1 = (TextView) findViewById(R.id.edt_dod1);
                        TextView dod2 = (TextView) findViewById(R.id.edt_dod2);
                        TextView dod3 = (TextView) findViewById(R.id.edt_dod3);

                        // Rail swaps "Port" for "Rail yard" in the leg labels. Every other
                        // non-road mode, including no mode yet, keeps the port wording.
                        if (radiosel.contains("Rail")) {

                            dod1.setText("Origin Door to Origin Rail yard (KM)");
                            dod2.setText("Origin Rail yard to Destination Rail yard (KM)");
                            dod3.setText("Destination Rail yard to Destination Door (KM)");
                        } else {
                            dod1.setText("Origin Door to Origin Port (KM)");
                            dod2.setText("Origin Port to Destination Port (KM)");
                            dod3.setText("Destination Port to Destination Door (KM)");
                        }

                        findViewById(R.id.door_to_door).setVisibility(
                                View.VISIBLE);
                        findViewById(R.id.door_to_door_road).setVisibility(
                                View.GONE);
                        findViewById(R.id.card_result).setVisibility(View.GONE);

                        ((EditText) findViewById(R.id.val_door_to_door_1))
                                .setText("");
                        ((EditText) findViewById(R.id.val_door_to_door_2))
                                .setText("");
                        ((EditText) findViewById(R.id.val_door_to_door_3))
                                .setText("");
                    }

                } else {

                    // Only the three-leg panel is hidden here; the road panel is hidden by the
                    // mode listener and by Clear.
                    findViewById(R.id.door_to_door).setVisibility(View.GONE);

                }

                // Door to Port has the door leg and the main leg, with no leg to the destination
                // door.
                if (selectedItem.trim().equals("Door to Port")) {

                    TextView dtop1 = (TextView) findViewById(R.id.edt_dtop1);
                    TextView dtop2 = (TextView) findViewById(R.id.edt_dtop2);

                    if (radiosel.contains("Rail")) {
                        dtop1.setText("Origin Door to Origin Rail yard (KM)");
                        dtop2.setText("Origin Rail yard to Destination Rail yard (KM)");
                    } else {
                        dtop1.setText("Origin Door to Origin Port (KM)");
                        dtop2.setText("Origin Port to Destination Port (KM)");
                    }

                    findViewById(R.id.door_to_port).setVisibility(View.VISIBLE);
                    findViewById(R.id.card_result).setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.val_door_to_port_1))
                            .setText("");
                    ((EditText) findViewById(R.id.val_door_to_port_2))
                            .setText("");
                } else {
                    findViewById(R.id.door_to_port).setVisibility(View.GONE);
                }

                // Port to Door has the main leg and the leg to the destination door.
                if (selectedItem.trim().equals("Port to Door")) {

                    TextView ptod1 = (TextView) findViewById(R.id.edt_ptod1);
                    TextView ptod2 = (TextView) findViewById(R.id.edt_ptod2);

                    if (radiosel.contains("Rail")) {
                        ptod1.setText("Origin Rail yard to Destination Rail yard (KM)");
                        ptod2.setText("Destination Rail yard to Destination Door (KM)");
                    } else {
                        ptod1.setText("Origin Port to Destination Port (KM)");
                        ptod2.setText("Destination Port to Destination Door (KM)");
                    }

                    findViewById(R.id.port_to_door).setVisibility(View.VISIBLE);
                    findViewById(R.id.card_result).setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.val_port_to_door_1))
                            .setText("");
                    ((EditText) findViewById(R.id.val_port_to_door_2))
                            .setText("");
                } else {
                    findViewById(R.id.port_to_door).setVisibility(View.GONE);
                }

                // Port to Port has only the main leg.
                if (selectedItem.trim().equals("Port to Port")) {

                    TextView ptop1 = (TextView) findViewById(R.id.edt_ptop1);

                    if (radiosel.contains("Rail")) {
                        ptop1.setText("Origin Rail yard to Destination Rail yard (KM)");
                    } else {
                        ptop1.setText("Origin Port to Destination Port (KM)");
                    }

                    findViewById(R.id.port_to_port).setVisibility(View.VISIBLE);
                    findViewById(R.id.card_result).setVisibility(View.GONE);
                    ((EditText) findViewById(R.id.val_port_to_port_1))
                            .setText("");
                } else {
                    findViewById(R.id.port_to_port).setVisibility(View.GONE);
                }

            }

            // Nothing is reset here, so the panels keep their last state.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Hides the result and all five panels, empties the weight, and selects the first movement
        // entry and the air mode. The leg boxes are not emptied here; the spinner listener empties
        // them when it next shows their panel.
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                findViewById(R.id.card_result).setVisibility(View.GONE);
                weight.setText("");

                findViewById(R.id.door_to_door).setVisibility(View.GONE);
                findViewById(R.id.door_to_port).setVisibility(View.GONE);
                findViewById(R.id.door_to_door_road).setVisibility(View.GONE);

                findViewById(R.id.port_to_port).setVisibility(View.GONE);
                findViewById(R.id.port_to_door).setVisibility(View.GONE);

                spinner_moment.setSelection(0);
                // When this changes the checked button, it runs the group's checked-change
                // listener, which records air's label in radiosel and reloads the non-road
                // movement list.
                air.setChecked(true);

            }
        });

        home = (Button) findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // CLEAR_TOP removes any activities above an existing MainActivity in the back
                // stack. finish() then ends this screen in every case.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The transition is set right after startActivity so that it applies to this
                // switch.
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                finish();

            }
        });

        // Switching mode resets the form: it records the new label, empties the weight, hides the
        // result and all five panels, and loads the movement list for that mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                // checkedId is -1 when the group is cleared, and rb is then null, so the reset
                // runs only for a real selection.
                if (null != rb && checkedId > -1) {
                    // The label is kept as shown, so the later "Road" and "Rail" checks are
                    // case-sensitive substring matches on that text.
                    radiosel = rb.getText().toString();
                    findViewById(R.id.card_result).setVisibility(View.GONE);
                    weight.setText("");

                    findViewById(R.id.door_to_door).setVisibility(View.GONE);
                    findViewById(R.id.door_to_door_road)
                            .setVisibility(View.GONE);
                    findViewById(R.id.door_to_port).setVisibility(View.GONE);
                    findViewById(R.id.port_to_port).setVisibility(View.GONE);
                    findViewById(R.id.port_to_door).setVisibility(View.GONE);

                    // Road modes get their own movement list. Any label containing "Road" takes
                    // this branch.
                    if (radiosel.contains("Road")) {

                        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                                .createFromResource(mContext,
                                        R.array.moment_type_road,
                                        R.layout.spinner_item);

                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        // The new adapter replaces the spinner items, so the previous movement
                        // choice has to be made again under the new mode.
                        spinner_moment.setAdapter(adapter);

                    } else {

                        ArrayAdapter<CharSequence> adapter = ArrayAdapter
                                .createFromResource(mContext,
                                        R.array.moment_type,
                                        R.layout.spinner_item);

                        adapter.setDropDownViewResource(R.layout.spinner_item);
                        spinner_moment.setAdapter(adapter);
                    }
                }
            }
        });

        // Checks the movement type, then the weight, then each leg from first to last. It shows
        // one dialog and stops at the first gap, and the result card appears only after the final
        // leg of the chosen movement parses.
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(calculate.getWindowToken(), 0);

                // Read fresh on each click, so the calculation follows the spinner even if
                // selectedItem were stale.
                getSelectText = spinner_moment.getSelectedItem().toString();

                // The placeholder entry is matched by its text; any other entry goes on to the
                // weight check.
                if (getSelectText.trim().equals("Select Type")) {

                    onDialog("Please select Movement Type");
                    findViewById(R.id.card_result).setVisibility(View.GONE);

                } else if (TextUtils.isEmpty(weight.getText().toString()
                        .trim())) {

                    // Only emptiness is checked here. Text that is not a number is caught by the
                    // handler at the end.
                    onDialog("Enter cargo weight in KG");
                    weight.requestFocus();
                    findViewById(R.id.card_result).setVisibility(View.GONE);
                } else {

                    // Text that is no number, such as a lone ".", ends the calculation with a
                    // dialog.
                    try {
                    // // Road

                    if (radiosel.contains("Road")) {

                        // In road mode, only the Door to Door entry has a calculation.
                        if (getSelectText.trim()
                                .equals("Door to Door")) {

                            odtoop = (EditText) findViewById(R.id.val_door_to_door_road);

                            if (TextUtils.isEmpty(odtoop.getText().toString()
                                    .trim())) {

                                onDialog("Orgin Door to Destination Door - Enter distance in (KM)");
                                odtoop.requestFocus();
                            } else {

                                // parseDouble accepts the words NaN and Infinity, so these checks
                                // keep such input out of the formula. Text that is not a number
                                // throws instead and is caught below.
                                if (!Double.isNaN(Double.parseDouble(odtoop.getText().toString().trim()))
                                        && !Double.isInfinite(Double.parseDouble(odtoop.getText().toString().trim()))) {

                                    // Road door to door is one leg: distance plus 20%, times
                                    // weight in tonnes, times 0.13667. For 100 km and 1000 kg:
                                    // (100 + 20) × 1.0 × 0.13667 = 16.4004, shown as "16.40 KG".
                                    OCo2 = (Double.parseDouble(odtoop
                                            .getText().toString().trim()) + (Double.parseDouble(odtoop
                                            .getText().toString().trim()) * (0.20)))
                                            * (Double.parseDouble(weight.getText().toString().trim()) * (0.001))
                                            * (0.13667);

                                    // Rounds to two decimals and adds a fixed KG suffix. The
                                    // format uses the device's default locale, so the decimal
                                    // separator may be a comma.
                                    String result = String.format("%.2f KG",
                                            OCo2);

                                    findViewById(R.id.card_result)
                                            .setVisibility(View.VISIBLE);
                                    calculated_val.setText(result);

                                    // Posting waits until the card just made visible has been laid
                                    // out, so the scroll reaches the new bottom.
                                    sv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sv.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    });
                                } else {

                                    // A NaN or infinite distance zeroes this leg and leaves no
                                    // result on screen, without a dialog.
                                    OCo2 = 0.0;
                                }
                            }
                        }

                    } else {

                        // // Door to Door

                        if (getSelectText.trim()
                                .equals("Door to Door")) {

                            // The three-leg path nests each leg inside the previous leg's
                            // non-empty check. A later box is read only once the earlier boxes
                            // have text, and the first empty box gets the dialog and the focus.
                            odtoop = (EditText) findViewById(R.id.val_door_to_door_1);

                            if (TextUtils.isEmpty(odtoop.getText().toString()
                                    .trim())) {

                                // The dialog wording follows the same Rail-or-port rule as the
                                // panel labels.
                                if (radiosel.contains("Rail")) {
                                    onDialog("Orgin Door to Origin Rail yard - Enter distance in (KM)");
                                } else {
                                    onDialog("Orgin Door to Origin Port - Enter distance in (KM)");
                                }
                                odtoop.requestFocus();
                            } else {

                                if (!Double.isNaN(Double.parseDouble(odtoop.getText().toString().trim()))
                                        && !Double.isInfinite(Double.parseDouble(odtoop.getText().toString().trim()))) {

                                    // The leg from the origin door is always costed as road, with
                                    // a 20% uplift and 0.13667 per tonne-km, whatever the main
                                    // mode. For 100 km and 1000 kg: 120 × 1.0 × 0.13667 = 16.4004.
                                    OCo2 = (Double.parseDouble(odtoop
                                            .getText().toString().trim()) + (Double.parseDouble(odtoop
                                            .getText().toString().trim()) * (0.20)))
                                            * (Double.parseDouble(weight.getText().toString().trim()) * (0.001))
                                            * (0.13667);
                                } else {

                                    OCo2 = 0.0;
                                }

                                // Reached even when the first distance was NaN or infinite; that
                                // leg then counts as 0.
                                optodp = (EditText) findViewById(R.id.val_door_to_door_2);

                                if (TextUtils.isEmpty(optodp.getText().toString()
                                        .trim())) {
                                    if (radiosel.contains("Rail")) {
                                        onDialog("Origin Rail yard to Destination Rail yard - Enter distance in (KM)");
                                    } else {
                                        onDialog("Origin Port to Destination Port - Enter distance in (KM)");
                                    }
                                    optodp.requestFocus();
                                } else {

                                    if (!Double.isNaN(Double.parseDouble(optodp.getText().toString().trim()))
                                            && !Double.isInfinite(Double.parseDouble(optodp.getText().toString().trim()))) {

                                        // Requires a checked mode, because the label is read from
                                        // the checked button rather than from radiosel.
                                        int selectedId = radioGroup
                                                .getCheckedRadioButtonId();
                                        radiomodeButton = (RadioButton) findViewById(selectedId);

                                        double mval;

                                        // The uplift factor is 0.08 when the upper-cased label is
                                        // exactly "AIR", and 0.15 when it contains "OCEAN". Every
                                        // other case gets 0.20, so the last two branches give the
                                        // same value.
                                        if (radiomodeButton.getText().toString()
                                                .toUpperCase().equals("AIR")) {
                                            mval = 0.08;
                                        } else if (radiomodeButton.getText()
                                                .toString().toUpperCase().contains("OCEAN")) {
                                            mval = 0.15;
                                        } else if (radiomodeButton.getText()
                                                .toString().contains("ROAD")) {
                                            mval = 0.20;
                                        } else {
                                            mval = 0.20;
                                        }

                                        // Main-leg tonne-km is distance plus the mode's uplift,
                                        // times weight divided by 1000. For 1000 km by ocean and
                                        // 1000 kg: (1000 + 150) × 1.0 = 1150.
                                        double pda = (Double
                                                .parseDouble(optodp.getText()
                                                        .toString().trim()) + (Double
                                                .parseDouble(optodp.getText()
                                                        .toString().trim()) * (mval)))
                                                * (Double.parseDouble(weight.getText().toString().trim()) * (0.001));

                                        double dis = 0;

                                        // This match differs from the uplift block. Here ocean
                                        // needs the exact upper-cased label and air only has to be
                                        // contained in it. Anything that is neither ocean, air nor
                                        // road, such as rail, takes 0.04116.
                                        String mode = radiomodeButton.getText()
                                                .toString().toUpperCase();

                                        if (mode.equals("OCEAN")) {
                                            dis = 0.01926;
                                        } else if (mode.contains("AIR")) {
                                            dis = 0.72228;
                                        } else if (mode.contains("ROAD")) {
                                            dis = 0.13667;
                                        } else {
                                            dis = 0.04116;
                                        }
                                        // Continuing the ocean example, 1150 × 0.01926 = 22.149
                                        // kg. By air, 1000 km at 500 kg gives 1080 × 0.5 × 0.72228
                                        // = 390.0312. By rail, 500 km at 2000 kg gives 600 × 2 ×
                                        // 0.04116 = 49.392.
                                        PCo2 = pda * dis;

                                    } else {
                                        // A NaN or infinite main-leg distance zeroes PCo2, but the
                                        // last leg is still read and summed.
                                        PCo2 = 0.0;
                                    }

                                    // Reached only once the main-leg box has text, which keeps the
                                    // dialogs in leg order.
                                    dptodd = (EditText) findViewById(R.id.val_door_to_door_3);

                                    if (TextUtils.isEmpty(dptodd.getText().toString()
                                            .trim())) {

                                        if (radiosel.contains("Rail")) {
                                            onDialog("Destination Rail yard to Destination Door - Enter distance in (KM)");
                                        } else {
                                            onDialog("Destination Port to Destination Door - Enter distance in (KM)");
                                        }
                                        dptodd.requestFocus();
                                    } else {

                                        if (!Double.isNaN(Double.parseDouble(dptodd
                                                .getText().toString().trim()))
                                                && !Double.isInfinite(Double
                                                .parseDouble(dptodd.getText()
                                                        .toString().trim()))) {

                                            // The leg to the destination door uses the same road
                                            // factors as the first leg. For 50 km at 1000 kg: 60 ×
                                            // 1.0 × 0.13667 = 8.2002.
                                            DCo2 = (Double.parseDouble(dptodd
                                                    .getText().toString().trim()) + (Double.parseDouble(dptodd
                                                    .getText().toString().trim()) * (0.20)))
                                                    * (Double.parseDouble(weight.getText().toString().trim()) * (0.001))
                                                    * (0.13667);

                                            // With legs of 100 km, 1000 km by ocean and 50 km at
                                            // 1000 kg: 16.4004 + 22.149 + 8.2002 = 46.7496, shown
                                            // as "46.75 KG".
                                            String result = String.format("%.2f KG",
                                                    OCo2 + PCo2 + DCo2);

                                            findViewById(R.id.card_result)
                                                    .setVisibility(View.VISIBLE);
                                            calculated_val.setText(result);

                                            sv.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    sv.fullScroll(ScrollView.FOCUS_DOWN);
                                                }
                                            });
                                        } else {
                                            DCo2 = 0.0;
                                        }
                                    }
                                }
                            }

                        }

                        // // Door to Port

                        if (getSelectText.trim()
                                .equals("Door to Port")) {

                            // Door to Port repeats the first two legs of Door to Door with the
                            // same factors. It shows their sum once the main leg parses.
                            odtoop = (EditText) findViewById(R.id.val_door_to_port_1);

                            if (TextUtils.isEmpty(odtoop.getText().toString()
                                    .trim())) {

                                if (radiosel.contains("Rail")) {
                                    onDialog("Orgin Door to Origin Rail yard - Enter distance in (KM)");
                                } else {
                                    onDialog("Orgin Door to Origin Port - Enter distance in (KM)");
                                }
                                odtoop.requestFocus();
                            } else {

                                if (!Double.isNaN(Double.parseDouble(odtoop.getText().toString().trim()))
                                        && !Double.isInfinite(Double.parseDouble(odtoop.getText().toString().trim()))) {

                                    OCo2 = (Double.parseDouble(odtoop
                                            .getText().toString().trim()) + (Double.parseDouble(odtoop
                                            .getText().toString().trim()) * (0.20)))
                                            * (Double.parseDouble(weight.getText().toString().trim()) * (0.001))
                                            * (0.13667);
                                } else {

                                    OCo2 = 0.0;
                                }

                                optodp = (EditText) findViewById(R.id.val_door_to_port_2);

                                if (TextUtils.isEmpty(optodp.getText().toString()
                                        .trim())) {

                                    if (radiosel.contains("Rail")) {
                                        onDialog("Origin Rail yard to Destination Rail yard - Enter distance in (KM)");
                                    } else {
                                        onDialog("Origin Port to Destination Port - Enter distance in (KM)");
                                    }
                                    optodp.requestFocus();
                                } else {

                                    if (!Double.isNaN(Double.parseDouble(optodp.getText().toString().trim()))
                                            && !Double.isInfinite(Double.parseDouble(optodp.getText()
                                            .toString().trim()))) {

                                        // As on the three-leg path, the mode is read from the
                                        // checked button, so a mode must be checked.
                                        int selectedId = radioGroup
                                                .getCheckedRadioButtonId();
                                        radiomodeButton = (RadioButton) findViewById(selectedId);

                                        double mval;

                                        if (radiomodeButton.getText().toString()
                                                .toUpperCase().equals("AIR")) {
                                            mval = 0.08;
                                        } else if (radiomodeButton.getText()
                                                .toString().toUpperCase().contains("OCEAN")) {
                                            mval = 0.15;
                                        } else if (radiomodeButton.getText()
                                                .toString().contains("ROAD")) {
                                            mval = 0.20;
                                        } else {
                                            mval = 0.20;
                                        }

                                        double pda = (Double
                                                .parseDouble(optodp.getText()
                                                        .toString().trim()) + (Double
                                                .parseDouble(optodp.getText()
                                                        .toString().trim()) * (mval)))
                                                * (Double.parseDouble(weight.getText().toString().trim()) * (0.001));

                                        double dis = 0;

                                        String mode = radiomodeButton.getText()
                                                .toString().toUpperCase();

                                        if (mode.equals("OCEAN")) {
                                            dis = 0.01926;
                                        } else if (mode.contains("AIR")) {
                                            dis = 0.72228;
                                        } else if (mode.contains("ROAD")) {
                                            dis = 0.13667;
                                        } else {
                                            dis = 0.04116;
                                        }
                                        PCo2 = pda * dis;

                                        // With the example legs, 16.4004 + 22.149 = 38.5494, shown
                                        // as "38.55 KG".
                                        String result = String.format("%.2f KG",
                                                OCo2 + PCo2);

                                        findViewById(R.id.card_result)
                                                .setVisibility(View.VISIBLE);
                                        calculated_val.setText(result);

                                        sv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                sv.fullScroll(ScrollView.FOCUS_DOWN);
                                            }
                                        });
                                    } else {

                                        PCo2 = 0.0;
                                    }
                                }
                            }
                        }

                        if (getSelectText.trim()
                                .equals("Port to Door")) {

                            // Port to Door starts at the main leg, so OCo2 is neither set nor
                            // added here.
                            optodp = (EditText) findViewById(R.id.val_port_to_door_1);

                            if (TextUtils.isEmpty(optodp.getText().toString()
                                    .trim())) {

                                if (radiosel.contains("Rail")) {
                                    onDialog("Origin Rail yard to Destination Rail yard - Enter distance in (KM)");
                                } else {
                                    onDialog("Origin Port to Destination Port - Enter distance in (KM)");
                                }
                                optodp.requestFocus();
                            } else {

                                if (!Double.isNaN(Double.parseDouble(optodp.getText().toString().trim()))
                                        && !Double.isInfinite(Double.parseDouble(optodp.getText()
                                        .toString().trim()))) {

                                    int selectedId = radioGroup
                                            .getCheckedRadioButtonId();
                                    radiomodeButton = (RadioButton) findViewById(selectedId);

                                    double mval;

                                    if (radiomodeButton.getText().toString()
                                            .toUpperCase().equals("AIR")) {
                                        mval = 0.08;
                                    } else if (radiomodeButton.getText()
                                            .toString().toUpperCase().contains("OCEAN")) {
                                        mval = 0.15;
                                    } else if (radiomodeButton.getText()
                                            .toString().contains("ROAD")) {
                                        mval = 0.20;
                                    } else {
                                        mval = 0.20;
                                    }

                                    double pda = (Double
                                            .parseDouble(optodp.getText()
                                                    .toString().trim()) + (Double
                                            .parseDouble(optodp.getText()
                                                    .toString().trim()) * (mval)))
                                            * (Double.parseDouble(weight.getText().toString().trim()) * (0.001));

                                    double dis = 0;

                                    String mode = radiomodeButton.getText()
                                            .toString().toUpperCase();

                                    if (mode.equals("OCEAN")) {
                                        dis = 0.01926;
                                    } else if (mode.contains("AIR")) {
                                        dis = 0.72228;
                                    } else if (mode.contains("ROAD")) {
                                        dis = 0.13667;
                                    } else {
                                        dis = 0.04116;
                                    }
                                    PCo2 = pda * dis;

                                } else {
                                    PCo2 = 0.0;
                                }

                                // Read only after the main-leg box has text; a NaN or infinite
                                // main leg counts as 0 in the sum.
                                dptodd = (EditText) findViewById(R.id.val_port_to_door_2);

                                if (TextUtils.isEmpty(dptodd.getText().toString()
                                        .trim())) {

                                    if (radiosel.contains("Rail")) {
                                        onDialog("Destination Rail yard to Destination Door - Enter distance in (KM)");
                                    } else {
                                        onDialog("Destination Port to Destination Door - Enter distance in (KM)");
                                    }
                                    dptodd.requestFocus();
                                } else {

                                    if (!Double.isNaN(Double.parseDouble(dptodd
                                            .getText().toString().trim()))
                                            && !Double.isInfinite(Double
                                            .parseDouble(dptodd.getText()
                                                    .toString().trim()))) {

                                        DCo2 = (Double.parseDouble(dptodd
                                                .getText().toString().trim()) + (Double.parseDouble(dptodd
                                                .getText().toString().trim()) * (0.20)))
                                                * (Double.parseDouble(weight.getText().toString().trim()) * (0.001))
                                                * (0.13667);

                                        // With the example legs, 22.149 + 8.2002 = 30.3492, shown
                                        // as "30.35 KG".
                                        String result = String.format("%.2f KG",
                                                PCo2 + DCo2);

                                        findViewById(R.id.card_result)
                                                .setVisibility(View.VISIBLE);
                                        calculated_val.setText(result);

                                        sv.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                sv.fullScroll(ScrollView.FOCUS_DOWN);
                                            }
                                        });
                                    } else {
                                        DCo2 = 0.0;
                                    }
                                }
                            }
                        }

                        if (getSelectText.trim()
                                .equals("Port to Port")) {

                            // Port to Port costs the main leg alone, with the same mode rules as
                            // the other paths.
                            optodp = (EditText) findViewById(R.id.val_port_to_port_1);

                            if (TextUtils.isEmpty(optodp.getText().toString()
                                    .trim())) {

                                if (radiosel.contains("Rail")) {
                                    onDialog("Origin Rail yard to Destination Rail yard - Enter distance in (KM)");
                                } else {
                                    onDialog("Origin Port to Destination Port - Enter distance in (KM)");
                                }

                                optodp.requestFocus();
                            } else {

                                if (!Double.isNaN(Double.parseDouble(optodp.getText().toString().trim()))
                                        && !Double.isInfinite(Double.parseDouble(optodp.getText()
                                        .toString().trim()))) {

                                    int selectedId = radioGroup
                                            .getCheckedRadioButtonId();
                                    radiomodeButton = (RadioButton) findViewById(selectedId);

                                    double mval;

                                    if (radiomodeButton.getText().toString()
                                            .toUpperCase().equals("AIR")) {
                                        mval = 0.08;
                                    } else if (radiomodeButton.getText()
                                            .toString().toUpperCase().contains("OCEAN")) {
                                        mval = 0.15;
                                    } else if (radiomodeButton.getText()
                                            .toString().contains("ROAD")) {
                                        mval = 0.20;
                                    } else {
                                        mval = 0.20;
                                    }

                                    double pda = (Double
                                            .parseDouble(optodp.getText()
                                                    .toString().trim()) + (Double
                                            .parseDouble(optodp.getText()
                                                    .toString().trim()) * (mval)))
                                            * (Double.parseDouble(weight.getText().toString().trim()) * (0.001));

                                    double dis = 0;

                                    String mode = radiomodeButton.getText()
                                            .toString().toUpperCase();

                                    if (mode.equals("OCEAN")) {
                                        dis = 0.01926;
                                    } else if (mode.contains("AIR")) {
                                        dis = 0.72228;
                                    } else if (mode.contains("ROAD")) {
                                        dis = 0.13667;
                                    } else {
                                        dis = 0.04116;
                                    }
                                    PCo2 = pda * dis;

                                    // The total is just PCo2, for example "22.15 KG" for 1000 km
                                    // by ocean at 1000 kg.
                                    String result = String.format("%.2f KG",
                                            PCo2);

                                    findViewById(R.id.card_result)
                                            .setVisibility(View.VISIBLE);
                                    calculated_val.setText(result);

                                    sv.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sv.fullScroll(ScrollView.FOCUS_DOWN);
                                        }
                                    });
                                } else {
                                    PCo2 = 0.0;
                                }
                            }
                        }
                    }
                    } catch (NumberFormatException e) {
                        // The message names both weight and distances because every formula parses
                        // the weight as well, so any parse can throw. Any result from an earlier
                        // click is hidden together with the dialog.
                        onDialog("Enter the weight and distances as numbers");
                        findViewById(R.id.card_result).setVisibility(View.GONE);
                    }

                }

            }
        });
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Unlike the Home button, this finishes without starting MainActivity, returning to whatever
     * lies below in the back stack. The transition is set after finish() so that it applies to
     * closing this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Shows a message with one OK button. Back and outside touches do not close it; OK closes it
     * because the empty listener leaves the default dismissal in place.
     */
    public void onDialog(String text) {
        // mContext is the activity, which the dialog needs for its window.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
