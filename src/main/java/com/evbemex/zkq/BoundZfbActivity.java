/*
 * Lets the user enter or edit the alipaycode and alipayperson values, submit them to the server,
 * and then go on to set a charge password. The form is filled from a JSON string in the "data"
 * extra. When that extra is null or empty, the form is filled from a background fetch of the
 * user's registration info instead. Each network call runs on a new thread, stores its reply in a
 * field, and posts a message whose arg1 tells the handler which reply it is: 1 for the submit, 2
 * for the fetch. The exits in onClick, onKeyDown and onActivityResult all set result code 1 with
 * needReload and the saved account values, so the calling screen can refresh.
 */
package com.evbemex.zkq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.evbemex.zkq.dao.BoundCardTypeDAO;
import com.evbemex.zkq.dao.MyEarningsDAO;
import com.evbemex.zkq.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundZfbActivity extends BaseActivity
{
    private BoundCardTypeDAO boundCardTypeDao;
    private MyEarningsDAO dao;
    /**
     * Raw reply of changeAlipayInfo. The worker thread writes it before posting message 1, and the
     * handler reads it.
     */
    private String resString;
    private CheckBox agree;
    /**
     * Holds the caller's "data" extra, or the fetched user info once runGetRegUserIInfo's thread
     * has replaced it. Case 2 of the handler parses it.
     */
    private String data;
    /**
     * Becomes true only after a successful submit. It is returned on every exit, so backing out
     * before a successful submit reports false.
     */
    private boolean needReload;
    /**
     * This and alipayperson are copied from the form only on a successful submit. Until then, the
     * extras sent back on exit are null.
     */
    private String alipaycode;
    private String alipayperson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_zfb);

        viewUtil.setViewLister(R.id.imageBack);
        viewUtil.setViewLister(R.id.submit);
        viewUtil.setViewLister(R.id.useragree);
        agree = (CheckBox) findViewById(R.id.agree);

        dao = new MyEarningsDAO();
        boundCardTypeDao = new BoundCardTypeDAO();
        needReload = false;

        // 获取数据
        data = getIntent().getStringExtra("data");
        // Data prefilled by the caller skips the network fetch. An empty string counts as absent.
        if (data != null && !data.equals(""))
        {
            try
            {
                JSONObject json = JSONHelper.JSONTokener(data);
                if (json != null)
                {
                    // For a JSON null value getString returns the text "null", and replace turns
                    // that text into an empty field.
                    viewUtil.setEditViewText(R.id.editNum, json.getString("alipaycode").replace("null", ""));
                    viewUtil.setEditViewText(R.id.editWho, json.getString("alipayperson").replace("null", ""));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            runGetRegUserIInfo();
        }
    }


    /**
     * Loads the user's saved account info off the main thread. The loading dialog doubles as a
     * busy flag: while it shows, a second call does nothing. Without a network connection, only a
     * toast is shown.
     */
    public void runGetRegUserIInfo()
    {
        if (isNetworkConnected())
        {
            if (!loading.isShowing())
            {
                loading.show();
                new Thread()
                {
                    public void run()
                    {
                        // The result goes into the shared field rather than the message. The
                        // handler reads it once sendToTarget delivers message 2.
                        data = boundCardTypeDao.getRegUserIInfo(getCurrentUser().getId());
                        Message msg = handler.obtainMessage();
                        msg.arg1 = 2;
                        msg.sendToTarget();
                    }
                }.start();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Created on the main thread, so handleMessage runs there and may update views. It dispatches
     * on the arg1 set by the two worker threads.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.arg1)
            {
                case 1:
                    loading.dismiss();

                    boolean success = false;
                    try
                    {
                        // A reply that is not valid JSON or lacks "success" ends in the catch,
                        // with the dialog closed and the failure toast.
                        success = JSONHelper.JSONTokener(resString).getBoolean("success");
                        if (success)
                        {
                            // Keeps the submitted values for the caller. Request code 1 links the
                            // password screen's reply to onActivityResult.
                            needReload = true;
                            alipaycode = viewUtil.getEditViewText(R.id.editNum);
                            alipayperson = viewUtil.getEditViewText(R.id.editWho);
                            Intent intent = new Intent();
                            intent.setClass(BoundZfbActivity.this, SetChargePasswordActivity.class);
                            startActivityForResult(intent, 1);
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    loading.dismiss();
                    // A null or empty fetch result leaves the form blank. The dialog is dismissed
                    // either way.
                    if (data != null && !data.equals(""))
                    {
                        try
                        {
                            JSONObject json = JSONHelper.JSONTokener(data);
                            if (json != null)
                            {
                                viewUtil.setEditViewText(R.id.editNum, json.getString("alipaycode").replace("null", ""));
                                viewUtil.setEditViewText(R.id.editWho, json.getString("alipayperson").replace("null", ""));
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The back arrow returns result code 1 with the same extras that the back key and
            // onActivityResult send.
            case R.id.imageBack:
                Intent aintent = new Intent(BoundZfbActivity.this, BoundCardTypeActivity.class);
                aintent.putExtra("needReload", needReload);
                aintent.putExtra("alipaycode", alipaycode);
                aintent.putExtra("alipayperson", alipayperson);
                setResult(1, aintent);
                finish();
                break;
            case R.id.useragree:
            {
                Intent intent = new Intent();
                intent.setClass(this, AccountAgreeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.submit:
                runChangeAlipayInfo();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The result must be set before the superclass handles the key, or the caller would not
        // receive it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent aintent = new Intent(BoundZfbActivity.this, BoundCardTypeActivity.class);
            aintent.putExtra("needReload", needReload);
            aintent.putExtra("alipaycode", alipaycode);
            aintent.putExtra("alipayperson", alipayperson);
            setResult(1, aintent);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Request code 1 is the password screen, started after a successful submit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1:
                // Here data is the returned intent parameter, which hides the field of the same
                // name.
                if (data != null)
                {
                    // When the password screen asks for a reload, this screen passes its own
                    // result on and closes as well, so control goes straight back to the caller.
                    // Otherwise the user stays here.
                    if (data.getBooleanExtra("needReload", false))
                    {
                        Intent aintent = new Intent(BoundZfbActivity.this, BoundCardTypeActivity.class);
                        aintent.putExtra("needReload", needReload);
                        aintent.putExtra("alipaycode", alipaycode);
                        aintent.putExtra("alipayperson", alipayperson);
                        setResult(1, aintent);
                        finish();
                    }
                }
                break;
        }
    }


    /**
     * Validates the form, then sends it in the background. The checks run in order: the account
     * number must be non-empty, then the name, then the agreement box must be checked. Each failed
     * check shows its own toast and nothing is sent.
     */
    public void runChangeAlipayInfo()
    {
        if (isNetworkConnected())
        {
            if (!loading.isShowing())
            {
                // Read on the main thread and captured as finals for the worker thread to use.
                final String num = viewUtil.getEditViewText(R.id.editNum);
                final String who = viewUtil.getEditViewText(R.id.editWho);
                String suggest = "";
                if (num != null && !num.equals(""))
                {
                    if (who != null && !who.equals(""))
                    {
                        if (!agree.isChecked())
                        {
                            Toast.makeText(getApplicationContext(), "请同意账户服务协议", Toast.LENGTH_SHORT).show();
                        }
                        else if (!suggest.equals(""))
                        {
                            Toast.makeText(getApplicationContext(), suggest, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            loading.show();
                            new Thread()
                            {
                                public void run()
                                {
                                    // The reply lands in resString, and message 1 makes the
                                    // handler parse its "success" flag.
                                    resString = dao.changeAlipayInfo(getCurrentUser().getId(), num, who);
                                    Message msg = handler.obtainMessage();
                                    msg.arg1 = 1;
                                    msg.sendToTarget();
                                }
                            }.start();
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "真实姓名必填", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "支付宝账号必填", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pull_to_refresh_network_error), Toast.LENGTH_SHORT).show();
        }
    }
}
