/*
 * A plain holder of a title, subtitle, page number and page size; the setters accept any int
 * without checks.
 */
package com.ralreno.oncon.app.im.data;

public class PageInfo {
    public String title;
    public String subtitle;
    private int page;
    private int pageSize;

    public int getPage() {
        return this.page;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int size) {
        this.pageSize = size;
    }
}
