/*
 * Dialog that asks for a PIN and compares the trimmed entry with GlobalParam's code. An empty or
 * wrong entry shows a toast and keeps the dialog open. A match or the cancel button closes it,
 * hides the soft keyboard and switches the hosting MainActivity to the main dish menu.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;

public class InputPINDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "InputPINDialog";
    /**
     * Must be a MainActivity, because onClick casts it to switch the menu.
     */
    Context context;
    private GlobalParam theGlobalParam;
    private Button yesBtn, noBtn;
    EditText pin_et;
    int which = -1;

    public InputPINDialog(Context context) {
        super(context);
        this.context = context;
    }

    public InputPINDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public InputPINDialog(Context context, int theme, int which) {
        super(context, theme);
        this.context = context;
        this.which = which;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_pin);

        // Keeps the keyboard hidden when the dialog opens, and resizes the window once the
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   //防止键盘自动弹出，遮挡住页面

        theGlobalParam = (GlobalParam) context.getApplicationContext();
        theGlobalParam.hideNavBar(getWindow());
        yesBtn = (Button) findViewById(R.id.yesbtn2);
        noBtn = (Button) findViewById(R.id.nobtn2);
        pin_et = (EditText) findViewById(R.id.pin_et);

        // 设置按钮监听
        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yesbtn2:
                Log.i(TAG, "onClick:yesbtn2");
                String acode = pin_et.getText().toString().trim();
                // Returning here skips both the keyboard hiding and the menu switch below, so only
                // a matching code or the cancel button leaves the dialog.
                if (acode.equals("") || !acode.equals(theGlobalParam.getCode())) {
                    Toast toast = Toast.makeText(context, context.getString(R.string.entercode), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                this.dismiss();
                break;

            case R.id.nobtn2:
                Log.i(TAG, "onClick:nobtn2");
                this.dismiss();
                break;
            default: {
                Log.i(TAG, "onClick:default");
                break;

            }
        }
        // Reached after a matching yes, after no, or for any other clicked view. The focused
        // view's window token is used to hide the keyboard.
        InputMethodManager manager = ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        ((MainActivity) context).changeToMainDishMenu();

    }
}
