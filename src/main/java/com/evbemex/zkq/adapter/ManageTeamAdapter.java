/*
 * Shows one row of performance figures per team member and lets one row at a time be edited and
 * saved. editRowNum marks the row in edit mode, and getView swaps that row's text views for edit
 * fields and relabels its button. Tapping the button on another row moves edit mode there. Tapping
 * it on the edit row starts a worker thread that sends the five figures, with uid and the row's
 * execid, through DoTaskManageDAO.setFetchAll. On success it writes them back into the row's JSON,
 * then posts to handler, which closes the loading dialog and refreshes the list.
 */
package com.evbemex.zkq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbemex.zkq.R;
import com.evbemex.zkq.dao.DoTaskManageDAO;
import com.evbemex.zkq.dialog.LoadingDialog;
import com.evbemex.zkq.util.DisplayUtil;
import com.evbemex.zkq.util.JSONHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理团队业绩适配器
 *
 */
public class ManageTeamAdapter extends ZKQAdapter {
    /**
     * Sent with every save. The adapter never assigns it, so it must be set before the first save.
     */
    public String uid;
    /**
     * 当前编辑行
     */
    private int editRowNum = -1;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that creates the
     * adapter. The save thread sends arg1 1 here to close the dialog and redraw, and other arg1
     * values are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 1:
                    loading.dismiss();
                    notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Holds the raw reply string of the last save.
     */
    private String resString;
    private DoTaskManageDAO dao = new DoTaskManageDAO();
    /**
     * Shown for the length of a save. While it is showing, further save taps are ignored.
     */
    private LoadingDialog loading;

    public ManageTeamAdapter(Context mContext) {
        super(mContext);
        loading = LoadingDialog.createDialog(mContext);
    }

    @Override
    public long getItemId(int position) {
        return 1L;
    }

    @Override
    public int getCount() {
        // Returns zero for a null or empty list, otherwise the list size.
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is ignored, so every row is bound
        // from scratch.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.list_item_team_achievement, null);
        holder.textName = (TextView) view.findViewById(R.id.textName);
        holder.header = (ImageView) view.findViewById(R.id.header);
        holder.textName = (TextView) view.findViewById(R.id.textName);
        holder.textLD = (TextView) view.findViewById(R.id.textLD);
        holder.textLF = (TextView) view.findViewById(R.id.textLF);
        holder.textPD = (TextView) view.findViewById(R.id.textPD);
        holder.textAPP = (TextView) view.findViewById(R.id.textAPP);
        holder.textGZH = (TextView) view.findViewById(R.id.textGZH);
        holder.editLD = (EditText) view.findViewById(R.id.editLD);
        holder.editLF = (EditText) view.findViewById(R.id.editLF);
        holder.editPD = (EditText) view.findViewById(R.id.editPD);
        holder.editGZH = (EditText) view.findViewById(R.id.editGZH);
        holder.editAPP = (EditText) view.findViewById(R.id.editAPP);
        holder.button = (Button) view.findViewById(R.id.button1);
        JSONObject json = (JSONObject) getItem(position);
        // Only the row at editRowNum shows edit fields. With editRowNum at -1, every row shows
        // plain text. Focus goes to the APP field when a row is editing.
        if (editRowNum == position) {
            holder.textLD.setVisibility(View.GONE);
            holder.textAPP.setVisibility(View.GONE);
            holder.textLF.setVisibility(View.GONE);
            holder.textPD.setVisibility(View.GONE);
            holder.textGZH.setVisibility(View.GONE);
            holder.editAPP.setVisibility(View.VISIBLE);
            holder.editLD.setVisibility(View.VISIBLE);
            holder.editLF.setVisibility(View.VISIBLE);
            holder.editPD.setVisibility(View.VISIBLE);
            holder.editGZH.setVisibility(View.VISIBLE);
            view.requestFocus();
            holder.editAPP.requestFocus();
            holder.button.setText("保存");
        } else {
            holder.textAPP.setVisibility(View.VISIBLE);
            holder.textLD.setVisibility(View.VISIBLE);
            holder.textLF.setVisibility(View.VISIBLE);
            holder.textPD.setVisibility(View.VISIBLE);
            holder.textGZH.setVisibility(View.VISIBLE);
            holder.editAPP.setVisibility(View.GONE);
            holder.editLD.setVisibility(View.GONE);
            holder.editLF.setVisibility(View.GONE);
            holder.editPD.setVisibility(View.GONE);
            holder.editGZH.setVisibility(View.GONE);
            holder.button.setText("编辑");
            holder.editAPP.clearFocus();
            view.clearFocus();
        }
        // Each field is read in its own try, so a missing key leaves just that field unset and the
        // rest are still bound.
        try {
            holder.textAPP.setText(json.getString("downloadnum"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.textLD.setText(json.getString("phonenum"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.textLF.setText(json.getString("visitnum"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.textPD.setText(json.getString("distributenum"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.textGZH.setText(json.getString("subscribenum"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // The edit fields start with the current values, and the cursor is placed after the
            // last character.
            holder.editAPP.setText(json.getString("downloadnum"));
            holder.editAPP.setSelection(json.getString("downloadnum").length());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.editLD.setText(json.getString("phonenum"));
            holder.editLD.setSelection(json.getString("phonenum").length());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.editLF.setText(json.getString("visitnum"));
            holder.editLF.setSelection(json.getString("visitnum").length());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.editPD.setText(json.getString("distributenum"));
            holder.editPD.setSelection(json.getString("distributenum").length());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            holder.editGZH.setText(json.getString("subscribenum"));
            holder.editGZH.setSelection(json.getString("subscribenum").length());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        String imgUrl = null;
        try {
            imgUrl = json.getString("avatar");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An absent or empty avatar skips loading, leaving the header image as the layout defines
        // it.
        if (imgUrl != null && !imgUrl.equals("")) {

            // The image is cached in memory and on disk and drawn with corners rounded by 50dp,
            // converted to pixels for this screen.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(
                            new RoundedBitmapDisplayer(DisplayUtil.dip2px(
                                    mContext.getApplicationContext(), 50)))
                    .build();

            ImageLoader.getInstance().displayImage(imgUrl, holder.header,
                    options);
        }
        try {
            holder.textName.setText(json.getString("name"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Each row gets its own listener holding its position and its own edit fields, so a save
        // reads the values typed in that row.
        holder.button.setOnClickListener(new MyOnClickListener(json, position,
                holder.editLD, holder.editLF, holder.editPD, holder.editGZH,
                holder.editAPP));
        return view;
    }

    private class ViewHolder {
        TextView textName;
        TextView textAPP;
        TextView textLD;
        TextView textLF;
        TextView textPD;
        TextView textGZH;
        EditText editGZH;
        EditText editPD;
        EditText editLF;
        EditText editLD;
        EditText editAPP;
        ImageView header;
        Button button;
    }

    /**
     * Handles the row button: the first tap puts the row into edit mode, and a second tap on the
     * same row saves it.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private JSONObject json;
        private int index;
        private EditText editLD;
        private EditText editLF;
        private EditText editPD;
        private EditText editGZH;
        private EditText editAPP;

        public MyOnClickListener(JSONObject json, int index, EditText editLD,
                                 EditText editLF, EditText editPD, EditText editGZH,
                                 EditText editAPP) {
            this.json = json;
            this.index = index;
            this.editLD = editLD;
            this.editLF = editLF;
            this.editPD = editPD;
            this.editGZH = editGZH;
            this.editAPP = editAPP;
        }

        /**
         * 更新登记表任务完成情况
         */
        public void runSetFetchAll() {
            // A tap while the dialog is already showing does nothing, which keeps one save running
            // at a time.
            if (!loading.isShowing()) {
                loading.show();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The row is taken from editRowNum at the moment the thread runs, not
                            // from the json field held by this listener.
                            JSONObject json = list.get(editRowNum);
                            String execid = json.getString("execid");
                            String downloadnum = editAPP.getText().toString();
                            String subscribenum = editGZH.getText().toString();
                            String distributenum = editPD.getText().toString();
                            String phonenum = editLD.getText().toString();
                            String visitnum = editLF.getText().toString();

                            // The figures are sent as typed strings and only parsed to integers
                            // after the reply. The reply is turned into JSON, and its success flag
                            // decides the write-back.
                            resString = dao.setFetchAll(uid, execid,
                                    downloadnum, subscribenum, distributenum,
                                    phonenum, visitnum);
                            JSONObject resultJson = JSONHelper.JSONTokener(resString);
                            boolean success = resultJson.getBoolean("success");
                            // On success the typed values are written back into the row's JSON as
                            // integers and edit mode ends. On failure, or a value that is not an
                            // integer, editRowNum is unchanged, so the row stays in edit mode.
                            if (success) {
                                // The puts run in order, so a value that fails to parse stops the
                                // rest. Typing 12 for downloadnum and abc for subscribenum stores
                                // 12 as downloadnum, then throws, and the row stays in edit mode.
                                json.put("downloadnum",
                                        Integer.parseInt(downloadnum));
                                json.put("subscribenum",
                                        Integer.parseInt(subscribenum));
                                json.put("distributenum",
                                        Integer.parseInt(distributenum));
                                json.put("phonenum", Integer.parseInt(phonenum));
                                json.put("visitnum", Integer.parseInt(visitnum));
                                editRowNum = -1;
                            }
                            // The message is posted whatever success is, so the dialog closes and
                            // the list redraws either way. After a failed save the row redraws
                            // still in edit mode.
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 1;
                            msg.sendToTarget();
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            // The same message is sent after a JSON or number-format failure, so
                            // the dialog still closes.
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 1;
                            msg.sendToTarget();
                        }
                    }
                }.start();
            }

        }

        @Override
        public void onClick(View v) {
            // Moving edit mode to this row also takes it off any other row, because only one index
            // is kept.
            if (editRowNum != index) {
                editRowNum = index;
                InputMethodManager imm = (InputMethodManager) editLD
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard for typing into the fields that appear after the
                // redraw.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Redraws every row, so the previous edit row reverts to text and this one shows
                // fields.
                notifyDataSetChanged();
            } else {
                runSetFetchAll();
            }

        }
    }
}
