package unnamed;

import com.ralreno.oncon.data.BizFuncData;

/**
 * 输入栏"更多"中的功能被点击时是否可用, 返回 false 的不打开.
 */
public interface FuncFilter {
    boolean accept(BizFuncData funcData);
}
