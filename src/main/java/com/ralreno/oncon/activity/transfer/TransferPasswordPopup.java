/*
 * Full-screen bottom popup that collects a payment password and sends it down one of several
 * payment paths. The owner configures it first, with setupPayment or showPayment, setupOrder, and
 * setBankCardRequest or setAccountRequest. It then shows it with showAtLocation, which records the
 * position. When input completes, the popup dismisses itself and routes the password, possibly
 * transformed by decryptAndSubmit, to the token, bank, quick, packet, wallet or card flow.
 * Background work reads the package-private fields and reports back through PayResultListener,
 * with status "1", "0" or "2".
 */
package com.ralreno.oncon.activity.transfer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.Base64Utils;
import unnamed.AesCipher;
import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketManager;
import com.ralreno.oncon.data.PaymentData;
import com.ralreno.oncon.widget.LoadingDialog;

import org.json.JSONObject;

import rokudol.com.pswtext.PswText;

import unnamed.ApiResult;
import unnamed.BankCardInfo;
import unnamed.CardPayRequest;
import unnamed.CardPayTask;
import unnamed.JsonParseException;
import unnamed.LocationResult;
import unnamed.ResultEncoder;
import unnamed.WalletPayRequest;
import unnamed.WalletPayTask;

public class TransferPasswordPopup extends PopupWindow {
    /**
     * Compared with "0" to decide whether card fields from paymentData are sent. Set by
     * setupPayment or setupOrder.
     */
    String payType;
    /**
     * Last result string of the token flow, written by TokenPaySuccess and TokenPayFailure.
     */
    String cardResult;
    /**
     * Last result string of bank pay and of the wallet and card request paths.
     */
    String passwordResult;
    /**
     * Last result string of quick pay, written by QuickPaySuccess and QuickPayFailure.
     */
    String quickResult;
    /**
     * Cast to Activity in every submit method, so it must be an Activity. Its type also decides
     * between progressHelper and loadingDialog.
     */
    Context context;
    // UI
    private View contentView;
    private ImageView closeButton;
    private TextView subTitleView;
    private View infoLayout;
    private TextView infoTextView;
    private TextView moneyView;
    private PswText passwordView;
    /**
     * Used only when context is neither BaseActivity nor FragmentBaseActivity. It is rebuilt
     * whenever showLoading gets a different Activity.
     */
    private LoadingDialog loadingDialog;
    
    /**
     * Shows the progress dialog for BaseActivity-type hosts and also performs the flowType "0"
     * packet confirmation.
     */
    LuckyPacketManager progressHelper;
    
    /**
     * Fixed at construction. When true, input always goes to token pay, and cancel or failure is
     * reported through onTokenResult.
     */
    boolean tokenMode;
    
    /**
     * "1" selects bank pay, "2" quick pay and "0" packet confirmation. Any other value falls
     * through to the request objects.
     */
    private String flowType;
    String orderNo;
    
    /**
     * Needed whenever payType is "0", because bank number, account and card token are read from
     * it.
     */
    PaymentData paymentData;
    BankCardInfo bankInfo;
    
    /**
     * Filled by setupOrder and sent only by the token flow.
     */
    String extraOne;
    String extraTwo;
    String extraThree;
    /**
     * bizType, bizCode, channel and channelExtra are sent only by bank pay. showPayment leaves the
     * channel fields empty.
     */
    String bizType;
    String bizCode;
    String channel;
    String channelExtra;
    /**
     * Sent by all three Thread-based flows. It defaults to an empty string.
     */
    public String remark="";
    
    /**
     * Wallet request used when flowType matches nothing. payWithBankCard writes the password into
     * it just before executing.
     */
    private WalletPayRequest bankCardRequest;
    
    /**
     * Consulted only when bankCardRequest is null.
     */
    private CardPayRequest accountRequest;
    
    PayResultListener resultListener;
    
    /**
     * onSuccess receives both success ("1") and failure ("0"), so callers must read status.
     * onCancel is called only by the close button. onTokenResult carries every token-mode outcome,
     * cancel included.
     */
    public interface PayResultListener {
        void onSuccess(LocationResult payResult);

        void onCancel(LocationResult payResult);

        void onTokenResult(LocationResult payResult);
    }
    
    /** 上次显示的位置 */
    int gravity;
    int x, y;
    /**
     * Null until the first showAtLocation. reshowPopup relies on that to skip popups never shown.
     */
    View anchorView;
    /**
     * Set only by the last argument of setupPayment and used by decryptAndSubmit.
     */
    private String encryptKey;
    
    /**
     * Builds the window and wires the close, input and back-key handlers. tokenMode must be given
     * here because those handlers read it.
     */
    public TransferPasswordPopup(Context context, final PayResultListener listener, boolean tokenMode) {
    	super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.bottom_transfer_password_popwindow, null);
        
        closeButton = (ImageView) contentView.findViewById(R.id.pay_title_close);
        subTitleView = (TextView) contentView.findViewById(R.id.pay_subTitle_txt);
        subTitleView.setText(R.string.pay_enter_password);
        infoLayout = contentView.findViewById(R.id.pay_info);
        // The info row stays hidden until setupPayment receives a bankInfo.
        infoLayout.setVisibility(View.GONE);
    	infoTextView = (TextView) contentView.findViewById(R.id.pay_info_txt);
        moneyView = (TextView) contentView.findViewById(R.id.pay_info_money);
        passwordView = (PswText) contentView.findViewById(R.id.password_view);
        
        resultListener = listener;

        this.setContentView(contentView);
        // 設置軟鍵盤彈起模式
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
        // FILL_PARENT in both directions makes the window cover the whole screen.
        this.setWidth(WindowManager.LayoutParams.FILL_PARENT);
        this.setHeight(WindowManager.LayoutParams.FILL_PARENT);
        // A focusable window and content view let the password field take keyboard input and let
        // the back-key listener receive events.
        this.setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(null);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        progressHelper = new LuckyPacketManager(context);
        this.tokenMode=tokenMode;

        // 延迟显示键盘
        focusPasswordInput();

        // Cancel path: status "2" goes to onTokenResult in token mode or to onCancel otherwise,
        // and then the window is dismissed.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	passwordView.l();
            	if (TransferPasswordPopup.this.tokenMode) {
                    listener.onTokenResult(buildCancelResult());
            	} else {
                    listener.onCancel(buildCancelResult());	
            	}
            	dismiss();;
            }
        });

        // Called when the password field reports finished input. The window is dismissed before
        // submitting, so only handlers that call reshowPopup bring it back.
        passwordView.setInputCallBack(new PswText.b() {
            @Override
            public void a(String input) {
            	passwordView.l();
            	dismiss();
                // With encrypted input the whole routing moves to decryptAndSubmit, which
                // transforms the input first.
                if (AppSettings.useEncryptedInput) {
                	decryptAndSubmit(input);
                } else {
                	// Branch order matters: tokenMode beats flowType, and the request objects are
                	// checked only when flowType is none of "0", "1" or "2". If nothing matches,
                	// nothing is submitted and the window stays closed.
                	if (TransferPasswordPopup.this.tokenMode) {
                		submitTokenPay(input);
                    } else if ("1".equals(flowType)) {
                        submitBankPay(input);
                    } else if ("2".equals(flowType)) {
                        submitQuickPay(input);
                    }else if ("0".equals(flowType)) {// 发红包--余额和银行卡两种情况
                        // The packet flow gets bankInfo, the raw input and the card token when
                        // payType is "0", or an empty token otherwise.
                        progressHelper.confirmPacket(bankInfo, input, "0".equals(payType) ? paymentData.bankCardToken : "");
                    } else if (bankCardRequest != null) {
                    	payWithBankCard(input);
                    } else if (accountRequest != null) {
                    	payWithAccount(input);
                    }
                }
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back only dismisses and calls no listener. Returning false leaves the event to
                // other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
        
    }
    
    private void focusPasswordInput() {
    	// new Handler() binds to the calling thread's looper, so this must run on the UI thread.
    	// toggleSoftInput flips the keyboard's current state rather than forcing it open.
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                passwordView.requestFocus();
                InputMethodManager imm = (InputMethodManager) context .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }
    
    /**
     * 中斷結果
     */
    private LocationResult buildCancelResult() {
        // Status "2" only, without resData.
        LocationResult payResult = new LocationResult();
        try {
            payResult.put("status", "2");
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return payResult;
    }
    
    /**
     * 失敗結果
     */
    private LocationResult buildFailResult() {
        // Used when a submit step throws before a request result exists. It carries status "0" and
        // no resData.
        LocationResult payResult = new LocationResult();
        try {
            payResult.put("status", "0");
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return payResult;
    }
    
    /**
     * 成功結果
     */
    private LocationResult buildSuccessResult() {
        // Status "1" only. It has no resData, unlike the results built from a server response.
        LocationResult payResult = new LocationResult();
        try {
            payResult.put("status", "1");
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return payResult;
    }
    
    /**
     * Runs the wallet request through WalletPayTask. bankCardRequest must already be set. The
     * callback mirrors the Thread flows' routing inline and writes passwordResult for each outcome
     * it passes to the listener.
     */
    public void payWithBankCard(final String password) {
    	try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            AsyncTask<WalletPayRequest, Integer, ApiResult> task = new WalletPayTask(context, new WalletPayTask.WalletPayCallback() {
                @Override
                public void onResult(ApiResult apiResult) {
                    // Loading is hidden before any branch, so every outcome clears it.
                    hideLoading();
                    if (apiResult.isSuccess()) {
                    	JSONObject respJsonObject = (JSONObject) apiResult.getData();
        				LocationResult payResult = new LocationResult();
        				payResult.put("status", "1");			
        				payResult.put("resData", ResultEncoder.encode(respJsonObject.toString()));
        				passwordResult = payResult.toString();				
        				resultListener.onSuccess(payResult);
                    } else if ("100802".equals(apiResult.getCode())) {
                        Toast.makeText(activity, context.getResources().getString(R.string.pay_wrong_password), Toast.LENGTH_LONG)
                                .show();
                        reshowPopup();
                    } else if ("9999600".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                        reshowPopup();
                    } else if ("9999433".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                        reshowPopup();
                    } else if ("9999418".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                        reshowPopup();
                    } else if ("9999417".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                        reshowPopup();
                    } else if ("9999411".equals(apiResult.getCode())) {
                        Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        // 其他类型错误结束交易
                        Toast.makeText(
                                activity,
                                (new StringBuilder())
                                        .append(context.getResources().getString(R.string.transaction_fail))
                                        .append(TextUtils.isEmpty(apiResult.getMessage()) ? "" : ":" + apiResult.getMessage())
                                        .toString(), Toast.LENGTH_LONG).show();
                        JSONObject respJsonObject = (JSONObject) apiResult.getData();
        				LocationResult payResult = new LocationResult();
        				payResult.put("status", "0");			
        				if(respJsonObject != null) {
        					payResult.put("resData", ResultEncoder.encode(respJsonObject.toString()));	
        				}
        				passwordResult = payResult.toString();				
        				resultListener.onSuccess(payResult);
                    }
                }
            });
            // The password is stored on the shared request right before execute, so the request
            // carries the latest entry.
            bankCardRequest.setPassword(password);
            task.execute(bankCardRequest);
        } catch (JsonParseException e) {
            Log.error(e);
            resultListener.onSuccess(buildFailResult());
        }
    }
    
   /**
    * Same shape as payWithBankCard but uses CardPayTask and accountRequest, which must be set
    * first. Codes 100802 and 202407t are both handled as a wrong password.
    */
   public void payWithAccount(final String password) {
       try {
           final Activity activity = (Activity) context;
           
           showLoading(activity, R.string.wait, false);

           AsyncTask<CardPayRequest, Integer, ApiResult> task = new CardPayTask(context, new CardPayTask.CardPayCallback() {

               @Override
               public void onResult(ApiResult apiResult) {
                   hideLoading();
                   if (apiResult.isSuccess()) {
                	   JSONObject respJsonObject = (JSONObject) apiResult.getData();
       					LocationResult payResult = new LocationResult();
       					payResult.put("status", "1");
       					payResult.put("resData",ResultEncoder.encode(respJsonObject.toString()));
       					passwordResult = payResult.toString();
       					resultListener.onSuccess(payResult);		
                   } else if (("100802".equals(apiResult.getCode())) || ("202407t".equals(apiResult.getCode()))) {
                       Toast.makeText(activity, context.getResources().getString(R.string.pay_wrong_password), Toast.LENGTH_LONG)
                               .show();
                       reshowPopup();
                   } else if ("9999600".equals(apiResult.getCode())) {
                       Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                       reshowPopup();
                   } else if ("9999433".equals(apiResult.getCode())) {
                       Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                       reshowPopup();
                   } else if ("9999418".equals(apiResult.getCode())) {
                       Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                       reshowPopup();
                   } else if ("9999417".equals(apiResult.getCode())) {
                       Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                       reshowPopup();
                   } else if ("9999411".equals(apiResult.getCode())) {
                       Toast.makeText(activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
                   } else {
                       // 其他类型错误结束交易
                       Toast.makeText(
                    		   activity,
                               (new StringBuilder())
                                       .append(context.getResources().getString(R.string.transaction_fail))
                                       .append(TextUtils.isEmpty(apiResult.getMessage()) ? "" : ":" + apiResult.getMessage())
                                       .toString(), Toast.LENGTH_LONG).show();
                       JSONObject respJsonObject = (JSONObject) apiResult.getData();
       					LocationResult payResult = new LocationResult();
       					payResult.put("status", "0");
       					if(respJsonObject != null) {
       						payResult.put("resData", ResultEncoder.encode(respJsonObject.toString()));
       					}
       					passwordResult = payResult.toString();
       					resultListener.onSuccess(payResult);		
                   }
               }
           });
           // The password is written into accountRequest immediately before the task runs.
           accountRequest.setPassword(password);
           task.execute(accountRequest);
       } catch (JsonParseException e) {
           Log.error(e);
           resultListener.onSuccess(buildFailResult());
       }
   }

	/**
	 * Called by the retryable error handlers after the input callback dismissed the window. It
	 * restores the last recorded anchor, gravity and offsets, calls passwordView.g(), and
	 * refocuses the field after the 200 ms delay.
	 */
	public void reshowPopup() {
        // 从未显示过则不重新显示
        if (anchorView == null) {
            return;
        }
        try {
            // This goes through the showAtLocation override, so the same position is recorded
            // again.
            showAtLocation(anchorView, gravity, x, y);
            passwordView.g();
            focusPasswordInput();
        } catch (Throwable t) {
            Log.error(t);
        }
    }
	
	/**
	 * The wallet request is used only when flowType is none of "0", "1" or "2". It must be set
	 * before input completes.
	 */
	public void setBankCardRequest(WalletPayRequest req) {
		this.bankCardRequest=req;
	}
	
	/**
	 * The card request is used only when flowType does not match and no wallet request is set.
	 */
	public void setAccountRequest(CardPayRequest req) {
		this.accountRequest=req;
	}
    
    /**
     * Shorthand for setupPayment with null bankInfo and empty channel fields. It does not show the
     * window. Call showAtLocation separately.
     */
    public void showPayment(String payType, String orderNo, String bizType, String bizCode, String flowType, PaymentData paymentData) {
        setupPayment(payType, orderNo, bizType, bizCode, flowType, paymentData, null, "", "", "");
    }
    
    /**
     * Stores the order context read after input, partly by background threads. It must run before
     * the password is completed.
     */
    public void setupPayment(String payType, String orderNo, String bizType, String bizCode, String flowType, 
    		PaymentData paymentData, BankCardInfo bankInfo, String channel, String channelExtra, String key) {
        this.payType = payType;
        // 订单号
        this.orderNo = orderNo;
        this.bizType = bizType;
        this.bizCode = bizCode;
        this.flowType = flowType;
        this.channel = channel;
        this.channelExtra = channelExtra;
        
        this.encryptKey = key;
        
        // A null paymentData keeps the earlier one, so values from a previous call survive.
        if (paymentData != null) {
            this.paymentData = paymentData;
        }
        
        // With bankInfo, the info row is shown with its money text. The info line is hidden when
        // bankInfo.info is empty.
        if (bankInfo != null) {
	        this.bankInfo = bankInfo;
	        
	        infoLayout.setVisibility(View.VISIBLE);
	        if (TextUtils.isEmpty(bankInfo.info)) {
	        	infoTextView.setVisibility(View.GONE);
	        } else {
		        infoTextView.setVisibility(View.VISIBLE);
	        	infoTextView.setText(bankInfo.info);
	        }
	        moneyView.setText(bankInfo.getMoney());
        }
    }
    
    /**
     * Order context for token pay. It leaves flowType alone, since token mode routes input by
     * tokenMode alone.
     */
    public void setupOrder(String payType, String orderNo, String extraOne, String extraTwo, String extraThree) {
        this.payType = payType;
        // 订单号
        this.orderNo = orderNo;
        // 订单信息
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
        this.extraThree = extraThree;
    }
    
    /**
     * The indicator type is chosen from the popup's own context field, not from the parameter.
     * BaseActivity or FragmentBaseActivity hosts use progressHelper. Others get a LoadingDialog
     * built on the Activity passed in.
     */
    public void showLoading(final Activity context, final int msgId, final boolean cancelable) {
		if (this.context instanceof BaseActivity
				|| this.context instanceof FragmentBaseActivity) {
			progressHelper.showProgressDialog(msgId, cancelable);
		} else {
	        try {
	            if (loadingDialog == null) {
	                loadingDialog = new LoadingDialog(context);
	            } else if (loadingDialog.context != context) {// 不同的context，要重新创建实例
	                // The old dialog is dismissed before being replaced, so it does not stay on
	                // screen after its reference is lost.
	                if (loadingDialog.isShowing()) {
	                    loadingDialog.dismiss();
	                }
	                loadingDialog = new LoadingDialog(context);
	            }
	            // A dialog that is already showing is left as is, so repeated calls do not restart
	            // it. Nothing is shown on a finishing Activity.
	            if (!loadingDialog.isShowing()) {
	            	loadingDialog.setCancelable(cancelable);
	            	loadingDialog.setMessage(msgId);
	                if (!context.isFinishing()) {
	                	loadingDialog.show();
	                }
	            }                                
	        } catch (Throwable e) {
	        	Log.error(e);
	        }
		}
	}
    
    /**
     * Shows loading and starts QuickPayTask on a new thread. The loading is hidden by whichever
     * Runnable the task posts back.
     */
    public void submitQuickPay(final String password) {
    	try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            (new QuickPayTask(this, activity, password)).start();
        } catch (JsonParseException jsonParseException) {
            jsonParseException.printStackTrace();
            // Setup failures skip the thread and report status "0" through onSuccess.
            resultListener.onSuccess(buildFailResult());
        }
    }
    
    /**
     * Shows loading and starts BankPayTask. Its posted Runnables hide the loading and report the
     * result.
     */
    public void submitBankPay(final String password) {
    	try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            (new BankPayTask(this, activity, password)).start();
    	} catch (JsonParseException jsonParseException) {
            jsonParseException.printStackTrace();
            resultListener.onSuccess(buildFailResult());
        }
    }
    
    /**
     * Shows loading and starts TokenPayTask. Unlike the other two submit methods, failures here go
     * to onTokenResult.
     */
    public void submitTokenPay(final String password) {
    	try {
            final Activity activity = (Activity) context;
            showLoading(activity, R.string.wait, false);
            (new TokenPayTask(this, activity, password)).start();
        } catch (JsonParseException jsonParseException) {
            jsonParseException.printStackTrace();
            resultListener.onTokenResult(buildFailResult());
        }
    }
    
    /**
     * Records the anchor, gravity and offsets before showing. reshowPopup needs them to restore
     * the window after the input callback dismissed it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        anchorView = parent;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
        super.showAtLocation(parent, gravity, x, y);
    }
    
    /**
     * 用密钥处理输入后再提交
     * @param result
     */
    public void decryptAndSubmit(final String result) {
		try {
			// The typed input goes through AesCipher.decrypt with encryptKey and is then
			// Base64-encoded. That string is what every branch below submits.
			String data = Base64Utils.encode(AesCipher.decrypt(result.getBytes(), encryptKey));
			// Same routing order as the plain input callback. The one difference is that, when
			// nothing matches, hideLoading is called.
			if (tokenMode) {
        		submitTokenPay(data);
            } else if ("1".equals(flowType)) {
                submitBankPay(data);
            } else if ("2".equals(flowType)) {
                submitQuickPay(data);
            } else if ("0".equals(flowType)) {// 发红包--余额和银行卡两种情况
                // The packet flow receives the transformed data in place of the typed input.
                progressHelper.confirmPacket(bankInfo, data, "0".equals(payType) ? paymentData.bankCardToken : "");
            } else if (bankCardRequest != null) {
            	payWithBankCard(data);
            } else if (accountRequest != null) {
            	payWithAccount(data);
            } else {
            	hideLoading();
            }
		} catch (Throwable e) {
			// Any failure, a decrypt error included, is logged and reported with status "0". The
			// popup is already dismissed.
			Log.error(e);
			if (tokenMode) {
				resultListener.onTokenResult(buildFailResult());
			} else {
				resultListener.onSuccess(buildFailResult());
			}
		}
    }
    
    /**
     * Applies the same host check as showLoading, so it hides the same kind of indicator that was
     * shown. A null or already hidden LoadingDialog is a no-op.
     */
    public void hideLoading() {
    	if (context instanceof BaseActivity
				|| context instanceof FragmentBaseActivity) {
    		progressHelper.hideProgressDialog();
		} else {
			try {
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				Log.error(e);
			}
		}
    }
}
