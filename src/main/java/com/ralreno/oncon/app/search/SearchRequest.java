/*
 * Plain string fields for one search request; only pageNo starts non-empty, at page 1.
 */
package com.ralreno.oncon.app.search;

/**
 * 一次内容搜索的请求参数；分页时 lastContentId 为上一页最后一条的 id
 */
public class SearchRequest {
    public String searchType = "";
    public String searchWord = "";
    public String pageSize = "";
    public String pageNo = "1";
    public String lastContentId = "";
}
