/*
 * Lets the user pick orders and a mailing address, then sends an express order request to the
 * server. initData clears the shared selection and calls getOrder; its success callback stores the
 * parsed list and posts SUCCESS to MyHandler, which binds OrderAdapter and only then calls
 * getMailingAddress, whose first entry becomes addressObject. Row checkboxes add and remove order
 * objects in the static doList, and the confirm button joins their ids for createMailingOrder. The
 * address dialog can replace addressObject, and a result code of 900 refetches the addresses.
 */
package com.tg.traveldemo.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.TitleActivity;
import com.ab.http.FinalHttp;
import com.ab.http.tg.AjaxCallBack;
import com.ab.http.tg.AjaxParams;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tg.traveldemo.MyApplication;
import com.tg.traveldemo.R;
import com.tg.traveldemo.adapter.Adapter;
import com.tg.traveldemo.util.ListUtil;
import com.tg.traveldemo.util.LoadingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MailingInvoicesActivity extends TitleActivity {
    ListView lv_Address;
    private ListView lv_Order;
    TextView tv_Close;
    private TextView tv_Edit;
    private LinearLayout ll_Add;
    TextView tv_Recepter;
    TextView tv_Code;
    TextView tv_Address;
    TextView tv_Telephone;
    private Context mContext;
    Dialog dialog;
    /**
     * Orders from the last successful getOrder response; MyHandler reads it on SUCCESS, so it is
     * assigned before that message is sent.
     */
    List<JSONObject> list;
    /**
     * Addresses from the last successful address response; the dialog adapter and its item clicks
     * index into it by position.
     */
    List<JSONObject> addressList;
    AddressAdapter addressAdapter;
    /**
     * Selected order objects, static so every instance of this screen and the static OrderAdapter
     * share it; initData clears it so each visit starts with nothing chosen.
     */
    static List<JSONObject> doList = new ArrayList<>();
    /**
     * Address that the confirm button sends; stays null until getMailingAddress finds at least one
     * address or the user taps one in the dialog, and confirm refuses to submit while it is null.
     */
    JSONObject addressObject;
    private OrderAdapter adapter;
    private RelativeLayout ll_Address;
    /**
     * Codes the handler switches on: SUCCESS after the orders parse, ERROR with the server message
     * carried as obj.
     */
    private static final int SUCCESS = 101;
    private static final int ERROR = 102;
    /**
     * Built in a field initializer, so the Handler binds to the looper of the thread that
     * constructs the activity.
     */
    MyHandler myHandler = new MyHandler(this);

    @Override
    protected void findViewId() {
        // Added before the lookups below, which search for views inside this layout.
        addView(View.inflate(this, R.layout.activity_mailing,null));
        mContext=this;
        ll_Add = (LinearLayout) findViewById(R.id.mailing_addaddress);
        lv_Order = (ListView) findViewById(R.id.mailing_list);
        tv_Recepter = (TextView) findViewById(R.id.mailing_recepter);
        tv_Address = (TextView) findViewById(R.id.mailing_address);
        tv_Code = (TextView) findViewById(R.id.mailing_code);
        tv_Telephone = (TextView) findViewById(R.id.mailing_telephone);
        tv_Edit = (TextView) findViewById(R.id.mailing_edit);
        ll_Address = (RelativeLayout) findViewById(R.id.mailing_lladdress);
    }

    @Override
    protected void initView() {
        setTitle("邮寄发票");
        ivLeft.setVisibility(View.GONE);
        btLeft.setVisibility(View.VISIBLE);
        tv_Right.setVisibility(View.VISIBLE);
        btLeft.setText("取消");
        tv_Right.setText("确定");
    }

    @Override
    protected void initData() {
        // Cleared before loading because doList is static and may still hold selections from an
        // earlier instance of this screen.
        doList.clear();
        try {
            getOrder(MyApplication.getInstance().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        ll_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MailingIncoicesInfoActivity.class);
                // The edit button on each address row also uses request code 900.
                startActivityForResult(intent, 900);
            }
        });
        tv_Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, so with no selected orders the address is not checked
                // at all.
                if (doList.size() < 1) {
                    AbToastUtil.showToast(mContext, "请选择需要邮寄发票的班次!");
                } else if (addressObject == null) {
                    AbToastUtil.showToast(mContext, "请添加邮寄地址!");
                } else {
                    // Builds a comma-separated id list in selection order; for ids 7 and 9 the
                    // loop gives "7" and then "7,9". The single-item branch yields the same string
                    // the loop would.
                    String orderIds = "";
                    if (doList.size() == 1) {
                        orderIds = doList.get(0).getString("id");
                    } else {
                        for (int i = 0; i < doList.size(); i++) {
                            if (i == 0) {
                                orderIds += doList.get(i).getString("id");
                            } else {
                                orderIds = orderIds + "," + doList.get(i).getString("id");
                            }
                        }
                    }
                    try {
                        // The price sent is always the string "500", whatever the number of orders
                        // or sub-entries selected.
                        createMailingOrder(MyApplication.getInstance().getAccessToken(), orderIds, addressObject.getString("id"), 500 + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        tv_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();

            }
        });


    }

    private void showAddressDialog(JSONArray jsonList) {
        for (int i = 0; i < jsonList.size(); i++) {
            JSONObject object = (JSONObject) jsonList.get(i);
        }
    }

    /**
     * Fetches the user's orders with a 30-second timeout, sending the access token as a query
     * parameter and the stored token as the Authorization header. A loading dialog opens in
     * onStart and is dismissed on both success and failure; a false success flag sends ERROR with
     * the server message, while transport failures toast strMsg directly.
     */
    private void getOrder(String accessToken) throws Exception {
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        AjaxParams params = new AjaxParams();
        params.put("token", accessToken);
        http.addHeader("Authorization", MyApplication.getInstance().getToken());
        http.get("https://api.example/ticket/rest/express/getOrder", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LoadingUtil.dissmisDialog(mContext);
                JSONObject jObject = JSON.parseObject(t);
                if (jObject.getBooleanValue("success")) {
                    // The "list" field is read as a string and parsed again into JSONObject
                    // elements, which OrderAdapter and doList then share by reference.
                    list = JSON.parseArray(jObject.getString("list"), JSONObject.class);
                    myHandler.sendEmptyMessage(SUCCESS);
                } else {
                    myHandler.sendMessage(myHandler.obtainMessage(ERROR, jObject.getString("message")));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                LoadingUtil.dissmisDialog(mContext);
                AbToastUtil.showToast(mContext, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingUtil.showDialog(mContext);
            }
        });
    }

    /**
     * Loads saved mailing addresses with the same timeout and headers as getOrder but without a
     * loading dialog. When success is false nothing is shown. On a non-empty list the address
     * panel is revealed and the first entry becomes addressObject, overwriting any earlier choice,
     * so a return from the address editor resets the selection to the first address.
     */
    private void getMailingAddress(String accessToken) throws Exception {
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        AjaxParams params = new AjaxParams();
        params.put("token", accessToken);
        http.addHeader("Authorization", MyApplication.getInstance().getToken());
        http.get("https://api.example/ticket/rest/express/expressAddress", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jObject = JSON.parseObject(t);
                if (jObject.getBooleanValue("success")) {
                    addressList = JSON.parseArray(jObject.getString("list"), JSONObject.class);
                   if (addressList.size()>0){
                       ll_Address.setVisibility(View.VISIBLE);
                       addressObject = addressList.get(0);
                       // Full address is province, city, area and street joined with no
                       // separators, the same format the dialog and its adapter show.
                       String address = addressObject.getString("province") + addressObject.getString("city") + addressObject.getString("area") + addressObject.getString("address");
                       tv_Recepter.setText(addressObject.getString("name"));
                       tv_Address.setText(address);
                       tv_Code.setText(addressObject.getString("code"));
                       tv_Telephone.setText(addressObject.getString("mobile"));
                   }else {
                       AbToastUtil.showToast(mContext, "您暂时没有邮寄发票地址，请前往添加邮寄发票地址");
                   }
                }
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                AbToastUtil.showToast(mContext, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Submits the mailing order: orderNos carries the comma-joined ids, addressId the chosen
     * address id and price the string passed in. On success it toasts, calls onBackPressed and
     * then finish; on a false success flag it shows a fixed failure toast instead of the server
     * message.
     */
    private void createMailingOrder(String accessToken, String oidStr, String addressId, String price) throws Exception {
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        AjaxParams params = new AjaxParams();
        params.put("token", accessToken);
        params.put("orderNos", oidStr);
        params.put("addressId", addressId);
        params.put("price", price);
        http.addHeader("Authorization", MyApplication.getInstance().getToken());
        http.get("https://api.example/ticket/rest/express/expressCreate", params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jObject = JSON.parseObject(t);

                if (jObject.getBooleanValue("success")) {
                    AbToastUtil.showToast(mContext, "生成邮寄订单成功");
                    MailingInvoicesActivity.this.onBackPressed();
                    finish();
                } else {
                    AbToastUtil.showToast(mContext, "生成邮寄订单失败");

                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                AbToastUtil.showToast(mContext, strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Static and holding the activity weakly, so a queued message does not keep a destroyed
     * activity alive; messages arriving after the activity is collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<MailingInvoicesActivity> mActivity;

        MyHandler(MailingInvoicesActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MailingInvoicesActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                // The address request starts only here, after orders exist; with an empty or null
                // list no address is loaded, so addressObject stays null and confirm will ask for
                // an address.
                case SUCCESS:
                    if (theActivity.list != null && theActivity.list.size() > 0) {
                        theActivity.adapter = new OrderAdapter(theActivity, theActivity.list);
                        theActivity.lv_Order.setAdapter(theActivity.adapter);
                        ListUtil.setListViewHeightBasedOnChildren(theActivity.lv_Order);
                        try {
                            theActivity.getMailingAddress( MyApplication.getInstance().getAccessToken());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        AbToastUtil.showToast(theActivity, "您暂时没有可以邮寄的班次信息");
                    }
                    break;
                case ERROR:
                    AbToastUtil.showToast(theActivity, (String) msg.obj);
                    break;

            }
        }
    }

    /**
     * Static, so it holds no activity reference; it reaches the selection through the static
     * doList.
     */
    private static class OrderAdapter extends Adapter<JSONObject> {
        public OrderAdapter(Context context, List<JSONObject> list) {
            super(context, list);
        }

        @Override
        protected View ourView(final int position, View convertView, ViewGroup parent) {
            // bean is the same object stored in the activity's list, so doList holds references to
            // list entries.
            final JSONObject bean = list.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.m_order_item, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_Line = (TextView) convertView.findViewById(R.id.m_order_item_line);
                viewHolder.tv_Date = (TextView) convertView.findViewById(R.id.m_order_item_date);
                viewHolder.tv_Time = (TextView) convertView.findViewById(R.id.m_order_item_time);
                viewHolder.tv_Service = (TextView) convertView.findViewById(R.id.m_order_item_service);
                viewHolder.ck = (CheckBox) convertView.findViewById(R.id.m_order_item_ck);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
                // Clears the text fields of a recycled row before they are rewritten; the checkbox
                // is left as it was.
                resetViewHolder(viewHolder);
            }
            JSONObject jsonObject = JSON.parseObject(bean.getString("goods"));
            JSONArray array = JSON.parseArray(bean.getString("subList"));
            // Service fee is three per sub-entry: a subList of 2 gives 6.0, and because a double
            // is concatenated the label reads 2x3=6.0.
            double price = array.size() * 3;
            viewHolder.tv_Service.setText("服务费:" + array.size() + "x3=" + price + "元");
            viewHolder.tv_Line.setText(jsonObject.getString("line"));
            viewHolder.tv_Date.setText(jsonObject.getString("date"));
            viewHolder.tv_Time.setText(jsonObject.getString("time"));
            // A fresh listener is set on every bind so the checkbox refers to the bean at the
            // current position, not the one the recycled row last showed.
            viewHolder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The contains checks keep doList free of duplicates and make unchecking
                        // an order that is absent a no-op.
                        if (!doList.contains(bean)) {
                            doList.add(bean);
                        }
                    } else {
                        if (doList.contains(bean)) {
                            doList.remove(bean);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Used by the recycled-row path of OrderAdapter; clears only the four text views.
     */
    protected static void resetViewHolder(ViewHolder p_ViewHolder) {
        p_ViewHolder.tv_Line.setText(null);
        p_ViewHolder.tv_Date.setText(null);
        p_ViewHolder.tv_Time.setText(null);
        p_ViewHolder.tv_Service.setText(null);
    }

    /**
     * Caches a row's views in the convertView tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tv_Line;
        TextView tv_Date;
        TextView tv_Time;
        TextView tv_Service;
        CheckBox ck;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so any started activity returning 900 triggers
        // the refresh.
        switch (resultCode) {

            case 900:
                // Closes the picker first because its adapter was built over the old addressList,
                // which the refetch below replaces.
                if (dialog!=null){
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
                try {
                    getMailingAddress(MyApplication.getInstance().getAccessToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds a dialog listing addressList; choosing a row sets addressObject, fills the same four
     * text views as getMailingAddress and closes the dialog. Each call creates a new Dialog and
     * adapter and replaces the dialog field, which onActivityResult later dismisses.
     */
    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.address_choose_dialog, null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        lv_Address = (ListView) view.findViewById(R.id.addresslist_list);
        tv_Close = (TextView) view.findViewById(R.id.address_chose_no);
        addressAdapter = new AddressAdapter(mContext, addressList);
        lv_Address.setAdapter(addressAdapter);
        ListUtil.setListViewHeightBasedOnChildren(lv_Address);
        tv_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lv_Address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes addressList directly, matching the adapter built over the same
                // list.
                addressObject = addressList.get(position);
                String address = addressObject.getString("province") + addressObject.getString("city") + addressObject.getString("area") + addressObject.getString("address");
                tv_Recepter.setText(addressObject.getString("name"));
                tv_Address.setText(address);
                tv_Code.setText(addressObject.getString("code"));
                tv_Telephone.setText(addressObject.getString("mobile"));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Inner and non-static so the edit button can call the activity's startActivityForResult.
     */
    private class AddressAdapter extends Adapter<JSONObject> {
        public AddressAdapter(Context context, List<JSONObject> list) {
            super(context, list);

        }

        @Override
        protected View ourView(final int position, View convertView, ViewGroup parent) {

            final JSONObject bean = list.get(position);
            AddressViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.caddress_item, null);
                viewHolder = new AddressViewHolder();
                viewHolder.tv_Title = (TextView) convertView.findViewById(R.id.address_item_txt);
                viewHolder.tv_Edit = (TextView) convertView.findViewById(R.id.address_item_edit);
                viewHolder.ck = (CheckBox) convertView.findViewById(R.id.address_item_ck);
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (AddressViewHolder) convertView.getTag();
                resetAddressViewHolder(viewHolder);
            }
            String address = bean.getString("province") + bean.getString("city") + bean.getString("area") + bean.getString("address");
            viewHolder.tv_Title.setText(address);


            viewHolder.tv_Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Region-only text for the editor: "address" gets province, city and area,
                    // while the street goes separately under "addressinfo".
                    String address = bean.getString("province") + bean.getString("city") + bean.getString("area");
                    Bundle bundle = new Bundle();
                    bundle.putString("province", bean.getString("province"));
                    bundle.putString("city", bean.getString("city"));
                    bundle.putString("area", bean.getString("area"));
                    bundle.putString("name", bean.getString("name"));
                    bundle.putString("id", bean.getString("id"));
                    bundle.putString("address", address);
                    bundle.putString("addressinfo", bean.getString("address"));
                    bundle.putString("code", bean.getString("code"));
                    bundle.putString("mobile", bean.getString("mobile"));
                    Intent intent = new Intent(context, MailingIncoicesInfoActivity.class);
                    intent.putExtras(bundle);
                    // Request code 900, as for the add button, so both editors return through
                    // onActivityResult.
                    startActivityForResult(intent, 900);

                }
            });
            return convertView;
        }
    }


    /**
     * Only the title text is cleared; the edit listener is replaced on each bind.
     */
    protected void resetAddressViewHolder(AddressViewHolder p_ViewHolder) {
        p_ViewHolder.tv_Title.setText(null);
    }

    /**
     * Caches an address row's views in the convertView tag so recycled rows skip findViewById.
     */
    private class AddressViewHolder {
        TextView tv_Title;
        TextView tv_Edit;
        CheckBox ck;
    }

}
