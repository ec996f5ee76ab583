package com.ralreno.onloc.activity;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.CustomerInfoAbility;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增（TYPE 0）或修改（TYPE 1，CUST_ID）客户：修改时列出该客户本地的各项属性，新增时列出客户模板
 * （BusiDealService 保存的 "getCustomerTemplate"，[{name}]）的各项；提交 {custId, attrs:[{name, value}]}。
 */
public class CustomerInfoAddUpdateActivity extends BaseFormActivity {
    private int custId;

    @Override
    public void initAbility() {
        mAbility = new CustomerInfoAbility(this);
    }

    @Override
    public void setValues() {
        mTitleView.setTitle(getString(R.string.cust_info_edit));
        int type = getIntent().getIntExtra("TYPE", 0);
        custId = getIntent().getIntExtra("CUST_ID", 0);
        if (type == 1) {
            for (BaseSelfControlInfoEntry entry : ((CustomerInfoAbility) mAbility).findCustomerById(custId)) {
                addField(entry.getName(), entry.getName(), ((SimpleTextViewEntry) entry).getValue());
            }
            try {
                // the id of the customer as fetched: opened by its number alone, the screen passes CUST_ID 0
                custId = new JSONObject(getSharedPreferences("onloc_data", MODE_PRIVATE)
                        .getString(NetInterface.KEY_CUSTOMER + custId, "{}")).optInt("custId", custId);
            } catch (Exception e) {
                com.ralreno.core.util.Log.error(e);
            }
        } else {
            try {
                JSONArray template = new JSONArray(getSharedPreferences("onloc_data", MODE_PRIVATE)
                        .getString("getCustomerTemplate", "[]"));
                for (int i = 0; i < template.length(); i++) {
                    JSONObject item = template.optJSONObject(i);
                    if (item != null) {
                        addField(item.optString("name"), item.optString("name"), "");
                    }
                }
            } catch (Exception e) {
                com.ralreno.core.util.Log.error(e);
            }
        }
    }

    @Override
    protected NetInterfaceStatusDataStruct submit(NetInterface netInterface) {
        JSONObject customer = new JSONObject();
        try {
            JSONArray attrs = new JSONArray();
            for (int i = 0; i < fieldKeys.size(); i++) {
                attrs.put(new JSONObject().put("name", fieldKeys.get(i))
                        .put("value", fieldEdits.get(i).getText().toString().trim()));
            }
            customer.put("custId", custId);
            customer.put("attrs", attrs);
        } catch (Exception e) {
            com.ralreno.core.util.Log.error(e);
        }
        return netInterface.customerInfoPost(customer);
    }
}
