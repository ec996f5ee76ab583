package com.ralreno.oncon.app.home.model;

import com.google.gson.annotations.Expose;

/** A news topic of the home screen: title, views, cover, link and column name (query_app_news, table ep_topic). */
public class EpTopicM {

    @Expose
    public String topicTitle;
    @Expose
    public Integer browseCount;
    @Expose
    public String coverUrl;
    @Expose
    public String topicUrl;
    @Expose
    public String typeName;
}
