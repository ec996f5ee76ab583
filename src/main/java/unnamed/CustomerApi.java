/*
 * Sends a new customer's name, mobile, email, nickname, sex and department id as m1_customer_add
 * with the timeout argument 30000. It returns the reply as ApiConstants.json reads it. customer
 * must not be null.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * 客户相关接口.
 */
public class CustomerApi extends NetworkClient {

    public CustomerApi(Context context) {
        super(context);
    }

    /** 回复的JSON(status, resp_desc), 无回复时为null */
    public JSONObject addCustomer(NewCustomerInfo customer) {
        return ApiConstants.json(requestParams("m1_customer_add", 30000, "name", customer.name,
                "mobile", customer.mobile, "email", customer.email, "nickname", customer.nickname,
                "sex", customer.sex, "dept_id", customer.deptId));
    }
}
