/*
 * Plain data holder for a new customer's name, contacts, sex and department id.
 */
package unnamed;

/**
 * 企业通讯录中新增的客户.
 */
public class NewCustomerInfo {
    public String name;
    public String mobile;
    public String email;
    public String nickname;
    public String sex;
    public String deptId;
}
