/*
 * Lets the user choose which content categories appear as tabs on the main screen. onCreate builds
 * one checkbox per CONTENT entry except the last and sets each from Config. Every check change,
 * whether tapped or set by the select-all and select-none buttons, is saved through Config at that
 * checkbox's position. Going back starts MainActivity again so it rebuilds its tabs from the saved
 * choices.
 */
package ir.syrelor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import ir.syrelor.data.Config;

public class CatBookmarkActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private LinearLayout layoutIn;
    private Button btnAll;
    private Button btnNone;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bookmarks_layout);

        layoutIn = (LinearLayout) findViewById(R.id.bookmark_layout);
        btnAll = (Button) findViewById(R.id.bookmark_btnSelectAll);
        btnNone = (Button) findViewById(R.id.bookmark_btnSelectNone);
        config = new Config(this);

        Typeface typeFace = Typeface
                .createFromAsset(getAssets(), "font/adobe-arabic.ttf");
        btnAll.setTypeface(typeFace);
        btnNone.setTypeface(typeFace);

        btnAll.setOnClickListener(this);
        btnNone.setOnClickListener(this);

        // The loop stops one short of CONTENT.length, so the final entry never gets a checkbox:
        // with eleven entries, indexes 0 to 9 are listed.
        for (int k = 0; k < MainActivity.CONTENT.length - 1; k++) {
            CheckBox ch = new CheckBox(this);
            ch.setText(MainActivity.CONTENT[k]);
            ch.setTextColor(Color.BLACK);
            ch.setGravity(Gravity.RIGHT);
            ch.setOnCheckedChangeListener(this);
            ch.setTypeface(typeFace);
            ch.setTextSize(25f);

            if (config.getBookmarkEnabled(k))
                ch.setChecked(true);
            else
                ch.setChecked(false);

            layoutIn.addView(ch);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox's position in layoutIn serves as the category index, which holds only while
        // the checkboxes were added in CONTENT order.
        int index = layoutIn.indexOfChild(buttonView);
        config.setBookmarkEnabled(index, isChecked);
    }

    @Override
    public void onBackPressed() {
        // MainActivity finishes itself before opening this screen, so it has to be started again
        // here to come back with the updated tabs.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == btnAll) {
            // Each setChecked call fires onCheckedChanged, so these loops also save every choice
            // to Config.
            for (int k = 0; k < MainActivity.CONTENT.length - 1; k++)
                ((CheckBox) layoutIn.getChildAt(k)).setChecked(true);
        }
        if (view == btnNone) {
            for (int k = 0; k < MainActivity.CONTENT.length - 1; k++)
                ((CheckBox) layoutIn.getChildAt(k)).setChecked(false);
        }
    }

}
