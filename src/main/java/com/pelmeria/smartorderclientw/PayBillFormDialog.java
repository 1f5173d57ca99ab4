/*
 * Confirmation dialog for paying the bill with two image buttons. Confirm calls
 * MainActivity.PayBill and then closes the dialog; cancel just closes it. The context passed to
 * either constructor must be a MainActivity for confirm to work, because it is cast to that type.
 */
package com.pelmeria.smartorderclientw;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.smartorderclient.R;

public class PayBillFormDialog extends Dialog implements android.view.View.OnClickListener{
	private static final String TAG = "PayBillFormDialog";
	private ImageButton confirmB;
	private ImageButton cancleBtn;
	Context context;
	public PayBillFormDialog(Context context) {
		super(context);
		this.context=context;
	}

	public PayBillFormDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_paybill);
		confirmB = (ImageButton) findViewById(R.id.d_orderform_confirmbtn);
		cancleBtn = (ImageButton) findViewById(R.id.d_orderform_canclebtn);	
		confirmB.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.d_orderform_canclebtn:
            Log.i(TAG, "onClick:d_orderform_canclebtn");
            dismiss();
            break;
        case R.id.d_orderform_confirmbtn:

            Log.i(TAG, "onClick:d_orderform_confirmbtn");
            ((MainActivity)context).PayBill();
            dismiss();
            break;

        default:
            Log.i(TAG, "onClick:default");
            break;
        }

    }
	
}
