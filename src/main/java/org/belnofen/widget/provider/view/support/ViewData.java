/*
 * Pairs a widget's layout JSON with the ImgManage that resolved its images, so view code can fetch
 * both together.
 */
package org.belnofen.widget.provider.view.support;

import com.alibaba.fastjson.JSONObject;

public class ViewData {

    public JSONObject view ;
    public ImgManage imgManage ;
    public ViewData(JSONObject view, ImgManage imgManage) {
        this.view = view;
        this.imgManage = imgManage;
    }

    /**
     * Looks up an element by eId in the view's elements object, the same lookup scanViewsImage
     * uses.
     */
    public JSONObject getElement(String eId){
        return view.getJSONObject("elements").getJSONObject(eId);
    }
    public ImgManage getImgManage() {
        return imgManage;
    }

    public JSONObject getView() {
        return view;
    }

    public void setImgManage(ImgManage imgManage) {
        this.imgManage = imgManage;
    }

    public void setView(JSONObject view) {
        this.view = view;
    }
}
