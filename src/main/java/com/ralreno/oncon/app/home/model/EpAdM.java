package com.ralreno.oncon.app.home.model;

import com.google.gson.annotations.Expose;

/** An ad of the home screen: its id, picture, link and kind (query_app_adv, table ep_ad). */
public class EpAdM {

    @Expose
    public String adId;
    @Expose
    public String imageUrl;
    @Expose
    public String adUrl;
    @Expose
    public Integer adType;
}
