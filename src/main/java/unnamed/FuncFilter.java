package unnamed;

import com.ralreno.oncon.data.BizFuncData;

/**
 * 过滤输入栏"更多"中的功能, 返回 false 的不显示.
 */
public interface FuncFilter {
    boolean accept(BizFuncData funcData);
}
