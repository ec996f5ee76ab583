package unnamed;

import com.ralreno.oncon.data.BizFuncData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The chat functions of a room type, read from the account's app menu list (AppListStore).
 */
public class BizFuncQuery extends AppListStore {

    public BizFuncQuery(String account) {
        super(account);
        open();
    }

    /** 菜单项中 roomType(可为逗号分隔的多个)含该类型的功能 */
    public ArrayList<BizFuncData> queryList(String roomType) {
        ArrayList<BizFuncData> list = new ArrayList<BizFuncData>();
        for (org.json.JSONObject json : queryAll()) {
            BizFuncData data = new BizFuncData();
            data.parseFromJsonA(json);
            if (Arrays.asList(data.roomType.split(",")).contains(roomType)) {
                list.add(data);
            }
        }
        return list;
    }
}
