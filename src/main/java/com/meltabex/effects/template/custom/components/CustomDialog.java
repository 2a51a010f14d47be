/*
 * Shows a message dialog with either one ok button or a yes/no pair, chosen by the mode given to
 * the constructor. Yes stores 1 and no stores 0 in the static SaveShareActivity.DIALOG_LISTENER,
 * while ok leaves that value untouched. The caller reads that field after the dialog is dismissed.
 */
package com.meltabex.effects.template.custom.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltabex.effects.template.R;
import com.meltabex.effects.template.SaveShareActivity;

public class CustomDialog extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    public TextView dialogTextView;
    /**
     * Mode values compared in onCreate; any other mode leaves all three buttons as the layout
     * defines them.
     */
    static int ONE_BUTTON_MODE = 0;
    static int TWO_BUTTONS_MODE = 1;
    public ImageView yes, no, ok;
    public int mode;
    /**
     * The text is kept here because the TextView only exists once onCreate has set the content
     * view.
     */
    String dialogText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        yes = (ImageView) findViewById(R.id.btn_yes);
        no = (ImageView) findViewById(R.id.btn_no);
        ok = (ImageView) findViewById(R.id.btn_ok);
        this.dialogTextView = (TextView) findViewById(R.id.txt_dia);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        ok.setOnClickListener(this);
        dialogTextView.setText(dialogText);
        if (mode == ONE_BUTTON_MODE) {
            yes.setVisibility(View.GONE);
            no.setVisibility(View.GONE);
            ok.setVisibility(View.VISIBLE);
        } else if (mode == TWO_BUTTONS_MODE) {
            yes.setVisibility(View.VISIBLE);
            no.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
        }
    }

    /**
     * This constructor leaves mode at 0, which is one-button mode, and leaves dialogText and c
     * null.
     */
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Activity a, int mode, String text) {
        super(a);
        this.c = a;
        this.mode = mode;
        this.dialogText = text;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                SaveShareActivity.DIALOG_LISTENER = 1;
                dismiss();
                break;
            case R.id.btn_no:
                SaveShareActivity.DIALOG_LISTENER = 0;
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                break;
            default:
                break;
        }
        // dismiss runs for every click, including ids not matched by the switch.
        dismiss();
    }
}
