/*
 * Shows two call buttons, one for service and one for water, and lets the user place or cancel
 * each call against the current order. A tap first passes a ten-second rate limit, then an
 * optional PIN or confirm dialog. sendWaiterService then posts a method name and a JSON body to
 * port 8082 of the address held in GlobalParam, and updates the button from the reply. The called
 * state lives both in this fragment's flags and in GlobalParam, so it survives the view being
 * rebuilt. Call ends pushed by the socket client arrive through endCall and reach the UI via
 * myHandler.
 */
package com.pelmeria.smartorderclientw;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.smartorderclient.R;
import com.pelmeria.util.NetUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.branedor.ZenneRiaEvent;
import net.branedor.client.SmartLobbyClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that a press on whatever view this fragment is set on hides the
 * soft keyboard; see onTouch.
 */
public class CallFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = "CallFragment";

    private NetUtil netUtil;
    GlobalParam theGlobalParam;
    MainActivity theMainActivity;
    /**
     * Socket client taken from GlobalParam. It stays null if every lookup in onCreateView came
     * back null, and then no end-of-call events reach endCall.
     */
    private SmartLobbyClient _soClient;
    /**
     * Read once when the view is created, and an empty value blocks both buttons. The request
     * bodies instead re-read the current order id from GlobalParam at send time.
     */
    private String orderId;
    /**
     * Local copies of the GlobalParam called flags. Every place that changes one also writes the
     * GlobalParam value, except endCall, which clears only the local flag.
     */
    private boolean bCalledService;
    private boolean bCalledWater;
    TextView tvService, tvWater;
    ImageButton ivService, ivWater;

    /**
     * Gate that lets a new service call through only if more than 10000 ms have passed since the
     * last accepted one, and records the new time only on success. Example: accepted at 1,000,000
     * ms, a tap at 1,005,000 gives a gap of 5000 and is refused with a toast. A tap at 1,010,001
     * gives 10001 and passes. Since serviceCallTime starts at 0, the first tap always passes.
     */
    public boolean inServiceCallLimitTime() {
        long curTime = new Date().getTime();
        Log.i(TAG, "inServiceCallLimitTime:curTime:" + curTime + ";serviceCallTime:" + serviceCallTime);
        if ( curTime - serviceCallTime > 10000L) {
            serviceCallTime = curTime;
            return true;
        } else {
            Toast.makeText(getActivity(), getStringText(R.string.toast_call_in_limit_time), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * Same ten-second gate as inServiceCallLimitTime, but kept on its own timestamp,
     * addWaterCallTime, so a water call and a service call never block each other.
     */
    public boolean inWaiterCallLimitTime() {
        long curTime = new Date().getTime();
        Log.i(TAG, "inWaiterCallLimitTime:curTime:" + curTime + ";serviceCallTime:" + addWaterCallTime);
        if ( curTime - addWaterCallTime > 10000L) {
            addWaterCallTime = curTime;
            return true;
        } else {
            Toast.makeText(getActivity(), getStringText(R.string.toast_call_in_limit_time), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NetUtil is built from the activity here and used later by sendWaiterService on a
        // background thread.
        netUtil = new NetUtil(getActivity());
    }

    /**
     * Handler for the onCallEnd event. onCreateView registers it and onDestroyView removes it,
     * both passing the name "endCall" together with this fragment, so the method name and those
     * strings must stay the same.
     */
    public void endCall(JsonObject message) {
        // callway 1 is the service call and 7 the water call, the same codes this fragment sends
        // with endCall; any other value is ignored. Gson's get returns null for a missing field,
        // so a message without callway throws here.
        int callway = message.get("callway").getAsInt();
        if ( callway == 1) {
            bCalledService = false;
            // The toast and image change go through myHandler instead of being done here, so they
            // run on the thread that created the handler.
            myHandler.sendEmptyMessage(0);
        }
        if ( callway == 7) {
            bCalledWater = false;
            myHandler.sendEmptyMessage(1);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View view =  inflater.inflate(R.layout.fragment_call, container, false);
        // The cast requires the app's Application class to be GlobalParam; the line after likewise
        // requires the host activity to be MainActivity.
        theGlobalParam = (GlobalParam)getActivity().getApplication();
        _soClient = theGlobalParam.getSoClient();
        theMainActivity = (MainActivity)getActivity();

        // Checks for the socket client at most three times, fetching it again from GlobalParam
        // after each null. The listener is added only on a check that finds it non-null, and the
        // loop stops there.
        for ( int i =0; i<3; i++) {
            Log.i("PHPDB", "code:008,try times:" + i);
            if (_soClient != null) {
                _soClient.addEventListener(ZenneRiaEvent.onCallEnd, "endCall", this);
                break;
            } else {
                Log.i("PHPDB", "重新啟動socket server:008");
                _soClient = theGlobalParam.getSoClient();
            }
        }
        orderId = theGlobalParam.getCurOrderId();

        // Restores the called state kept in GlobalParam, so a rebuilt view keeps calls placed
        // before it was destroyed.
        bCalledWater = theGlobalParam.get_bCalledWater();
        bCalledService = theGlobalParam.get_bCalledService();

        tvService=(TextView)view.findViewById(R.id.tvService);
        tvWater=(TextView)view.findViewById(R.id.tvWater);
        ivWater=(ImageButton)view.findViewById(R.id.ivWater);
        ivWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:ivWater");
                // Without an open order no call can be placed: the flag is cleared in both places
                // and only a toast is shown.
                if ( orderId.isEmpty()) {
                    bCalledWater = false;
                    theGlobalParam.set_bCalledWater(false);
                    Toast.makeText(getActivity(), getString(R.string.opentablefirst), Toast.LENGTH_SHORT).show();
                } else {
                    if ( !bCalledWater) {
                        // The ten-second window is used up here, before any dialog opens.
                        // Cancelling the dialog or typing a wrong PIN therefore still starts the
                        // wait.
                        if ( !inWaiterCallLimitTime() )
                            return;

                        // A non-empty code in GlobalParam switches from the plain confirm dialog
                        // to the PIN dialog.
                        if ( ( theGlobalParam.getCode() != null) && ( !theGlobalParam.getCode().isEmpty())) {
                            Log.i("PHPDB", "ivWater 1");
                            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                            dialog.setContentView(R.layout.dialog_input_pin);
                            //hide dialog bar
                            Log.i("PHPDB", "start to hide dialog bar=================");
                            theGlobalParam.hideNavBarDialog(dialog, getActivity());

                            final EditText et = (EditText) dialog.findViewById(R.id.pin_et);
                            Button yesBtn = (Button) dialog.findViewById(R.id.yesbtn2);
                            Button noBtn = (Button) dialog.findViewById(R.id.nobtn2);
                            yesBtn.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:yesBtn");
                                    String acode = et.getText().toString();
                                    // Only an exact, non-empty match with the stored code places
                                    // the call. A wrong code shows a toast and still closes the
                                    // dialog.
                                    if (!acode.isEmpty() && acode.equals(theGlobalParam.getCode())) {
                                        // The button takes its cancel look before the server
                                        // answers. The reply handled in sendWaiterService then
                                        // either confirms it or, on onWaiterWaterFailed, turns it
                                        // back along with both flags.
                                        bCalledWater = true;
                                        theGlobalParam.set_bCalledWater(true);
                                        ivWater.setImageResource(R.drawable.water22);
                                        tvWater.setText(getStringText(R.string.cancel_call_water));
                                        JsonObject jsonObj = new JsonObject();
                                        jsonObj.addProperty("deviceid", theGlobalParam.getUniqueAndroidId());
                                        jsonObj.addProperty("orderid", theGlobalParam.getCurOrderId());
                                        sendWaiterService("waiterWater", jsonObj.toString());
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.entercode), Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs in both the match and mismatch cases, just before the
                                    // PIN dialog is dismissed.
                                    hideKeyboard2();
                                    dialog.dismiss();
                                }
                            });
                            noBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:noBtn");
                                    hideKeyboard2();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            Log.i("PHPDB", "ivWater 2");
                            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                            dialog.setContentView(R.layout.dialog_call);
                            Log.i("PHPDB", "start to hide dialog bar=================");
                            theGlobalParam.hideNavBarDialog(dialog, getActivity());

                            Button yesbtn = (Button) dialog.findViewById(R.id.yesbtn2);
                            Button nobtn = (Button) dialog.findViewById(R.id.nobtn2);
                            yesbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:yesbtn2");
                                    // Confirm path without a PIN: same state change and
                                    // waiterWater request as the PIN path, with no code check.
                                    bCalledWater = true;
                                    theGlobalParam.set_bCalledWater(true);
                                    ivWater.setImageResource(R.drawable.water22);
                                    tvWater.setText(getStringText(R.string.cancel_call_water));
                                    JsonObject jsonObj = new JsonObject();
                                    jsonObj.addProperty("deviceid", theGlobalParam.getUniqueAndroidId());
                                    jsonObj.addProperty("orderid", theGlobalParam.getCurOrderId());
                                    sendWaiterService("waiterWater", jsonObj.toString());
                                    dialog.dismiss();
                                }
                            });
                            nobtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:nobtn2");
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // Cancelling needs no rate limit and no dialog. The state is cleared at
                        // once and an endCall request carrying callway 7 is sent.
                        bCalledWater = false;
                        theGlobalParam.set_bCalledWater(false);
                        ivWater.setImageResource(R.drawable.water11);
                        tvWater.setText(getStringText(R.string.call_water));
                        JsonObject jsonObj = new JsonObject();
                        jsonObj.addProperty("deviceid", theGlobalParam.getUniqueAndroidId());
                        jsonObj.addProperty("orderid", theGlobalParam.getCurOrderId());
                        jsonObj.addProperty("callway", 7);   //waiter water call end
                        sendWaiterService("endCall", jsonObj.toString());
                    }
                }
            }
        });

        ivService=(ImageButton)view.findViewById(R.id.ivService);
        ivService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:ivService");
                // Same no-order rule as the water button; unlike that branch, this one also resets
                // the button image.
                if ( orderId.isEmpty()) {
                    bCalledService = false;
                    theGlobalParam.set_bCalledService(false);
                    ivService.setImageResource(R.drawable.call11);
                    Toast.makeText(getActivity(), getString(R.string.opentablefirst), Toast.LENGTH_SHORT).show();
                } else {
                    if ( !bCalledService) {
                        if ( !inServiceCallLimitTime() )
                            return ;

                        // Same PIN-or-confirm choice as the water button, but each confirm sends
                        // waiterCall.
                        if ( ( theGlobalParam.getCode() != null) && ( !theGlobalParam.getCode().isEmpty())) {
                            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                            dialog.setContentView(R.layout.dialog_input_pin);
                            //hide dialog bar
                            Log.i("PHPDB", "start to hide dialog bar=================");
                            theGlobalParam.hideNavBarDialog(dialog, getActivity());

                            final EditText et = (EditText) dialog.findViewById(R.id.pin_et);
                            Button yesBtn = (Button) dialog.findViewById(R.id.yesbtn2);
                            Button noBtn = (Button) dialog.findViewById(R.id.nobtn2);
                            yesBtn.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:yesBtn3");
                                    String acode = et.getText().toString();
                                    // Exact non-empty PIN match places the service call; otherwise
                                    // only a toast, and the dialog closes either way.
                                    if (!acode.isEmpty() && acode.equals(theGlobalParam.getCode())) {
                                        bCalledService = true;
                                        theGlobalParam.set_bCalledService(true);
                                        ivService.setImageResource(R.drawable.call22);
                                        tvService.setText(getStringText(R.string.cancel_call_service));
                                        JsonObject jsonObj = new JsonObject();
                                        jsonObj.addProperty("deviceid", theGlobalParam.getUniqueAndroidId());
                                        jsonObj.addProperty("orderid", theGlobalParam.getCurOrderId());
                                        sendWaiterService("waiterCall", jsonObj.toString());
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.entercode), Toast.LENGTH_SHORT).show();
                                    }
                                    hideKeyboard2();
                                    dialog.dismiss();
                                }
                            });
                            noBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:noBtn3");
                                    hideKeyboard2();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
                            dialog.setContentView(R.layout.dialog_call);
                            //hide dialog bar
                            Log.i("PHPDB", "start to hide dialog bar=================");
                            theGlobalParam.hideNavBarDialog(dialog, getActivity());

                            Button yesbtn = (Button) dialog.findViewById(R.id.yesbtn2);
                            Button nobtn = (Button) dialog.findViewById(R.id.nobtn2);
                            yesbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:yesbtn4");
                                    bCalledService = true;
                                    theGlobalParam.set_bCalledService(true);
                                    ivService.setImageResource(R.drawable.call22);
                                    tvService.setText(getStringText(R.string.cancel_call_service));
                                    JsonObject jsonObj = new JsonObject();
                                    jsonObj.addProperty("deviceid", theGlobalParam.getUniqueAndroidId());
                                    jsonObj.addProperty("orderid", theGlobalParam.getCurOrderId());
                                    sendWaiterService("waiterCall", jsonObj.toString());
                                    dialog.dismiss();
                                }
                            });
                            nobtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "onClick:nobtn4");
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // Cancel path of the service button; it is not rate-limited and sends
                        // endCall with callway 1.
                        bCalledService = false;
                        theGlobalParam.set_bCalledService(false);
                        ivService.setImageResource(R.drawable.call11);
                        tvService.setText(getStringText(R.string.call_service));
                        JsonObject jsonObj = new JsonObject();
                        jsonObj.addProperty("deviceid", theGlobalParam.getUniqueAndroidId());
                        jsonObj.addProperty("orderid", theGlobalParam.getCurOrderId());
                        jsonObj.addProperty("callway", 1);   //service call end
                        sendWaiterService("endCall", jsonObj.toString());
                    }
                }
            }
        });

        // Draws the buttons from the GlobalParam flags, which match the local flags copied a few
        // lines above.
        if ( theGlobalParam.get_bCalledService() ) {
            ivService.setImageResource(R.drawable.call22);
            tvService.setText(getStringText(R.string.cancel_call_service));
        } else {
            ivService.setImageResource(R.drawable.call11);
            tvService.setText(getStringText(R.string.call_service));
        }

        if ( theGlobalParam.get_bCalledWater() ) {
            ivWater.setImageResource(R.drawable.water22);
            tvWater.setText(getStringText(R.string.cancel_call_water));
        } else {
            ivWater.setImageResource(R.drawable.water11);
            tvWater.setText(getStringText(R.string.call_water));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView with the same event, name and instance. A
        // call end announced after this is no longer routed to this fragment.
        if (_soClient != null) {
            _soClient.removeEventListener(ZenneRiaEvent.onCallEnd, "endCall", this);
        }
    }

    public void hideKeyboard() {
        // Both the focused view and its window token must be non-null, since
        // hideSoftInputFromWindow needs the token. With nothing focused the method does nothing.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }
    /**
     * Builds a dialog with the call layout, shows it and dismisses it at once. Nothing of it is
     * kept, and the keyboard is not touched directly.
     */
    public void hideKeyboard2() {
        final Dialog gdialog = new Dialog(getActivity(), R.style.dialog);
        gdialog.setContentView(R.layout.dialog_call);
        gdialog.show();
        gdialog.dismiss();
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN hides the keyboard. Returning true consumes every event, so the touched
        // view's own touch handling never runs.
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) hideKeyboard();
        return true;
    }
    /**
     * Posts one request to the waiter server on a background thread, then applies the reply to the
     * buttons on the main thread. Always returns true once the task is queued; success or failure
     * shows up only in the UI and the flags.
     */
    private boolean sendWaiterService(final String method, final String postContentjson) {
        String ip = theGlobalParam.getNewWorkIP();
        Log.i("PHPDB", "ip:" + ip);
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        // Plain HTTP on fixed port 8082, at the address returned by getNewWorkIP at the moment of
        // the call.
        final String url = "http://" + ip + ":8082/";
        Log.i(TAG, "url:" + url + ";method:" + method + ";postContentjson:" + postContentjson);

        // Two form fields make up the body. method names the action, which is waiterWater,
        // waiterCall or endCall from this fragment. content is the JSON text with deviceid,
        // orderid and, for endCall, callway.
        postparams.add(new BasicNameValuePair("method", method));
        postparams.add(new BasicNameValuePair("content", postContentjson));

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread; the returned string is handed to onPostExecute on the
                // main thread.
                return netUtil.executePost(url, postparams);
            }

            @Override
            protected void onPostExecute(final String result) {
                // A null or empty reply shows a localized failure toast, looked up via
                // getLangString with the resource string as fallback. The buttons and flags keep
                // what the click set.
                if (null == result || result.isEmpty()) {
                    Log.i("上传OrderDetail数据", "null == result || result.isEmpty()");
                    Toast.makeText(theGlobalParam, theGlobalParam.getLangString("toast_submit_asktableinfo_failed", theGlobalParam.getString(R.string.toast_submit_asktableinfo_failed)), Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i(TAG, "post Result:" + result);
                try {
                    // The reply must be a JSON object holding data, error_msg and method.
                    // getString throws JSONException when any of them is absent, and the catch
                    // below only prints it.
                    JSONObject jo = new JSONObject(result);
                    int callway = 0;
                    // data is itself JSON text, and only a non-empty object supplies callway.
                    // Example: data {"callway":7} gives 7. data {} has length 0, so callway stays
                    // 0 and neither callway branch below changes a button.
                    if ( ( jo.getString("data") != null ) && ( !jo.getString("data").isEmpty() ) ) {
                        JSONObject data = new JSONObject(jo.getString("data"));
                        Log.i("PHPDB", "data size:" + data.length());
                        if ( data.length() > 0 )
                            callway = data.getInt("callway");
                    }
                    // Only the exact text Successes counts as success; method then says which
                    // request the reply answers.
                    if ( jo.getString("error_msg").equals("Successes") ) {
                        if ( jo.getString("method").equals("onWaiterWaterSuccess") ) {
                            Log.i("PHPDB", "收到加水的请求in menu");
                            ivWater.setImageResource(R.drawable.water22);
                            tvWater.setText(getStringText(R.string.cancel_call_water));
                        }
                        if ( jo.getString("method").equals("onWaiterSuccess") ) {
                            Log.i("PHPDB", "收到服務的请求in menu");
                            ivService.setImageResource(R.drawable.call22);
                            tvService.setText(getStringText(R.string.cancel_call_service));
                        }
                        // A confirmed end resets only the button matching callway. The flag was
                        // already cleared when the cancel was tapped.
                        if ( jo.getString("method").equals("onEndCallSuccess") ) {
                            Log.i("PHPDB", "收到結束服務呼叫的请求in menu，callway：" + callway);
                            if ( callway == 7 ) {
                                ivWater.setImageResource(R.drawable.water11);
                                tvWater.setText(getStringText(R.string.call_water));
                            }
                            if ( callway == 1 ) {
                                ivService.setImageResource(R.drawable.call11);
                                tvService.setText(getStringText(R.string.call_service));
                            }
                        }
                    } else {
                        // On a failed call request the optimistic state from the click is undone:
                        // local flag, GlobalParam flag, image and label.
                        if ( jo.getString("method").equals("onWaiterWaterFailed") ) {
                            Log.i("PHPDB", "收到加水的请求处理失败！");
                            bCalledWater = false;
                            theGlobalParam.set_bCalledWater(false);
                            ivWater.setImageResource(R.drawable.water11);
                            tvWater.setText(getStringText(R.string.call_water));
                        }
                        if ( jo.getString("method").equals("onWaiterFailed") ) {
                            Log.i("PHPDB", "收到服務的请求处理失败！");
                            bCalledService = false;
                            theGlobalParam.set_bCalledService(false);
                            ivService.setImageResource(R.drawable.call11);
                            tvService.setText(getStringText(R.string.call_service));
                        }
                        // A failed end still shows the button as not called, matching the flag the
                        // cancel tap already cleared.
                        if ( jo.getString("method").equals("onEndCallFailed") ) {
                            Log.i("PHPDB", "收到結束服務呼叫的请求处理失败！callway：" + callway);
                            if ( callway == 7 ) {
                                ivWater.setImageResource(R.drawable.water11);
                                tvWater.setText(getStringText(R.string.call_water));
                            }
                            if ( callway == 1 ) {
                                ivService.setImageResource(R.drawable.call11);
                                tvService.setText(getStringText(R.string.call_service));
                            }
                        }
                        // Shown for every reply that is not Successes, whatever its method.
                        Toast.makeText(theGlobalParam, "發送請求失敗！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        task.execute();
        return true;
    }
    /**
     * Both timestamps start at 0, so the first tap of each kind always passes its gate.
     */
    private long serviceCallTime = 0;
    private long addWaterCallTime = 0;
    /**
     * Created on the thread that constructs the fragment, so each message below is handled on that
     * thread. What 0 and 1 reset one button after endCall; what 2 comes from getStringText.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Service call ended remotely: toast, then the service button goes back to its
                    // call look.
                    Toast.makeText(getActivity(), getString(R.string.endcall), Toast.LENGTH_SHORT).show();
                    ivService.setImageResource(R.drawable.call11);
                    tvService.setText(getStringText(R.string.call_service));
                    break;
                case 1:
                    // Water call ended remotely: toast, then the water button goes back to its
                    // call look.
                    Toast.makeText(getActivity(), getString(R.string.endcall), Toast.LENGTH_SHORT).show();
                    ivWater.setImageResource(R.drawable.water11);
                    tvWater.setText(getStringText(R.string.call_water));
                    break;
                case 2:
                    Log.i(TAG, "go back to main view");
                    // Switches the main activity to menu 0 and then to the dishes view, in that
                    // order.
                    theMainActivity.mainMenuChangeToMainMenu(0);
                    theMainActivity.changeToDishesView();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Returns the resource string only while the fragment is attached, since getResources needs an
     * attached fragment.
     */
    public String getStringText(int text_id) {
        String str = "";
        if ( isAdded() ) {
            Log.i(TAG, "getResources is added");
            str = getResources().getString( text_id );
            Log.i(TAG, "getStringText:" + str);
        } else {
            Log.i(TAG, "not is added,back to main.");
            // Reading text while detached sends message 2, so the app returns to the dishes view.
            // The caller gets the empty string and sets it on the view.
            myHandler.sendEmptyMessage(2);
        }
        return str;
    }
}
