/*
 * Drives image regeneration as a chain of VellefenImageFilter steps. process() marks the run as
 * starting from the original image and enqueues HDR, blur and preset filters in that fixed order,
 * each only when its step flag is set. It then starts the first one. The steps advance the chain
 * themselves by calling hasNext/next on this object, so the shared index moves forward once per
 * step.
 */
package com.vellefen.lightroom.service.filter;

import android.content.Context;

import com.vellefen.lightroom.core.util.JsonUtil;
import com.vellefen.lightroom.core.util.LogUtil;
import com.vellefen.lightroom.service.WLDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图像再生的流程控制器
 */
public class FilterProcesser implements Iterator<VellefenImageFilter>{
    HDRImageFilter hdrImageFilter;
    BlurImageFilter blurImageFilter;
    PresetImageFilter presetImageFilter;
    /**
     * Index of the next filter to hand out; next() increments it.
     */
    int process = 0;

    public FilterProcesser() {
        this.hdrImageFilter = new HDRImageFilter();
        blurImageFilter = new BlurImageFilter();
        presetImageFilter = new PresetImageFilter();
    }

    List<VellefenImageFilter> filters = new ArrayList<VellefenImageFilter>();

    /**
     * Neither filters nor process is reset, so a second call on the same instance appends to the
     * old list and resumes from the old index.
     */
    public void process(WLDocument wlDocument, Context context) {
        LogUtil.d(JsonUtil.getInstance().toJson(wlDocument));
        WLDocument.WLStep wlStep = wlDocument.getStep();

        //标记从原图开始处理
        wlStep.mOrginal = true;

        //根据步骤配置需要处理的过程
        if(wlStep.mHDR)
            filters.add(hdrImageFilter);
        if(wlStep.mBlur)
            filters.add(blurImageFilter);
        if(wlStep.mPresetFilter)
            filters.add(presetImageFilter);
        LogUtil.d("处理的滤镜:"+filters);

        if (hasNext())
            next().doFilter(wlDocument,context,this);
    }



    //region iteration
    @Override
    public boolean hasNext() {
        return process < filters.size();
    }

    @Override
    public VellefenImageFilter next() {

        // Returns null once every filter has been handed out, rather than throwing.
        if (hasNext())
            return filters.get(process++);
        else
            return null;
    }

    @Override
    public void remove() {

    }
    //endregion

    /**
     * 获取结果出来的文件
     * @param wlDocument
     */
    public String getResultImagePath(WLDocument wlDocument) {

        // Returns a bare file name, not a full path. The priority is preset, then blur, then HDR,
        // then the original.
        WLDocument.WLStep wlStep = wlDocument.getStep();
        if(wlStep.mOrginal){
        }
        if(wlStep.mPresetFilter)
            return "PATH_PRESET_FILTER_SCREEN_SIZE_IMAGE.Vellefen";
        else if(wlStep.mBlur)
            return "PATH_BLUR_SCREEN_SIZE_IMAGE.Vellefen";
        else if(wlStep.mHDR)
            return "PATH_HDR_SCREEN_SIZE_IMAGE.Vellefen";
        else
            return "PATH_ORIGINAL_SCREEN_SIZE_IMAGE.Vellefen";
    }
}
